package com.velvalia.junhun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvalia.junhun.model.Tower;
import com.velvalia.junhun.testing.Battle;
import com.velvalia.junhun.testing.Game;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildTowerTest {

	@Test
	public void cellsOfferTheirTowersAndABuildCostsItsPrice() {
		// Stage 1 (money 220) has land, a lake and a road; the cells used here are out of the road's range.
		Game game = Battle.start(1);
		GameScene battle = game.activity.gameScene;
		Object board = Game.field(battle, "buildingTowerSideBoard");
		Tower[][] towers = Game.field(battle, "towerArray");
		assertEquals(220, GameScene.m_nMyMoney);

		// A free land cell offers the machine gun (50) and the cannon (80); the cannon is built.
		Battle.tapCell(game, 0, 6);
		assertTrue(Game.field(battle, "isBuyTowerViewShowing"));
		ButtonSprite[] land = Game.field(board, "towerLandIconList");
		assertEquals(2, land.length);
		Game.run(0.5);
		game.tapOn(land[1]);
		assertFalse(Game.field(battle, "isBuyTowerViewShowing"));
		assertEquals(140, GameScene.m_nMyMoney);
		assertNull(towers[6][0]);
		Game.runUntil("the cannon to be built", 20, () -> towers[6][0] != null && towers[6][0].canFire);
		assertEquals(1, towers[6][0].towerType.m_nTowerID);

		// A lake cell offers the ocean towers: the cannon, built on a sea base.
		Battle.tapCell(game, 2, 7);
		ButtonSprite[] ocean = Game.field(board, "towerOceanIconList");
		assertEquals(1, ocean.length);
		Game.run(0.5);
		game.tapOn(ocean[0]);
		assertEquals(60, GameScene.m_nMyMoney);
		Game.runUntil("the sea cannon to be built", 20, () -> towers[7][2] != null && towers[7][2].canFire);
		assertTrue(Game.field(towers[7][2], "isOnSea"));

		// The road takes no tower: the "cannot" mark shows on it.
		Battle.tapCell(game, 3, 3);
		AnimatedSprite cannot = Game.field(battle, "cannotTouchAnimation");
		assertTrue(cannot.isVisible());
		assertEquals(3, GameScene.getColIndex(cannot.getX()));
		assertEquals(3, GameScene.getRowIndex(cannot.getY()));
		assertFalse(Game.field(battle, "isBuyTowerViewShowing"));

		// With 60 left the cannon is too dear: its icon is greyed and a tap on it builds nothing.
		Battle.tapCell(game, 0, 7);
		Game.run(0.5);
		assertTrue(land[0].isEnabled());
		assertFalse(land[1].isEnabled());
		game.tapOn(land[1]);
		Game.run(3);
		assertEquals(60, GameScene.m_nMyMoney);
		assertNull(towers[7][0]);
	}
}
