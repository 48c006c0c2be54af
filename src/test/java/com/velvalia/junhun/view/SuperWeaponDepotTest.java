package com.velvalia.junhun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.velvalia.junhun.testing.Game;
import com.velvalia.junhun.testing.Menu;
import com.velvalia.junhun.tool.SuperWeaponPurchaseMgr;

import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SuperWeaponDepotTest {

	@Test
	public void stockCartAndUnpaidOneTapPurchase() {
		Game.saved().edit().putString("JunHun_Android_Data_SuperWeaponCount", "10@2@3@40@5").commit();
		Game game = Game.startPlayed().toMainMenu();
		Menu.open(game, Menu.SUPER_WEAPONS);
		MainMenuScene menu = game.activity.mainMenuScene;
		IEntity board = Game.field(menu, "superWeaponBoard");
		List<List<Sprite>> stock = Game.field(menu, "numberListOfSuperWeapons");
		// Rows in reading order: burning, light, wave, then bomber, snipe; one sprite a digit.
		int[] digits = { 2, 2, 1, 1, 1 };
		for (int i = 0; i < 5; i++) {
			assertEquals(digits[i], stock.get(i).size());
			assertSame(board, stock.get(i).get(0).getParent());
		}

		// Burning is the left top row, bomber the right top row; each step is 5 weapons for 1 yuan.
		game.tap(379, 114);
		game.tap(379, 114);
		game.tap(309, 114);
		for (int i = 0; i < 3; i++) {
			game.tap(724, 114);
		}
		Text[] cart = Game.field(SuperWeaponPurchaseMgr.instance(), "weaponCounts");
		assertEquals("05", cart[0].getText().toString());
		assertEquals("15", cart[3].getText().toString());
		game.tap(724, 114);
		assertEquals("所选道具总金额已到上限", Menu.dialog());
		Menu.ok(game);
		assertEquals("15", cart[3].getText().toString());

		game.tap(687, 363);
		Game.run(1);
		assertEquals("订购结果：没有计费服务", ShadowToast.getTextOfLatestToast());
		assertEquals("10@2@3@40@5", Game.saved().getString("JunHun_Android_Data_SuperWeaponCount", null));
		assertFalse(Game.<Boolean>field(SuperWeaponPurchaseMgr.instance(), "isPurchasing"));
		// The failed order is given up, so the next tap orders again.
		game.tap(687, 363);
		Game.run(1);
		// The billing init's result, then one result per order.
		assertEquals(3, ShadowToast.shownToastCount());
		assertSame(menu, game.scene());
	}
}
