package com.velvalia.junhun.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvalia.junhun.model.SoundPlayingMgr;
import com.velvalia.junhun.model.stages.StageMgr;
import com.velvalia.junhun.model.techtree.TechTree;
import com.velvalia.junhun.testing.Game;
import com.velvalia.junhun.testing.Menu;
import com.velvalia.junhun.tool.HonorMgr;
import com.velvalia.junhun.tool.SuperWeaponMgr;
import com.velvalia.junhun.view.MainMenuScene;

import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressRestoreTest {

	@Test
	public void aSecondStartShowsTheProgressOfTheFirst() {
		Game first = Game.startPlayed().toMainMenu();

		// The first start's progress, made by the calls that battles, the tech tree, the depot
		// and the settings make: Europe's nine stages won, honour, a tech level, bombers, music off.
		for (int stage = 0; stage < 9; stage++) {
			StageMgr.instance().pass(stage);
		}
		HonorMgr.instance().increaseHonor(1600);
		TechTree.instance().changeSP(5);
		TechTree.instance().setSelection(0);
		TechTree.instance().levelUpTechNode();
		int points = TechTree.instance().getCurrentSP();
		SuperWeaponMgr.instance().countChange(1, 4);
		int bombers = SuperWeaponMgr.instance().getBomberCount();
		SoundPlayingMgr.instance().setMusicEnable(false);

		// The second start goes from the splash straight to the main menu.
		Game game = Menu.restart(first);
		Object splash = Game.field(game.activity, "splashScene");
		boolean[] sawStory = new boolean[1];
		Game.runUntil("the main menu", 90, () -> {
			sawStory[0] |= game.scene() == game.activity.storyScene;
			if (game.scene() == splash) {
				game.tap(400, 240);
			}
			return game.scene() == game.activity.mainMenuScene;
		});
		Game.settle(2);
		assertFalse(sawStory[0]);

		MainMenuScene menu = game.activity.mainMenuScene;
		assertEquals("100/900", ((Text) Game.field(menu, "honorText")).getText().toString());
		assertEquals(points, TechTree.instance().getCurrentSP());
		assertEquals(1, TechTree.instance().m_alTreeList.get(0).m_level);
		assertEquals(bombers, SuperWeaponMgr.instance().getBomberCount());
		assertFalse(SoundPlayingMgr.instance().isMusicEnable());
		assertTrue(SoundPlayingMgr.instance().isSoundEnable());

		// Africa is open now: its map shows Europe's stages passed and the tenth as the current one.
		game.drag(600, 200, 250, 200);
		Game.run(1);
		game.tap(400, 200);
		Menu.waitForPage(game, "combatSmallScene");
		assertTrue(((IEntity) Game.field(menu, "combatAffricaMap")).isVisible());
		IEntity[] flags = Game.field(menu, "combatAnimationFlag");
		assertEquals("main_menu_pic/flag_fire", Game.field(Game.field(flags[9], "bindedAnimation"), "name"));
		for (int stage = 0; stage < 9; stage++) {
			assertEquals(1, StageMgr.instance().getStage(stage).getState());
		}
	}
}
