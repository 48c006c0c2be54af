package com.velvalia.junhun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alrilio.server.PublisherServer;
import com.alrilio.txboss.recommend.TxBossRecommendActivity;
import com.velvalia.junhun.testing.Game;
import com.velvalia.junhun.testing.Services;
import com.velvalia.junhun.txboss.TxBossConst;

import java.lang.reflect.Method;

import org.andengine.entity.shape.RectangularShape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest {

	@Test
	public void moreGamesShowsTheRecommendPageOrItsErrorAndBackLeavesIt() throws Exception {
		PublisherServer server = Services.server();
		Game game = Game.startPlayed().toMainMenu();

		// The page arrives and shows, with the object the Back key's script calls.
		TxBossRecommendActivity page = openMoreGames(game);
		ShadowWebView web = shadowOf((WebView) page.findViewById(page.getResources().getIdentifier("webView", "id", page.getPackageName())));
		Game.runUntil("the recommend page", 20, () -> web.getLastLoadDataWithBaseURL() != null);
		String html = web.getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("More games"));
		assertEquals(server.baseUrl() + "/recommend", web.getLastLoadDataWithBaseURL().baseUrl);
		Object localObj = web.getJavascriptInterface("local_obj");
		// The request carries the ids of the signed-in user.
		JSONObject request = JSON.parseObject(server.lastRequests.get("/recommend"));
		assertNotEquals(0, TxBossConst.eId);
		assertEquals(TxBossConst.eId, request.getIntValue("eid"));
		assertEquals(TxBossConst.txId, request.getIntValue("txid"));

		// Back runs the page's script, which hands the page to local_obj.goBack; the WebView's part
		// is played here. A page without the store's back button is left.
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(web.getLastLoadedUrl().startsWith("javascript:window.local_obj.goBack("));
		Method goBack = localObj.getClass().getMethod("goBack", String.class);
		goBack.setAccessible(true);
		goBack.invoke(localObj, html);
		Game.run(0.1);
		assertTrue(page.isFinishing());

		// An error answer shows as a toast and no page is loaded.
		server.recommendPage = false;
		TxBossRecommendActivity failed = openMoreGames(game);
		Game.runUntil("the error", 20, () -> "no recommend(500)".equals(ShadowToast.getTextOfLatestToast()));
		WebView view = failed.findViewById(failed.getResources().getIdentifier("webView", "id", failed.getPackageName()));
		assertNull(shadowOf(view).getLastLoadDataWithBaseURL());
		assertFalse(failed.isFinishing());
		// Its Back key's script finds the object too, so Back leaves it.
		assertNotNull(shadowOf(view).getJavascriptInterface("local_obj"));
	}

	private static TxBossRecommendActivity openMoreGames(Game game) {
		RectangularShape more = Game.field(game.activity.mainMenuScene, "gengduo");
		float[] centre = more.convertLocalToSceneCoordinates(more.getWidth() / 2, more.getHeight() / 2);
		game.tap(centre[0], centre[1]);
		Intent intent = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(TxBossRecommendActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(TxBossRecommendActivity.class, intent).setup().get();
	}
}
