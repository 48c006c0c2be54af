/*
 * Seeds 6000 honour, no free points and two tree roots at levels 3 and 2, then resets the tree for
 * honour. It checks that the points come back, both roots drop to level 0 and 5000 honour is
 * taken. A second reset with only 1000 honour is refused by a dialog, and the close mark hides the
 * board.
 */
package com.velvalia.junhun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvalia.junhun.testing.Game;
import com.velvalia.junhun.testing.Menu;

import org.andengine.entity.IEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TechTreeResetTest {

	@Test
	public void resetForHonourGivesBackThePointsAndIsRefusedWithoutEnoughHonour() {
		// The roots sit at indexes 0 and 10 of the tree string; every -1 is a node not taken.
		Game.saved().edit().putString("JunHun_Android_Data_Honor", "6000").putString("JunHun_Android_Data_Tech_Point", "0")
				.putString("JunHun_Android_Data_Tech_Tree", "3@0@0@-1@-1@-1@-1@-1@-1@-1@2@0@0@-1@-1@-1@-1@-1@-1@-1@").commit();
		Game game = Game.startPlayed().toMainMenu();
		Menu.open(game, Menu.TECH_TREE);
		IEntity board = Game.field(game.activity.mainMenuScene, "resetBoard");

		game.tap(684, 113);
		assertTrue(board.isVisible());
		game.tap(560, 230);
		assertTrue(Menu.dialog(), Menu.dialog().contains("当前荣誉值:6000，是否重置"));
		Menu.ok(game);
		// Levels 3 and 2 of the two roots cost 3 + 2 points.
		assertEquals("5", Game.saved().getString("JunHun_Android_Data_Tech_Point", null));
		assertEquals("0@-1@-1@-1@-1@-1@-1@-1@-1@-1@0@-1@-1@-1@-1@-1@-1@-1@-1@-1@",
				Game.saved().getString("JunHun_Android_Data_Tech_Tree", null));
		// 6000 - 1000 shows the reset cost 5000 honour.
		assertEquals("1000", Game.saved().getString("JunHun_Android_Data_Honor", null));

		game.tap(560, 230);
		// With 1000 honour the dialog only reports the current honour and offers no reset.
		assertTrue(Menu.dialog(), Menu.dialog().endsWith("当前荣誉值:1000"));
		Menu.ok(game);
		// The board's close mark hides it.
		game.tap(598, 119);
		assertFalse(board.isVisible());
	}
}
