/*
 * Shows a long toast of the message followed by the code in brackets, e.g. "Failed" with code 3
 * shows "Failed(3)". A toast needs a thread with a Looper, normally the UI thread.
 */
package com.alrilio.txboss.recommend;

import android.widget.Toast;

/**
 * Shows an error of the recommend request.
 */
final class BossErrorRunnable implements Runnable {
	private final TxBossRecommendActivity activity;
	private final String message;
	private final int code;

	BossErrorRunnable(TxBossRecommendActivity activity, String message, int code) {
		this.activity = activity;
		this.message = message;
		this.code = code;
	}

	@Override
	public void run() {
		Toast.makeText(activity, message + "(" + code + ")", Toast.LENGTH_LONG).show();
	}
}
