package com.velvalia.junhun;

import com.velvalia.junhun.testing.Game;
import com.velvalia.junhun.testing.Services;

import android.app.Activity;

import org.andengine.entity.scene.Scene;
import org.andengine.ui.activity.BaseGameActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The host for a run (not a test): starts the manifest's launcher activity, or the activity named
 * by -Dlaunch.activity, with the publisher-server stand-in, and lets the engine run for
 * -Dlaunch.seconds of game time, printing the engine's scene each second. With -Dlaunch.tap=true it
 * also taps the middle of the screen each second, as a player going past the splash and the story
 * would. Run it with the README's start commands.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

	@Test
	public void launch() {
		Services.server();
		Activity activity = Game.launch(System.getProperty("launch.activity")).get();
		double seconds = Double.parseDouble(System.getProperty("launch.seconds", "20"));
		for (int t = 0; t < seconds; t++) {
			Scene scene = ((BaseGameActivity) activity).getEngine().getScene();
			System.out.println("[launcher] t=" + t + "s scene=" + (scene == null ? null : scene.getClass().getSimpleName()));
			Game.run(1);
			if (Boolean.getBoolean("launch.tap")) {
				Game.tap(activity, 400, 240);
			}
		}
	}
}
