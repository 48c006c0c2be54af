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

	/**
	 * The result code and message, with the switch bits.
	 */
	public static class Data extends JSONResponseBase.Error {
		private int switchState;

		public int getSwitchState() {
			return switchState;
		}

		public void setSwitchState(int switchState) {
			this.switchState = switchState;
		}
	}
}
