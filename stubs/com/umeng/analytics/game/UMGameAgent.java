/*
 * Stand-in for the UMeng game analytics agent (an outside analytics service, not rebuilt here).
 * Nothing is reported anywhere; each event only logs a line.
 */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

public class UMGameAgent {

	private static final String TAG = "UMGameAgent";

	public static void init(Context context) {
		Log.d(TAG, "init");
	}

	public static void onKillProcess(Context context) {
		Log.d(TAG, "onKillProcess");
	}

	public static void pay(double money, String item, int number, double price, int source) {
		Log.d(TAG, "pay " + money + " " + item + " x" + number + " price " + price + " source " + source);
	}

	public static void use(String item, int number, double price) {
		Log.d(TAG, "use " + item + " x" + number + " price " + price);
	}

	public static void startLevel(String level) {
		Log.d(TAG, "startLevel " + level);
	}

	public static void finishLevel(String level) {
		Log.d(TAG, "finishLevel " + level);
	}

	public static void failLevel(String level) {
		Log.d(TAG, "failLevel " + level);
	}
}
