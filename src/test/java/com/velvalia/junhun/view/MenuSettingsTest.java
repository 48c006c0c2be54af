/*
 * Starts from a save with music and sound both off and flips the two toggles, checking the
 * two-character sound string after each tap. It then moves both volume tracks, leaves the page so
 * the volumes are saved, and checks that the suggestion button writes one FeedbackAgent log entry.
 */
package com.velvalia.junhun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvalia.junhun.testing.Game;
import com.velvalia.junhun.testing.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MenuSettingsTest {

	@Test
	public void togglesAndVolumesAreSavedAndSuggestionGoesToFeedback() {
		// Music and sound both saved off.
		Game.saved().edit().putString("JunHun_Android_Data_Sound", "00").commit();
		Game game = Game.startPlayed().toMainMenu();
		Menu.open(game, Menu.SETTINGS);

		// The upper toggle flips the first character: "00" becomes "10".
		game.tap(579, 178);
		assertEquals("10", Game.saved().getString("JunHun_Android_Data_Sound", null));
		game.tap(579, 243);
		assertEquals("11", Game.saved().getString("JunHun_Android_Data_Sound", null));
		// A second tap on the lower toggle turns the second character back off.
		game.tap(579, 243);
		assertEquals("10", Game.saved().getString("JunHun_Android_Data_Sound", null));

		// Music track near its left end, sound track at its right end; saved on leaving the page.
		game.tap(270, 172);
		game.tap(492, 236);
		// Leaving the settings page is what saves the volumes.
		Menu.open(game, Menu.TECH_TREE);
		assertTrue(volume("Music") < 0.1f);
		// The right end of the track saves exactly 1.
		assertEquals(1f, volume("Sound"), 0f);

		Menu.open(game, Menu.SETTINGS);
		assertFalse(ShadowLog.getLogsForTag("FeedbackAgent").size() > 0);
		game.tap(649, 363);
		assertEquals(1, ShadowLog.getLogsForTag("FeedbackAgent").size());
	}

	private static float volume(String which) {
		// Reads the first '@'-separated field of the saved volume string.
		return Float.parseFloat(Game.saved().getString("JunHun_Android_Data_" + which + "_Volume", null).split("@")[0]);
	}
}
