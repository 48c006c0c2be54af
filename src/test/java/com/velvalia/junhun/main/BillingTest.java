package com.velvalia.junhun.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvalia.junhun.testing.Game;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	@Test
	public void chargeInitFailsAndOnlyOneOrderWaitsAtATime() {
		Game game = Game.start();

		// The TX charge init thread tries twice; the charge stand-in fails both.
		Game.runUntil("the charge init", 20, () -> ShadowLog.getLogs().stream().filter(l -> l.msg.equals("init ret -> -1")).count() == 2);
		assertFalse((boolean) Game.field(AlrilioSDKMgr.instance(), "isInit"));
		// The SMS billing init is given the game's activity and its result is shown: no billing service.
		assertTrue(ShadowToast.showedToast("初始化结果：没有计费服务"));

		// While the first order waits for its answer a second is refused; after the answer the next is taken.
		List<String> results = new ArrayList<String>();
		DoChargeMgr charge = DoChargeMgr.instance();
		charge.doChargeCmcc(game.activity, listener(results, "first"), MmSdkConst.CHARGE_POINT_SMS_CODE[0]);
		charge.doChargeCmcc(game.activity, listener(results, "second"), MmSdkConst.CHARGE_POINT_SMS_CODE[1]);
		Game.run(0.1);
		charge.doChargeCmcc(game.activity, listener(results, "third"), MmSdkConst.CHARGE_POINT_SMS_CODE[1]);
		Game.run(0.1);
		assertEquals("[first failed, third failed]", results.toString());
		assertFalse(charge.isPurchasing());
	}

	private static DoChargeMgr.DoChargeListener listener(List<String> results, String name) {
		return new DoChargeMgr.DoChargeListener() {
			@Override
			public void succeed() {
				results.add(name + " paid");
			}

			@Override
			public void failed() {
				results.add(name + " failed");
			}
		};
	}
}
