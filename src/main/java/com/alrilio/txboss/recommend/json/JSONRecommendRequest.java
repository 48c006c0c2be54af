/*
 * Serializes a recommend request built from the stored account ids and token and stamped with the
 * current time in milliseconds. cmdid keeps its default of 0, and fastjson takes the keys from the
 * base class's getters.
 */
package com.alrilio.txboss.recommend.json;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.json.JSONRequestBase;

/**
 * Request of the recommend page.
 */
public class JSONRecommendRequest extends JSONRequestBase {

	public static String toJSON(Context context) {
		PreferenceHelper db = PreferenceHelper.getInstance(context);
		JSONRecommendRequest request = new JSONRecommendRequest();
		request.apiVersion = "V2.0";
		request.txid = db.getTXID();
		request.eid = db.getEID();
		request.oamid = 0;
		request.timestamp = System.currentTimeMillis();
		request.token = db.getToken();
		return JSON.toJSONString(request);
	}
}
