package com.velvalia.junhun.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alrilio.server.PublisherServer;
import com.velvalia.junhun.testing.Game;
import com.velvalia.junhun.testing.Services;
import com.velvalia.junhun.txboss.TxBossConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AccountInitTest {

	@Test
	public void theStoredIdsAreReadAtTheStartAndTheSignInAnswerReplacesThem() {
		PublisherServer server = Services.server();
		// The ids a previous start stored.
		SharedPreferences ids = RuntimeEnvironment.getApplication().getSharedPreferences("main.GameActivity", Context.MODE_PRIVATE);
		ids.edit().putInt("KEY_EID", 7).putInt("KEY_TXID", 8).commit();

		Game.start();
		// The app-switch request leaves at the start, before the sign-in answers: it carries the stored ids.
		Game.runUntil("the app-switch request", 20, () -> server.lastRequests.containsKey("/appswitch"));
		JSONObject request = JSON.parseObject(server.lastRequests.get("/appswitch"));
		assertEquals(7, request.getIntValue("eid"));
		assertEquals(8, request.getIntValue("txid"));

		// Both inits are answered; the ids the sign-in reports are kept and stored for the next start.
		Game.runUntil("the sign-in answer", 20, () -> TxBossConst.eId != 7);
		assertNotEquals(0, TxBossConst.eId);
		assertNotEquals(0, TxBossConst.txId);
		assertEquals(TxBossConst.eId, ids.getInt("KEY_EID", 0));
		assertEquals(TxBossConst.txId, ids.getInt("KEY_TXID", 0));
		assertTrue(ShadowLog.getLogsForTag("AlrilioBoss").stream().anyMatch(l -> l.msg.startsWith("init onSuccess")));
	}
}
