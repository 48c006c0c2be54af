/*
 * Builds the JSON text of a recharge-channel price query, which needs only the header. The Builder
 * presets API version V2.0 and command id 3022 and sets txid, eid and token. toJSON stamps the
 * current time before serializing with fastjson.
 */
package com.alrilio.txboss.billing.json;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.json.JSONRequestBase;

/**
 * 查询充值渠道价格请求json字符串
 *
 */
public class JSONRechargeChannelPriceRequest extends JSONRequestBase {

	private Params params = new Params();

	public Params getParams() {
		return params;
	}

	public void setParams(Params params) {
		this.params = params;
	}

	public static class Builder {

		private JSONRechargeChannelPriceRequest request = new JSONRechargeChannelPriceRequest();

		public Builder() {
			request.apiVersion = "V2.0";
			request.cmdid = 3022;
		}

		public Builder setTxid(int txid) {
			request.txid = txid;
			return this;
		}

		public Builder setEid(int eid) {
			request.eid = eid;
			return this;
		}

		public Builder setToken(String token) {
			request.token = token;
			return this;
		}

		public String toJSON() {
			request.timestamp = System.currentTimeMillis();
			return JSON.toJSONString(request);
		}
	}

	/**
	 * Has no fields, so the params object in the JSON stays empty.
	 */
	public class Params {

	}
}
