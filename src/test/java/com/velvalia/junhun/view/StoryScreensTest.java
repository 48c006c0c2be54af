/*
 * Checks that the battlefield story shows on the first tap on the Europe cover, pages forward on
 * taps, and is left with Back onto that battlefield's combat map. A second tap on the cover opens
 * the map with no story. The first battle of a stage then opens with its stage story, and Skip
 * goes on to the battle itself. The steps share one game and must run in this order, because each
 * screen is reached from the previous one.
 */
package com.velvalia.junhun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.testing.Game;
import com.velvalia.junhun.testing.Menu;
import com.velvalia.junhun.tool.TextAnimation;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoryScreensTest {

	@Test
	public void battlefieldAndStageStoriesShowOnceAndPageUntilBackOrSkip() {
		// Seeds the teaching and splash flags before start-up; the test expects both stories to be
		// still unseen with these values.
		Game.saved().edit().putString("JunHun_Android_Data_TeachMode", "1111111110000000000000")
				.putString("JunHun_Android_Data_Combat_Splash_Story", "1").commit();
		Game game = Game.start().toMainMenu();
		StoryScene story = game.activity.storyScene;

		// The first tap on the Europe cover tells its battlefield's story.
		game.tap(400, 200);
		// The animation field must exist and report it is showing before its text can be read.
		Game.runUntil("the battlefield story", 30, () -> game.scene() == story && Game.field(story, "storyAnimation") != null
				&& (boolean) Game.field(Game.field(story, "storyAnimation"), "isShow"));
		TextAnimation text = Game.field(story, "storyAnimation");
		assertEquals(((String[]) Game.field(story, "battleFieldStorys"))[0], Menu.text(text));
		Text[] letters = Game.field(text, "textArray");
		// The first letter's y is kept so a page turn can be seen as the letter moving up.
		float firstY = letters[0].getY();
		game.tap(400, 240);
		// While a page is still typing, a tap completes it instead of turning the page.
		assertTrue("a tap shows the whole page", text.isPauseInMiddle());
		game.tap(400, 240);
		assertFalse("the next tap turns to the next page", letters[0].isVisible());
		assertTrue(letters[0].getY() < firstY);

		// Back goes on to the combat map of that battlefield.
		game.pressBack();
		Menu.waitForPage(game, "combatSmallScene");
		assertTrue(((RectangularShape) Game.field(game.activity.mainMenuScene, "combatEuropeMap")).isVisible());

		// The second time the cover opens the map at once.
		game.pressBack();
		Menu.waitForPage(game, "battleFieldSmallScene");
		game.tap(400, 200);
		// No story this time: the map opens directly.
		Menu.waitForPage(game, "combatSmallScene");

		// The first battle of a stage starts with its story; Skip goes on to the battle.
		game.tap(542, 341);
		// Taps a stage flag, then the button that starts its battle.
		game.tap(624, 385);
		Game.runUntil("the stage story", 30, () -> game.scene() == story && Game.field(story, "storyAnimation") != null);
		assertEquals(((String[]) Game.field(story, "storys"))[0], Menu.text((TextAnimation) Game.field(story, "storyAnimation")));
		game.tapOn((RectangularShape) Game.field(story, "skip"));
		Game.runUntil("the battle", 60, () -> game.scene() == game.activity.gameScene);
		// The battle that starts is stage 0.
		assertEquals(0, AppContext.m_nCurrStage);
	}
}
