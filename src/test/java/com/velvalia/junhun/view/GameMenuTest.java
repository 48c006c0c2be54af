package com.velvalia.junhun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velvalia.junhun.model.SoundPlayingMgr;
import com.velvalia.junhun.testing.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameMenuTest {

	@Test
	public void gameMenuOpensItsPanelsSetsMusicAndSoundRestartsAndLeavesTheBattle() {
		Game game = Game.startPlayed().toMainMenu().toCombatMap().startStage(0, 1).passBriefing();
		GameScene battle = game.activity.gameScene;
		Game.run(1);

		// Back opens the menu and holds the battle; the brief and the tactic intro open from it and go back to it.
		game.pressBack();
		assertTrue(shown(battle, "gameMenuBoard"));
		assertTrue(battle.isIgnoreUpdate());
		tap(game, 365, 203);
		assertTrue(shown(battle, "gameMenuMissionBrief"));
		assertFalse(shown(battle, "gameMenuBoard"));
		game.pressBack();
		Game.run(1);
		assertTrue(shown(battle, "gameMenuBoard"));
		tap(game, 365, 268);
		assertTrue(shown(battle, "gameMenuWeaponIntro"));
		game.pressBack();
		Game.run(1);
		assertTrue(shown(battle, "gameMenuBoard"));

		// Settings: music and sound off, saved when the panel is left.
		tap(game, 331, 346);
		assertTrue(shown(battle, "gameMenuMusicSetting"));
		tap(game, 494, 156);
		tap(game, 494, 221);
		assertFalse(SoundPlayingMgr.instance().isMusicEnable());
		assertFalse(SoundPlayingMgr.instance().isSoundEnable());
		game.pressBack();
		Game.run(1);
		assertEquals("00", Game.saved().getString("JunHun_Android_Data_Sound", null));

		// The close mark resumes the battle.
		tap(game, 541, 92);
		assertFalse(shown(battle, "gameMenuBoard"));
		assertFalse(battle.isIgnoreUpdate());

		// The menu spot on the side panel opens it too; restart starts the stage anew.
		float time = Game.field(battle, "waittingTime");
		tap(game, 759, 428);
		assertTrue(shown(battle, "gameMenuBoard"));
		tap(game, 436, 346);
		Game.runUntil("the restarted battle", 60, () -> game.scene() == battle && !battle.isIgnoreUpdate()
				&& (float) Game.field(battle, "waittingTime") < time);
		game.passBriefing();
		Game.run(1);

		// The new battle's settings turn the music on again with one tap.
		game.pressBack();
		tap(game, 331, 346);
		assertTrue(shown(battle, "gameMenuMusicSetting"));
		tap(game, 494, 156);
		assertTrue(SoundPlayingMgr.instance().isMusicEnable());
		game.pressBack();
		Game.run(1);
		assertEquals("10", Game.saved().getString("JunHun_Android_Data_Sound", null));

		// Back to the main menu.
		tap(game, 541, 346);
		Game.runUntil("the main menu", 60, () -> game.scene() == game.activity.mainMenuScene);
		assertNotSame(battle, game.scene());
	}

	/** Whether a panel of the battle's menu is on show. */
	private static boolean shown(GameScene battle, String panel) {
		return ((org.andengine.entity.IEntity) Game.field(battle, panel)).isVisible();
	}

	/** A tap, and time for the menu's panels to change over. */
	private static void tap(Game game, float x, float y) {
		game.tap(x, y);
		Game.run(1);
	}
}
