/*
 * Runs one battle of stage 0 through each in-game purchase twice: first with purchases failing,
 * then with SMSPurchase.orderResultCode set to 1001, after which the same purchases succeed. The
 * supplies button, the burning-bomb panel and the red HP plus each open a dialog or panel that
 * holds the battle. After every failure the shared helper checks that the dialog is closed, the
 * order-result toast was shown and battle time runs again.
 */
package com.velvalia.junhun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvalia.junhun.dialog.DialogMgr;
import com.velvalia.junhun.testing.Battle;
import com.velvalia.junhun.testing.Game;
import com.velvalia.junhun.tool.SuperWeaponMgr;

import mm.sms.purchasesdk.SMSPurchase;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BattlePurchaseTest {

	@Test
	public void unpaidPurchasesShowTheFailureAndTheBattleGoesOnPaidOnesAddMoneyWeaponsAndHp() {
		// A first entry of 0 in the saved weapon counts leaves the burning-bomb stock empty, which
		// the stock text reads as "0".
		Game.saved().edit().putString("JunHun_Android_Data_SuperWeaponCount", "0@1@1@1@1").commit();
		Game game = Game.startPlayed().toMainMenu().toCombatMap().startStage(0, 2).passBriefing();
		GameScene battle = game.activity.gameScene;
		Battle.doubleSpeed(game);
		GameMenuWeaponPurchase panel = battle.gameMenuWeaponPurchase;
		Text burningStock = ((Text[]) Game.field(SuperWeaponMgr.instance(), "superWeaponTexts"))[0];

		// Unpaid: supplies, then eight burning bombs from the panel of the empty tactic button.
		buySupplies(game);
		assertPurchaseFailedAndBattleGoesOn(battle);
		assertEquals(190, GameScene.m_nMyMoney);

		game.tap(633, 347);
		assertTrue(panel.isVisible());
		assertTrue(battle.isIgnoreUpdate());
		Text count = Game.field(panel, "weaponCountText");
		// One tap on this point of the panel takes the count to 08, whether the panel opened at
		// its first value or at 03 in the paid round.
		game.tap(483, 195);
		assertEquals("08", count.getText().toString());
		game.tapOn(Game.field(panel, "yijian"));
		Game.run(1);
		assertFalse(panel.isVisible());
		assertPurchaseFailedAndBattleGoesOn(battle);
		assertEquals("0", burningStock.getText().toString());

		// The red plus comes when the base is down to 2 HP.
		RectangularShape buyHp = Game.field(battle, "bloodAdd");
		Game.runUntil("the base down to 2 HP", 60, () -> Battle.hp(battle) <= 2);
		assertTrue(buyHp.isVisible());
		game.tapOn(buyHp);
		tapOk(game);
		assertPurchaseFailedAndBattleGoesOn(battle);
		int hp = Battle.hp(battle);
		// The base can still lose HP while the failure is checked, so only the upper bound holds;
		// hp is the baseline for the paid +10.
		assertTrue(hp <= 2);

		// Paid: +10 HP, supplies to the 999 cap and the count of burning bombs chosen on the panel,
		// which opens again at 3.
		SMSPurchase.orderResultCode = 1001;
		game.tapOn(buyHp);
		tapOk(game);
		assertEquals(hp + 10, Battle.hp(battle));
		assertFalse(battle.isIgnoreUpdate());
		buySupplies(game);
		// Supplies fill the money to the 999 cap rather than adding a fixed sum.
		assertEquals(999, GameScene.m_nMyMoney);
		assertFalse(battle.isIgnoreUpdate());
		game.tap(633, 347);
		assertEquals("03", count.getText().toString());
		game.tap(483, 195);
		assertEquals("08", count.getText().toString());
		game.tapOn(Game.field(panel, "yijian"));
		Game.run(1);
		assertFalse(panel.isVisible());
		assertFalse(battle.isIgnoreUpdate());
		// The eight chosen bombs are added to the empty stock.
		assertEquals("8", burningStock.getText().toString());
	}

	private static void buySupplies(Game game) {
		game.tap(702, 36);
		assertTrue(DialogMgr.instance().isShowing());
		assertTrue(game.activity.gameScene.isIgnoreUpdate());
		tapOk(game);
	}

	private static void tapOk(Game game) {
		game.tapOn(Game.field(DialogMgr.instance(), "okButton"));
	}

	private static void assertPurchaseFailedAndBattleGoesOn(GameScene battle) {
		assertFalse(DialogMgr.instance().isShowing());
		assertEquals("订购结果：没有计费服务", ShadowToast.getTextOfLatestToast());
		// Clearing the recorded toasts makes the next check fail unless a new toast is shown.
		ShadowToast.reset();
		assertFalse(battle.isIgnoreUpdate());
		float time = Game.field(battle, "waittingTime");
		Game.run(0.5);
		// Battle time must have grown during the half second, so the battle is no longer held.
		assertTrue((float) Game.field(battle, "waittingTime") > time);
	}
}
