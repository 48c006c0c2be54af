/*
 * Seeds the saved stage progress and two of stage 1's mission results, then opens the combat map.
 * It checks how each of the eighteen stage flags is drawn, which stars are on and what a tap on a
 * flag selects. Selection is checked through the flags' selected state, the frame centred on the
 * chosen flag, the title tile, the description text and the global current stage. Finally it picks
 * each difficulty in turn and starts the battle, expecting the stage and difficulty in the app's
 * global state.
 */
package com.velvalia.junhun.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.model.stages.StageFlag;
import com.velvalia.junhun.model.stages.StageMgr;
import com.velvalia.junhun.testing.Game;
import com.velvalia.junhun.testing.Menu;
import com.velvalia.junhun.tool.MissionMgr;
import com.velvalia.junhun.tool.TextAnimation;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CombatMapTest {

	@Test
	public void flagsShowStageStatesAndStarsAndATapSelectsAStageForEachDifficulty() {
		// One character per stage: "1" for stages 0 and 1, "2" for stage 2 and "0" for the rest,
		// which the flags show as passed, current and locked.
		Game.saved().edit().putString("JunHun_Android_Data_Stage", "112000000000000000")
				.putString("JunHun_Android_Data_Mission_1_0", "1").putString("JunHun_Android_Data_Mission_1_2", "1").commit();
		Game game = Game.startPlayed().toMainMenu();
		MainMenuScene menu = game.activity.mainMenuScene;
		game.tap(400, 200);
		Menu.waitForPage(game, "combatSmallScene");

		// Passed stages fly a green flag, the current one a fire flag, locked ones a white flag;
		// only Europe's nine show.
		IEntity[] flagAnimations = Game.field(menu, "combatAnimationFlag");
		for (int i = 0; i < 18; i++) {
			// For example, i = 1 expects the green flag, i = 2 the fire flag, i = 5 the white flag
			// and i = 9 no flag.
			String expected = i > 8 ? "hidden" : i < 2 ? "main_menu_pic/flag_green" : i == 2 ? "main_menu_pic/flag_fire" : "main_menu_pic/flag_white";
			// A hidden flag yields "hidden", so the animation name is read only from visible
			// flags.
			assertEquals("stage " + i, expected, flagAnimations[i].isVisible() ? Game.field(Game.field(flagAnimations[i], "bindedAnimation"), "name") : "hidden");
		}
		// Stars: main and difficulty missions of stage 1 done, its side mission and stage 0's not.
		StageFlag[] flags = Game.field(menu, "combatFlag");
		assertArrayEquals(new boolean[] { false, true, false, true, false, true }, shownStars(flags[1]));
		assertArrayEquals(new boolean[] { true, true, true, false, false, false }, shownStars(flags[0]));

		// The current stage is selected; a tap on another flag selects that one.
		assertSelected(menu, flags, 2);
		game.tapOn(flags[0]);
		Game.run(0.5);
		assertSelected(menu, flags, 0);

		// A locked stage offers no start.
		game.tapOn(flags[5]);
		ButtonSprite[] starts = { Game.field(menu, "buttonStartGameEasy"), Game.field(menu, "buttonStartGameMiddle"),
				Game.field(menu, "buttonStartGameHard") };
		// All three start buttons stay hidden after a locked stage is chosen.
		assertArrayEquals(new boolean[] { false, false, false }, shown(starts));

		// Each difficulty shows its own start button; hard's starts stage 1 on hard.
		game.tapOn(flags[1]);
		// Taps at x 542, 622 and 704 choose the three difficulties; each time only the matching
		// start button shows.
		game.tap(542, 341);
		assertArrayEquals(new boolean[] { true, false, false }, shown(starts));
		game.tap(622, 341);
		assertArrayEquals(new boolean[] { false, true, false }, shown(starts));
		game.tap(704, 341);
		assertArrayEquals(new boolean[] { false, false, true }, shown(starts));
		game.tap(624, 385);
		// The wait ends only once the battle scene is current and no longer held.
		Game.runUntil("the battle", 60, () -> game.scene() == game.activity.gameScene && !game.activity.gameScene.isIgnoreUpdate());
		assertEquals(1, AppContext.m_nCurrStage);
		// Difficulty 2 is the third choice made above.
		assertEquals(2, MissionMgr.instance().getDifficaulty());
	}

	private static boolean[] shownStars(StageFlag flag) {
		// One entry per child of the flag, in child order, so the expected arrays follow the order
		// of the flag's children.
		boolean[] shown = new boolean[flag.getChildCount()];
		for (int i = 0; i < shown.length; i++) {
			shown[i] = flag.getChildByIndex(i).isVisible();
		}
		return shown;
	}

	private static boolean[] shown(ButtonSprite[] buttons) {
		boolean[] shown = new boolean[buttons.length];
		for (int i = 0; i < shown.length; i++) {
			shown[i] = buttons[i].isVisible();
		}
		return shown;
	}

	/** The flag is the one selected, framed, named by the title and described on the board. */
	private static void assertSelected(MainMenuScene menu, StageFlag[] flags, int stage) {
		for (int i = 0; i < flags.length; i++) {
			assertEquals("flag " + i, i == stage, flags[i].isSelected());
		}
		Sprite frame = Game.field(menu, "combatSelect");
		assertTrue(frame.isVisible());
		// Centres are compared within 0.5, so the frame and the flag need not be the same size.
		assertEquals(flags[stage].getX() + flags[stage].getWidth() / 2, frame.getX() + frame.getWidth() / 2, 0.5f);
		assertEquals(flags[stage].getY() + flags[stage].getHeight() / 2, frame.getY() + frame.getHeight() / 2, 0.5f);
		assertEquals(stage, ((TiledSprite) Game.field(menu, "combatTiledTitle")).getCurrentTileIndex());
		assertEquals(StageMgr.instance().getStage(stage).getDesc(), Menu.text((TextAnimation) Game.field(menu, "combatDescAnimation")));
		// Selecting a flag also sets the global current stage.
		assertEquals(stage, AppContext.m_nCurrStage);
	}
}
