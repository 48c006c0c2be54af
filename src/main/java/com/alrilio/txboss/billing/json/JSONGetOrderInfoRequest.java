/*
 * Builds the JSON text of an order-detail query. The Builder presets API version V2.0 and command
 * id 3020 and writes txid, eid and token straight into the inherited header fields. It puts the
 * order id into the nested Params, and toJSON stamps the current time before serializing with
 * fastjson.
 */
package com.alrilio.txboss.billing.json;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.json.JSONRequestBase;

/**
 * 获取订单详情请求json字符串
 *
 */
public class JSONGetOrderInfoRequest extends JSONRequestBase {

	private Params params = new Params();

	public Params getParams() {
		return params;
	}

	public void setParams(Params params) {
		this.params = params;
	}

	public static class Builder {

		private JSONGetOrderInfoRequest request = new JSONGetOrderInfoRequest();

		public Builder() {
			request.apiVersion = "V2.0";
			request.cmdid = 3020;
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

		public Builder setOrderId(int orderId) {
			request.params.setOrderId(orderId);
			return this;
		}

		public String toJSON() {
			request.timestamp = System.currentTimeMillis();
			return JSON.toJSONString(request);
		}
	}

	/**
	 * Holds only the order id; if setOrderId is never called it serializes as 0.
	 */
	public class Params {
		/** 订单号 */
		private int orderId;

		public int getOrderId() {
			return orderId;
		}

		public void setOrderId(int orderId) {
			this.orderId = orderId;
		}

	}
}
