/*
 * Stand-in for the UMeng feedback SDK (an outside feedback service, not rebuilt here). There is no
 * feedback screen; opening it only logs a line.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
		Log.d("FeedbackAgent", "startFeedbackActivity: no feedback service");
	}
}
