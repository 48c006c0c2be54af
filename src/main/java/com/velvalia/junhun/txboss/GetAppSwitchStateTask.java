/*
 * Fetches the 32 app switch flags for one channel. On a background thread it builds a request
 * through JSONGetAppSwitchStateRequest, posts it to TxBossConst.GET_APP_SWITCH_STATE_URL, parses
 * the reply with fastjson and unpacks the returned integer into a boolean array. The task counts
 * as successful only when the reply has data with code 0.
 */
package com.velvalia.junhun.txboss;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.TxBossAccount;
import com.alrilio.txboss.account.util.Util;
import com.alrilio.txboss.json.JSONResponseBase;

/**
 * 获取应用开关信息任务
 */
public class GetAppSwitchStateTask extends AlriLioSDKTask {

	/** 调试信息 */
	public static final String TAG = GetAppSwitchStateTask.class.getSimpleName();

	/**
	 * 应用开关位数
	 */
	private static final int APP_SWITCH_COUNT = 32;

	/**
	 * APP的开关状态(最大为32位APP开关，有数据时:true为开;false为关)
	 */
	private boolean[] mAppSwitchState = new boolean[APP_SWITCH_COUNT];

	public GetAppSwitchStateTask(Context context) {
		super(context);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Same value as TxBossConst.CHANNEL_ID; the execute params are not read.
		int channelId = 30;
		String jsonRequestString = JSONGetAppSwitchStateRequest.toJSON(context, channelId);
		String jsonResponseString = Util.post(TxBossConst.GET_APP_SWITCH_STATE_URL, jsonRequestString, TxBossAccount.getHeaders());
		JSONGetAppSwitchStateResponse resp = null;
		boolean isSucceed = false;

		Log.i(TAG, TxBossConst.GET_APP_SWITCH_STATE_URL);
		Log.i(TAG, jsonResponseString + "");

		resp = JSON.parseObject(jsonResponseString, JSONGetAppSwitchStateResponse.class);
		if (resp != null) {
			JSONGetAppSwitchStateResponse.Data data = resp.getData();
			JSONResponseBase.Error error = resp.getError();
			if (data != null) {
				if (data.getCode() == 0) {
					isSucceed = true;
					int switchState = data.getSwitchState();
					for (int i = 0; i < APP_SWITCH_COUNT; i++) {
						// Bit i becomes flag i; switchState 5 (binary 101) turns on flags 0 and 2.
						mAppSwitchState[i] = ((1 << i) & switchState) != 0;
					}
				}
				Log.i(TAG, data.getMessage() + "");
			} else {
				// No data block means the server answered with an error, which is logged and
				// reported as failure.
				Log.e(TAG, "(" + error.getCode() + ")" + error.getMessage());
			}
		}

		return isSucceed;
	}

	/**
	 * 获取应用开关当前状态.<br>
	 * 只有在获取应用开关任务成功完成后才可以调用<br>
	 */
	public boolean getAppSwitchState(int appSwitchIndex) {
		// The index must be 0..31; before a successful run every flag reads false.
		return mAppSwitchState[appSwitchIndex];
	}
}
