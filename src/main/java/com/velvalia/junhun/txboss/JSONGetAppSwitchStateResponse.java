package com.velvalia.junhun.txboss;

import com.alrilio.txboss.json.JSONResponseBase;

/**
 * Answer of the app-switch request: the switch state when it succeeded.
 */
public class JSONGetAppSwitchStateResponse extends JSONResponseBase {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {
		private int code;
		private String message;
		private int switchState;

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public int getSwitchState() {
			return switchState;
		}

		public void setSwitchState(int switchState) {
			this.switchState = switchState;
		}
	}
}
