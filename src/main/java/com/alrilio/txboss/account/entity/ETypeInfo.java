package com.alrilio.txboss.account.entity;

import android.content.Context;

/**
 * Device-type information sent with a registration.
 */
public class ETypeInfo {
	public static ETypeInfo newInstance(Context context) {
		return new ETypeInfo();
	}
}
