/*
 * Starts the game from the manifest's launcher and checks two things: that the splash shows an FPS
 * text once its regis is called, and that tapping the screen's middle leads through the opening
 * story to the main menu.
 */
package com.velvalia.junhun.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.velvalia.junhun.testing.Game;
import com.velvalia.junhun.view.SplashScene;

import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

	@Test
	public void splashLeadsThroughTheOpeningStoryToTheMainMenu() {
		Game game = Game.start();
		// The splash's FPS display: its text shows the frame rate while the splash runs on.
		SplashScene splash = Game.field(game.activity, "splashScene");
		splash.regis();
		Game.run(0.1);
		Text fps = (Text) splash.getChildByIndex(splash.getChildCount() - 1);
		assertEquals("FPS: ", fps.getText().toString().substring(0, 5));
		// The one-element array lets the lambda record a value. The wait stops as soon as the
		// story scene is on show, and toMainMenu then taps the rest of the way.
		boolean[] sawStory = new boolean[1];
		Game.runUntil("the splash to leave", 60, () -> {
			game.tap(400, 240);
			sawStory[0] = game.scene() == game.activity.storyScene;
			return sawStory[0];
		});
		game.toMainMenu();
		assertSame(game.activity.mainMenuScene, game.scene());
	}
}
