/*
 * Stand-in for the TxBoss account SDK's entry (a sign-in service, not rebuilt here). It binds this
 * device locally: init answers onSuccess with one bound user whose ids are derived from the device's
 * Android id and the app id, kept in the account store (PreferenceHelper) as the SDK keeps its account;
 * getHeaders gives the request headers the TxBoss servers expect.
 */
package com.alrilio.txboss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.account.entity.BindUserInfo;
import com.alrilio.txboss.account.listener.InitListener;
import com.alrilio.txboss.account.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TxBossAccount {
	private static int appId;
	private static String licence = "";

	public static void init(Context context, String serverAddressType, int appId, String licence, int appChannel,
			final InitListener listener) {
		TxBossAccount.appId = appId;
		TxBossAccount.licence = licence;
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		int deviceId = (String.valueOf(androidId) + "/" + appId).hashCode() & 0x7fffffff;
		final List<BindUserInfo> users = new ArrayList<BindUserInfo>();
		BindUserInfo user = new BindUserInfo(deviceId % 1000000 + 1, appId * 1000000 + deviceId % 1000000, appChannel);
		users.add(user);
		context.getSharedPreferences(PreferenceHelper.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
				.putInt(PreferenceHelper.KEY_EID, user.getEid()).putInt(PreferenceHelper.KEY_TXID, user.getTxid()).commit();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(0, "bound", users);
			}
		});
	}

	public static Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		String nonceStr = Util.randomString();
		headers.put("appId", appId + "");
		headers.put("nonceStr", nonceStr);
		headers.put("sessionKey", Util.MD5(nonceStr + licence));
		return headers;
	}
}
