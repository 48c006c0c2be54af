/*
 * Builds three machine guns beside the road at the start of a battle, then runs it until kills
 * raise the money, a soldier reaching the base lowers HP, and the second wave begins. Throughout,
 * every soldier's cell is checked against the road; afterwards the HP text, the wave text and the
 * telescope's position are checked against the battle's state.
 */
package com.velvalia.junhun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvalia.junhun.model.Bullet;
import com.velvalia.junhun.model.Soldier;
import com.velvalia.junhun.testing.Battle;
import com.velvalia.junhun.testing.Game;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WavesAndCombatTest {

	@Test
	public void soldiersWalkTheRoadTowersShootThemDownEscapersHurtTheBaseAndTheNextWaveComes() {
		Game game = Battle.start(0);
		GameScene battle = game.activity.gameScene;

		// Three machine guns around the road below the entry (road: column 2, then row 4).
		for (int[] cell : new int[][] { { 1, 2 }, { 3, 2 }, { 3, 3 } }) {
			Battle.tapCell(game, cell[0], cell[1]);
			Game.run(0.5);
			game.tapOn(((ButtonSprite[]) Game.field(Game.field(battle, "buildingTowerSideBoard"), "towerLandIconList"))[0]);
		}
		Game.settle(2);
		// Three guns at 50 each leave 50 of the starting 200.
		assertEquals(50, GameScene.m_nMyMoney);

		List<Soldier> soldiers = battle.getEnemies();
		List<Bullet> bullets = Game.field(battle, "bulletList");
		List<String> offRoad = new ArrayList<>();
		// A one-element array, so the lambda can record that a bullet was ever seen.
		boolean[] fired = new boolean[1];
		Game.runUntil("kills, an escape and the second wave", 40, () -> {
			fired[0] |= !bullets.isEmpty();
			for (Soldier s : new ArrayList<>(soldiers)) {
				int col = (int) s.curColIndex, row = (int) s.curRowIndex;
				// Only the low byte of a map block is compared; 1, 4 and 5 count as road here.
				int cell = GameScene.getMapBlock(col, row) & 0xff;
				// Rows outside the map are not checked.
				if (row >= 0 && row < GameScene.mapHeightBlocks && cell != 1 && cell != 4 && cell != 5) {
					offRoad.add(col + "," + row);
				}
			}
			// Money above 50 can only come from kills, since nothing else is bought.
			return GameScene.m_nMyMoney > 50 && battle.m_nMyHP < 20 && (int) Game.field(battle, "m_nWaveIndex") >= 1;
		});
		assertTrue(fired[0]);
		assertEquals("soldiers off the road", "[]", offRoad.toString());
		// HP is shown with two digits: 7 gives "07/20".
		assertEquals(String.format("%02d/20", battle.m_nMyHP), ((Text) Game.field(battle, "hpText")).getText().toString());
		int wave = Game.field(battle, "m_nWaveIndex");
		// The index counts from 0 and the text from 1: index 1 shows "02/3".
		assertEquals("0" + (wave + 1) + "/3", ((Text) Game.field(battle, "enemyWaveIndexText")).getText().toString());
		// The telescope slides one icon a wave, bringing the coming wave to its first place.
		Game.run(2);
		// The telescope starts at x 12 and moves 33 left per wave: at wave 1 it sits at -21 once
		// the two-second slide ends.
		assertEquals(12 - 33 * wave, ((Rectangle) Game.field(battle, "telescopeBackground")).getX(), 0.01f);
	}
}
