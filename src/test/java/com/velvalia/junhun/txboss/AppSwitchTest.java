package com.velvalia.junhun.txboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alrilio.server.PublisherServer;
import com.velvalia.junhun.testing.Game;
import com.velvalia.junhun.testing.Services;

import org.andengine.entity.IEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSwitchTest {

	@Test
	public void bitZeroOfTheAppSwitchShowsTheMoreGamesButton() {
		PublisherServer server = Services.server();
		server.switchState = 5;
		Game game = Game.startPlayed().toMainMenu();

		assertTrue(((IEntity) Game.field(game.activity.mainMenuScene, "gengduo")).isVisible());
		// The request lands in lastRequests during the start, so by the time the main menu shows,
		// the request has been recorded.
		JSONObject request = JSON.parseObject(server.lastRequests.get("/appswitch"));
		assertEquals("V2.0", request.getString("apiVersion"));
		assertEquals(8003, request.getIntValue("cmdid"));
		assertEquals(30, request.getJSONObject("params").getIntValue("appChannel"));
	}
}
