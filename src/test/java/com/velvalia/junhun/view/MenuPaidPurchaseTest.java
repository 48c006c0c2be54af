/*
 * Drives the main menu through paid orders while the SMS purchase stub answers every order with a
 * fixed result code, and checks that each pack's goods are added and saved. It also checks that
 * one order past a pack's buy limit brings up a limit dialog instead. The lord-of-war pack, tech
 * points, the paid tech reset and a depot bundle run in that order on one game, so each step's
 * numbers build on what the earlier steps left.
 */
package com.velvalia.junhun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvalia.junhun.model.techtree.TechTree;
import com.velvalia.junhun.testing.Game;
import com.velvalia.junhun.testing.Menu;
import com.velvalia.junhun.tool.SuperWeaponMgr;

import mm.sms.purchasesdk.SMSPurchase;

import org.andengine.entity.IEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuPaidPurchaseTest {

	@Test
	public void paidOrdersDeliverTheGoodsWithinTheirBuyLimits() {
		// Set before the game starts so every order placed below gets this result; the deliveries
		// asserted afterwards show it leads to paid goods.
		SMSPurchase.orderResultCode = 1001;
		Game game = Game.startPlayed().toMainMenu();
		SuperWeaponMgr weapons = SuperWeaponMgr.instance();
		// The played save already holds some stock, so the counts are taken as a baseline and
		// later checks add to them.
		int burning = weapons.getBurningCount(), bomber = weapons.getBomberCount(), snipe = weapons.getSnipeCount();

		// Lord of war: 10 burning, 10 bomber, 10 snipe and 5 tech points, four times at most.
		for (int i = 0; i < 4; i++) {
			order(game, 777, 240);
		}
		// The fifth tap is refused: four buys of 10 each give the +40 checked next.
		limit(game, 777, 240, "次数已经达到4次");
		assertEquals(burning + 40, weapons.getBurningCount());
		assertEquals(bomber + 40, weapons.getBomberCount());
		assertEquals(snipe + 40, weapons.getSnipeCount());
		assertEquals("4", Game.saved().getString("JunHun_Android_Data_Lord_Of_War_Times", null));

		// Tech points: 20 a buy, twice at most.
		Menu.open(game, Menu.TECH_TREE);
		order(game, 604, 113);
		order(game, 604, 113);
		limit(game, 604, 113, "次数已经达到2次");
		// 1 starting point, plus 4 lord-of-war buys × 5 = 20, plus 2 tech buys × 20 = 40, makes
		// 61.
		assertEquals(1 + 20 + 40, TechTree.instance().getCurrentSP());
		assertEquals("61", Game.saved().getString("JunHun_Android_Data_Tech_Point", null));

		// The paid reset gives back the point spent on the first root.
		game.tap(181, 112);
		// Spends one point on the first root, taking 61 down to 60.
		game.tap(657, 370);
		assertEquals(60, TechTree.instance().getCurrentSP());
		game.tap(684, 113);
		order(game, 560, 335);
		// The paid reset returns the spent point, back to 61, and the saved tree starts with the
		// first root at level 0.
		assertEquals(61, TechTree.instance().getCurrentSP());
		assertTrue(Game.saved().getString("JunHun_Android_Data_Tech_Tree", null).startsWith("0@-1@-1@"));
		assertFalse(((IEntity) Game.field(game.activity.mainMenuScene, "resetBoard")).isVisible());

		// A one-yuan bundle of 5 burning from the depot's cart.
		Menu.open(game, Menu.SUPER_WEAPONS);
		game.tap(379, 114);
		// The bundle holds 5 burning, so the total goes from +40 to +45.
		game.tap(687, 363);
		Game.run(1);
		assertEquals(burning + 45, weapons.getBurningCount());
		assertTrue(Game.saved().getString("JunHun_Android_Data_SuperWeaponCount", null).startsWith((burning + 45) + "@"));
	}

	/**
	 * The one-second run lets the asynchronous order result arrive before the caller checks the
	 * goods.
	 */
	private static void order(Game game, float x, float y) {
		game.tap(x, y);
		Menu.ok(game);
		Game.run(1);
	}

	/**
	 * The dialog text is used as the assertion message, so a failure shows what was actually on
	 * screen.
	 */
	private static void limit(Game game, float x, float y, String message) {
		game.tap(x, y);
		assertTrue(Menu.dialog(), Menu.dialog().contains(message));
		Menu.ok(game);
	}
}
