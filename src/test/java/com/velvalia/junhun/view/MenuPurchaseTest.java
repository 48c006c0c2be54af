/*
 * Places three paid orders with no billing service, so each order fails. The price dialog is
 * accepted, a toast reports the failure, and nothing the order would grant is saved. Afterwards
 * the purchasing flag is clear and the settings page still opens, which shows the menu is not left
 * stuck.
 */
package com.velvalia.junhun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velvalia.junhun.main.DoChargeMgr;
import com.velvalia.junhun.model.techtree.TechTree;
import com.velvalia.junhun.testing.Game;
import com.velvalia.junhun.testing.Menu;

import org.andengine.entity.IEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuPurchaseTest {

	@Test
	public void unpaidOrdersEndInTheirFailureBranchAndTheMenuGoesOn() {
		Game game = Game.startPlayed().toMainMenu();
		MainMenuScene menu = game.activity.mainMenuScene;
		String weapons = Game.saved().getString("JunHun_Android_Data_SuperWeaponCount", null);
		String tree = Game.saved().getString("JunHun_Android_Data_Tech_Tree", null);

		// Lord of war, then tech points and the paid tech reset.
		order(game, 777, 240, "限购4次");
		Menu.open(game, Menu.TECH_TREE);
		order(game, 604, 113, "最多只能购买2次");
		game.tap(684, 113);
		order(game, 560, 335, "花费2元");
		// The reset board closes even though its order failed.
		assertFalse(((IEntity) Game.field(menu, "resetBoard")).isVisible());

		// The billing init's result, then one result per order.
		assertEquals(4, ShadowToast.shownToastCount());
		assertEquals(weapons, Game.saved().getString("JunHun_Android_Data_SuperWeaponCount", null));
		assertEquals(tree, Game.saved().getString("JunHun_Android_Data_Tech_Tree", null));
		// The tech points stay at the played save's single point.
		assertEquals(1, TechTree.instance().getCurrentSP());
		assertEquals("0", Game.saved().getString("JunHun_Android_Data_Lord_Of_War_Times", null));
		assertEquals("0", Game.saved().getString("JunHun_Android_Data_Tech_Point_Buy_SP_Times", null));
		assertFalse(DoChargeMgr.instance().isPurchasing());
		Menu.open(game, Menu.SETTINGS);
		// The settings page becoming the current small scene shows the menu still takes taps.
		assertSame(Game.field(menu, "settingSmallScene"), Game.field(menu, "currentSmallScene"));
	}

	/** Taps a purchase, accepts its price and lets the order end unpaid. */
	private static void order(Game game, float x, float y, String price) {
		game.tap(x, y);
		assertTrue(Menu.dialog(), Menu.dialog().contains(price));
		Menu.ok(game);
		// Waits a second for the order's result before reading the latest toast.
		Game.run(1);
		assertEquals("订购结果：没有计费服务", ShadowToast.getTextOfLatestToast());
	}
}
