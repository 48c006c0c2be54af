/*
 * Creates one shared instance eagerly and uses it to start the account SDK. init stores the given
 * Context and then calls TxBossAccount.init with the fixed environment string, app id, licence
 * string and channel number. Every result that comes back through the listener is only written to
 * the log, and no state changes on success or failure. Callers therefore cannot learn from this
 * class whether initialization worked.
 */
package com.velvalia.junhun.main;

import android.content.Context;
import android.util.Log;

import com.alrilio.txboss.TxBossAccount;
import com.alrilio.txboss.account.entity.BindUserInfo;
import com.alrilio.txboss.account.listener.InitListener;
import com.alrilio.txboss.error.TxError;

import java.util.List;

public class AlrilioBoss {
	private static AlrilioBoss instance = new AlrilioBoss();

	private Context ctx;

	private final String TAG = "AlrilioBoss";

	private final String SERVER_ADDRESS_TYPE = "serverAddressType";
	private final int APP_ID = 10;
	private final String LICENCE_VERIFY = "YOUR_LICENCE_KEY";
	private final int CREATE_APP_CHANNEL = 39;

	private final String ID = "id";
	private final String PASSWORD = "password";
	private final int IMAGE_VERIFY_CODE = 0;

	public static AlrilioBoss instance() {
		return instance;
	}

	public void init(Context ctx) {
		this.ctx = ctx;
		// Each listener callback only logs. onSuccess ignores the code, message and bound-user
		// list it receives.
		TxBossAccount.init(ctx, "producation", APP_ID, LICENCE_VERIFY, CREATE_APP_CHANNEL,
				new InitListener() {

					@Override
					public void onSdkError(TxError arg0) {
						Log.e(TAG, "init onSdkError " + arg0);
					}

					@Override
					public void onFail(int errorCode, String errorMessage) {
						Log.e(TAG, "init onFail " + errorCode + " msg: " + errorMessage);
					}

					@Override
					public void onSuccess(int arg0, String arg1, List<BindUserInfo> arg2) {
						Log.i(TAG, "init onSuccess ");
					}

					@Override
					public void onBindedAlready() {
						Log.i(TAG, "init onBindedAlready ");
					}
				});
	}
}
