/*
 * Runs one battle through building a machine gun, upgrading it and selling it, checking the money,
 * the panel's prices and the tower grid after each step. The cell tapped as (1, 7) is read back as
 * towers[7][1].
 */
package com.velvalia.junhun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvalia.junhun.model.Tower;
import com.velvalia.junhun.testing.Battle;
import com.velvalia.junhun.testing.Game;

import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TowerUpgradeSellTest {

	@Test
	public void aTappedTowerIsUpgradedForItsPriceThenSoldForHalfItsCost() {
		Game game = Battle.start(0);
		GameScene battle = game.activity.gameScene;
		Object panel = Game.field(battle, "towerUpgradeAndSellModel");
		Tower[][] towers = Game.field(battle, "towerArray");

		// A machine gun (50) on a cell out of the road's range.
		Battle.tapCell(game, 1, 7);
		Game.run(0.5);
		game.tapOn(((ButtonSprite[]) Game.field(Game.field(battle, "buildingTowerSideBoard"), "towerLandIconList"))[0]);
		// Building takes game time, so the test waits for the tower to appear and be able to fire
		// before going on.
		Game.runUntil("the machine gun to be built", 20, () -> towers[7][1] != null && towers[7][1].canFire);
		Tower tower = towers[7][1];
		// One machine gun at 50 leaves 150, so the battle starts with 200.
		assertEquals(150, GameScene.m_nMyMoney);

		// Tapped, it offers its upgrade for 60 and its sale for 25.
		Battle.tapCell(game, 1, 7);
		assertTrue(Game.field(battle, "isTowerOperationViewShowing"));
		assertEquals("60", ((Text) Game.field(panel, "upgradeMoney")).getText().toString());
		assertEquals("25", ((Text) Game.field(panel, "sellMoney")).getText().toString());
		game.tapOn(Game.field(panel, "upgradeButton"));
		// 150 - 60 = 90, and the level counter moves from 0 to 1 at once.
		assertEquals(90, GameScene.m_nMyMoney);
		assertEquals(1, tower.m_nCurrLevel);
		// The next tap comes only once the upgrade has ended, which canFire signals.
		Game.runUntil("the upgrade to finish", 20, () -> tower.canFire);

		// Sold, it refunds half of 50 + 60 and leaves the map.
		Battle.tapCell(game, 1, 7);
		// Half of everything spent on this tower: (50 + 60) / 2 = 55.
		assertEquals("55", ((Text) Game.field(panel, "sellMoney")).getText().toString());
		game.tapOn(Game.field(panel, "sellButton"));
		// 90 + 55 = 145.
		assertEquals(145, GameScene.m_nMyMoney);
		// Both the grid slot and the scene's parent link must clear before the cell counts as
		// free.
		Game.runUntil("the tower to leave", 20, () -> towers[7][1] == null && tower.getParent() == null);
		Battle.tapCell(game, 1, 7);
		// The freed cell offers the buy panel again.
		assertTrue(Game.field(battle, "isBuyTowerViewShowing"));
	}
}
