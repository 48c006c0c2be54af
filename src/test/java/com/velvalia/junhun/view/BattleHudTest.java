package com.velvalia.junhun.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvalia.junhun.testing.Battle;
import com.velvalia.junhun.testing.Game;
import com.velvalia.junhun.tool.ChangableButtonSprite;
import com.velvalia.junhun.tool.SuperWeaponMgr;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BattleHudTest {

	@Test
	public void sidePanelShowsMoneySpeedMiniMapComingWavesAndTacticStock() {
		Game.saved().edit().putString("JunHun_Android_Data_SuperWeaponCount", "3@0@2@1@5").commit();
		Game game = Battle.start(0);
		GameScene battle = game.activity.gameScene;

		ChangableButtonSprite speed = Game.field(battle, "speedChangeButton");
		assertTrue(speed.isVisible());
		assertEquals(0, speed.getCurrentTileIndex());

		// The mini-map: the whole 1200x960 map in 180x144 at the panel's top.
		IEntity miniMap = Game.field(battle, "smallBaseMap");
		assertArrayEquals(new float[] { 608, 57 }, miniMap.convertLocalToSceneCoordinates(0, 0), 0.5f);
		assertArrayEquals(new float[] { 788, 201 }, miniMap.convertLocalToSceneCoordinates(1200, 960), 0.5f);

		// The telescope: one icon a wave in a row, infantry now, then light tanks, then a mixed wave.
		Sprite[] telescope = Game.field(battle, "telescopeSpriteList");
		assertEquals(3, telescope.length);
		for (int i = 0; i < 3; i++) {
			assertTrue(telescope[i].isVisible() && telescope[i].getParent().getParent() != null);
			assertEquals(4 + 33 * i, telescope[i].getX(), 0.01f);
		}
		assertArrayEquals(new int[] { 0, 1, 4 }, Game.field(battle, "soldierUnitRaceArray"));

		// The five tactic buttons: the saved stock under each, a buy badge where none is left.
		Text[] counts = Game.field(SuperWeaponMgr.instance(), "superWeaponTexts");
		ButtonSprite[] buy = Game.field(SuperWeaponMgr.instance(), "superWeaponBuyButton");
		ButtonSprite[] covers = Game.field(battle, "tacticButtonsHaveButtonSprites");
		String[] stock = { "3", "0", "2", "1", "5" };
		for (int i = 0; i < 5; i++) {
			assertTrue(covers[i].getParent().isVisible());
			assertEquals(stock[i], counts[i].getText().toString());
			assertEquals(i == 1, buy[i].isVisible());
			assertEquals(i != 1, covers[i].isVisible());
		}
	}
}
