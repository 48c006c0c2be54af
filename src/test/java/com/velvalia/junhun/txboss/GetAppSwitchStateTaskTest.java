package com.velvalia.junhun.txboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alrilio.server.PublisherServer;
import com.velvalia.junhun.testing.Services;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetAppSwitchStateTaskTest {

	@Test
	public void postsTheEnvelopeAndReadsTheSwitchBits() throws Exception {
		PublisherServer server = Services.server();
		server.switchState = 5;
		TxBossConst.eId = 7;
		final boolean[] result = new boolean[1];
		GetAppSwitchStateTask task = new GetAppSwitchStateTask(RuntimeEnvironment.getApplication());
		task.setOnResultListener(isSucceed -> result[0] = isSucceed);
		task.execute().get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(result[0]);
		assertTrue(task.getAppSwitchState(0));
		assertFalse(task.getAppSwitchState(1));
		assertTrue(task.getAppSwitchState(2));
		JSONObject body = JSON.parseObject(server.lastRequests.get("/appswitch"));
		assertEquals("V2.0", body.getString("apiVersion"));
		assertEquals(8003, body.getIntValue("cmdid"));
		assertEquals(7, body.getIntValue("eid"));
		assertEquals(30, body.getJSONObject("params").getIntValue("appChannel"));
	}
}
