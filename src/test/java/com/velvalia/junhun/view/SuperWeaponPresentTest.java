/*
 * Saves a play time of 20 seconds and checks that the super-weapon timer text counts down, then
 * waits until the present is enabled. Tapping the present gives either honour or one extra weapon,
 * depending on which dialog appears. The timer is then reset to 60:00, both in the save and on
 * screen.
 */
package com.velvalia.junhun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvalia.junhun.testing.Game;
import com.velvalia.junhun.testing.Menu;
import com.velvalia.junhun.tool.HonorMgr;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuperWeaponPresentTest {

	@Test
	public void timerCountsDownAndThePresentAddsAWeaponOrHonour() {
		// 20 seconds left, so the present falls due within the 25-second wait below.
		Game.saved().edit().putString("JunHun_Android_Data_Play_Time", "00:20").commit();
		Game game = Game.startPlayed().toMainMenu();
		Menu.open(game, Menu.SUPER_WEAPONS);
		MainMenuScene menu = game.activity.mainMenuScene;
		Text timer = Game.field(menu, "superWeaponTimer");
		ButtonSprite present = Game.field(menu, "presentButton");

		String before = timer.getText().toString();
		Game.settle(1.5);
		// The fixed-width mm:ss text compares as a string: "00:19" sorts before "00:20".
		assertTrue(before + " then " + timer.getText(), timer.getText().toString().compareTo(before) < 0);
		Game.runUntil("the present", 25, () -> present.isEnabled() && ((IEntity) Game.field(menu, "lingquText")).isVisible());

		int weapons = weapons();
		game.tap(458, 365);
		String shown = Menu.dialog();
		assertTrue(shown, shown.startsWith("礼包领取成功"));
		// The present's kind is read from the dialog, so both outcomes are checked.
		if (shown.contains("荣誉值")) {
			// The last space-separated word of the dialog must equal the new honour total.
			assertEquals(shown.substring(shown.lastIndexOf(' ') + 1), String.valueOf(HonorMgr.instance().getCurrentHonor()));
			assertEquals(weapons, weapons());
		} else {
			assertEquals(weapons + 1, weapons());
		}
		assertEquals("60:00", Game.saved().getString("JunHun_Android_Data_Play_Time", null));
		assertEquals("60:00", timer.getText().toString());
	}

	private static int weapons() {
		int sum = 0;
		// Sums every '@'-separated stock count, so any single weapon gained shows up as +1.
		for (String count : Game.saved().getString("JunHun_Android_Data_SuperWeaponCount", "").split("@")) {
			sum += Integer.parseInt(count);
		}
		return sum;
	}
}
