/*
 * Stand-in for the TX charge SDK's entry (an outside billing service, not rebuilt here). There is
 * no charge service behind it, so initialisation always fails and nothing can be bought.
 */
package com.velvalia.charge;

import android.app.Activity;
import android.util.Log;

public class TXCharge {

	/**
	 * Answer of initChargeSDK: the charge service cannot be reached (0 would be success).
	 */
	public static final int INIT_FAILED = -1;

	public static int initChargeSDK(Activity activity, String appId, String appKey, TXResult result) {
		Log.d("TXCharge", "initChargeSDK " + appId + ": no charge service");
		return INIT_FAILED;
	}
}
