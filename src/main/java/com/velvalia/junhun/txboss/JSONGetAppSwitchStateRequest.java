/*
 * Builds the request for the app switch query: the common header fields from JSONRequestBase are
 * filled from TxBossConst and the stored token, the channel goes in Params, and the whole object
 * is serialised with fastjson.
 */
package com.velvalia.junhun.txboss;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.json.JSONRequestBase;

/**
 * 获取应用开关信息请求包
 */
public class JSONGetAppSwitchStateRequest extends JSONRequestBase {
	private Params params = new Params();

	public Params getParams() {
		return params;
	}

	public void setParams(Params params) {
		this.params = params;
	}

	/**
	 * 生成获取应用开关信息请求的json字符串
	 */
	public static String toJSON(Context context, int appChannel) {
		PreferenceHelper pref = PreferenceHelper.getInstance(context);
		// 拼装请求内容
		JSONGetAppSwitchStateRequest jsonData = new JSONGetAppSwitchStateRequest();
		// 必须字段
		jsonData.apiVersion = TxBossConst.TXBOSS_VERSION;
		jsonData.cmdid = TxBossConst.GET_APP_SWITCH_STATE_CMDID;
		jsonData.eid = TxBossConst.eId;
		jsonData.txid = TxBossConst.txId;
		jsonData.oamid = 0;
		// The timestamp and the token are read on every call, so each string is built for one
		// send.
		jsonData.timestamp = System.currentTimeMillis();
		jsonData.token = pref.getToken();

		// 自定义参数
		jsonData.params.appChannel = appChannel;
		// 解析生成json字符串
		return JSON.toJSONString(jsonData);
	}

	/**
	 * 获取应用开关信息请求参数包
	 */
	public class Params extends BaseParams {
		/**
		 * 渠道ID
		 */
		private int appChannel;

		/**
		 * fastjson serialises the private field through this getter, so the channel appears in the
		 * JSON as "appChannel".
		 */
		public int getAppChannel() {
			return appChannel;
		}

		public void setAppChannel(int appChannel) {
			this.appChannel = appChannel;
		}
	}
}
