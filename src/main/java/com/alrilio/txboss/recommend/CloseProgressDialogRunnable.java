package com.alrilio.txboss.recommend;

import android.text.TextUtils;

/**
 * Ends the loading of the recommend page: a page that arrived is shown in the WebView.
 */
final class CloseProgressDialogRunnable implements Runnable {
	private final TxBossRecommendActivity activity;
	private final String text;

	CloseProgressDialogRunnable(TxBossRecommendActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void run() {
		if (!TextUtils.isEmpty(text)) {
			activity.webView.loadDataWithBaseURL(TxBossRecommendActivity.serverUrl, text, "text/html", "utf-8", null);
		}
	}
}
