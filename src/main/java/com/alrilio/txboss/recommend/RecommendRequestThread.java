/*
 * Runs the recommendation request off the UI thread and reports back through the activity's
 * handler. It builds the body from the application context and signs the call with headers holding
 * the app id, a random nonce, and an MD5 of that nonce joined with the licence string. It posts
 * the request and parses the reply. Every outcome closes the progress dialog on the main thread.
 */
package com.alrilio.txboss.recommend;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.account.util.Util;
import com.alrilio.txboss.json.JSONResponseBase;
import com.alrilio.txboss.recommend.json.JSONRecommendRequest;
import com.alrilio.txboss.recommend.json.JSONRecommendResponse;

import java.util.HashMap;
import java.util.Map;

final class RecommendRequestThread extends Thread {

	private TxBossRecommendActivity activity;

	RecommendRequestThread(TxBossRecommendActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {

		String requestUrl = TxBossRecommendActivity.serverUrl;
		
		Context applicationContext = activity.getApplicationContext(); 
		String postBody = JSONRecommendRequest.toJSON(applicationContext);
		
		Log.i(TxBossRecommendActivity.logTag, "requestUrl = " + requestUrl);
		Log.i(TxBossRecommendActivity.logTag, "postBody = " + postBody);

		Map<String, String> requestPropertys = new HashMap<String, String>();
		requestPropertys.put("appId", TxBossRecommendActivity.appId + "");
		
		// A fresh nonce on each request changes the sessionKey on every call; the key hashes the
		// nonce followed by the licenceVerify value set by init.
		String nonceStr = Util.randomString();
		String sessionKey = Util.MD5(nonceStr + TxBossRecommendActivity.licenceVerify);
		Log.i(TxBossRecommendActivity.logTag, "appId = " + TxBossRecommendActivity.appId);
		Log.i(TxBossRecommendActivity.logTag, "nonceStr = " + nonceStr);
		
		requestPropertys.put("nonceStr", nonceStr);
		requestPropertys.put("sessionKey", sessionKey);
		
		String responseText = Util.post(requestUrl, postBody, requestPropertys);

		// A null reply counts as a network failure: an error with code 0 is shown and the dialog
		// closed. This branch does not touch requestThread.
		if (responseText == null) {
			activity.handler.post(new BossErrorRunnable(
					activity,
					"联网失败",
					0));

			activity.handler.post(new CloseProgressDialogRunnable(
					activity,
					""));
		} else {
			Log.i(TxBossRecommendActivity.logTag, "responseText = " + responseText);
			JSONRecommendResponse response = null;
			try {
				response = JSON.parseObject(responseText,
						JSONRecommendResponse.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Text that fastjson cannot parse shows no error; the raw text goes to
			// CloseProgressDialogRunnable along with the dialog close.
			if (response == null) {
				activity.handler.post(new CloseProgressDialogRunnable(
						activity,
						responseText));

			} else {
				JSONResponseBase.Error error = response.getError();

				// 返回了错误信息
				if (error != null) {
					// When the reply carries an error object, its own message and code are shown.
					// Any parsed reply without one still ends in the generic network-failure
					// message with code 0.
					activity.handler.post(new BossErrorRunnable(activity,error.getMessage(), error
							.getCode()));
				} else {
					activity.handler.post(new BossErrorRunnable(activity,
							"联网失败", 0));
				}

				activity.handler.post(new CloseProgressDialogRunnable(
						activity,
						""));
			}

			// Drops the activity's reference to this thread once a reply, parsed or not, has been
			// handled.
			activity.requestThread = null;
		}
	}
}
