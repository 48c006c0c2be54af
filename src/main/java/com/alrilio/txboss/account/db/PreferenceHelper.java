/*
 * Reads the account's eid, txid and token from one private SharedPreferences file through a single
 * process-wide instance. Values never stored come back as 0, or as an empty string for the token.
 */
package com.alrilio.txboss.account.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The account ids and token stored on this device.
 */
public class PreferenceHelper {
	public static final String PREFERENCE_NAME = "txboss_account";
	public static final String KEY_EID = "eid";
	public static final String KEY_TXID = "txid";
	public static final String KEY_TOKEN = "token";

	private static PreferenceHelper instance;

	private final SharedPreferences preferences;

	private PreferenceHelper(Context context) {
		preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so that two first calls on different threads still create only one instance.
	 */
	public static synchronized PreferenceHelper getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, so the singleton holds no reference to the activity
			// or service that called first.
			instance = new PreferenceHelper(context.getApplicationContext());
		}
		return instance;
	}

	public int getEID() {
		return preferences.getInt(KEY_EID, 0);
	}

	public int getTXID() {
		return preferences.getInt(KEY_TXID, 0);
	}

	public String getToken() {
		return preferences.getString(KEY_TOKEN, "");
	}
}
