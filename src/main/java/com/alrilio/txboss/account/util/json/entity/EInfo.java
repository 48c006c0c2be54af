package com.alrilio.txboss.account.util.json.entity;

import android.content.Context;

/**
 * Device information sent with a registration.
 */
public class EInfo {
	public static EInfo newInstance(Context context) {
		return new EInfo();
	}
}
