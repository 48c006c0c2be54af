/*
 * Fixed values and process-wide identifiers used to build and send the app switch request.
 */
package com.velvalia.junhun.txboss;

/**
 * 获取参数接口相关常量
 */
public class TxBossConst {
	/**
	 * 版本号
	 */
	public static final String TXBOSS_VERSION = "V2.0";

	/**
	 * 获取应用开关状态接口的cmdId
	 */
	public final static int GET_APP_SWITCH_STATE_CMDID = 8003;

	/**
	 * 获取应用开关状态接口地址
	 */
	public static final String GET_APP_SWITCH_STATE_URL = System.getProperty("junhun.appswitch.url", "https://utils.open.alrilio.com:16000");

	/**
	 * 授权码
	 */
	public static final String LICENSE_VERIFY = "YOUR_LICENSE_VERIFY";

	/**
	 * 当前APPID
	 */
	public static final int APP_ID = 10;

	/**
	 * 当前渠道ID
	 */
	public static final int CHANNEL_ID = 30;

	/**
	 * Mutable; it stays 0 unless assigned, and is copied into each request.
	 */
	public static int eId;

	public static int txId;
}
