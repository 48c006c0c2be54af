/*
 * Checks the speed button's three-step cycle by measuring how far the first soldier of stage 0
 * walks in two game seconds at each step. The distance at normal speed is the baseline. Double
 * speed must cover about twice that distance and restored normal speed about the same distance,
 * each within a quarter of the baseline. Pause freezes walking, spawning and battle time.
 */
package com.velvalia.junhun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvalia.junhun.model.Soldier;
import com.velvalia.junhun.testing.Battle;
import com.velvalia.junhun.testing.Game;
import com.velvalia.junhun.tool.ChangableButtonSprite;
import com.velvalia.junhun.tool.GameSpeedMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameSpeedTest {

	@Test
	public void speedButtonCyclesNormalDoublePauseNormal() {
		Game game = Battle.start(0);
		GameScene battle = game.activity.gameScene;
		ChangableButtonSprite button = Game.field(battle, "speedChangeButton");
		Soldier soldier = battle.getEnemies().get(0);
		Game.run(1);

		float normal = walked(soldier, 2);
		assertTrue("walked " + normal, normal > 0);

		game.tapOn(button);
		assertEquals(1, button.getCurrentTileIndex());
		assertEquals(GameSpeedMgr.SPEED_DOUBLE, GameSpeedMgr.instance().getGameSpeed());
		float twice = walked(soldier, 2);
		// With normal = 40, twice must lie between 70 and 90.
		assertEquals(2 * normal, twice, normal / 4);

		// In pause nothing moves: no step, no new soldier, no battle time.
		game.tapOn(button);
		assertEquals(2, button.getCurrentTileIndex());
		assertTrue(GameSpeedMgr.instance().isPause());
		// Pause leaves the stored speed at double; only the pause flag changes.
		assertEquals(GameSpeedMgr.SPEED_DOUBLE, GameSpeedMgr.instance().getGameSpeed());
		int spawned = (int) Game.field(battle, "m_nSoldierIndex");
		float time = Game.field(battle, "waittingTime");
		assertEquals(0, walked(soldier, 2), 0f);
		assertEquals(spawned, (int) Game.field(battle, "m_nSoldierIndex"));
		assertEquals(time, Game.field(battle, "waittingTime"), 0f);

		game.tapOn(button);
		assertEquals(0, button.getCurrentTileIndex());
		assertFalse(GameSpeedMgr.instance().isPause());
		assertEquals(normal, walked(soldier, 2), normal / 4);
	}

	/** How far a soldier walks in the given game seconds. */
	private static float walked(Soldier soldier, double seconds) {
		float x = soldier.getX(), y = soldier.getY();
		Game.run(seconds);
		// Sums the moves along x and y, so a turn on the path still counts in full.
		return Math.abs(soldier.getX() - x) + Math.abs(soldier.getY() - y);
	}
}
