package com.velvalia.junhun.main;

import static org.junit.Assert.assertSame;

import com.velvalia.junhun.testing.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

	@Test
	public void splashLeadsThroughTheOpeningStoryToTheMainMenu() {
		Game game = Game.start();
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
