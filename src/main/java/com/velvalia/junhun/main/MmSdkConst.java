/*
 * Defines ten charge point indexes, 0 to 9, and they select entries in CHARGE_POINT_SMS_CODE (pay
 * codes) and CHARGE_POINT_NAME (display names). It also holds the app id and key strings. The two
 * arrays are parallel, so a new point needs an entry at the same index in each, and the index must
 * match its SMS_CODE_ constant.
 */
package com.velvalia.junhun.main;

public class MmSdkConst {
	public static final int SMS_CODE_BASE_HP = 0;

	public static final int SMS_CODE_MONEY = 1;
	// 买科技点的计费点id
	public static final int SMS_CODE_TECH_TREE_BUY_SP = 2;

	public static final int SMS_CODE_TECH_TREE_RESET = 3;

	public static final int SMS_CODE_SUPER_WEAPON_IN_COMBAT = 4;
	public static final int SMS_CODE_SUPER_WEAPON_FIVE = 5;
	public static final int SMS_CODE_SUPER_WEAPON_TEN = 6;
	public static final int SMS_CODE_SUPER_WEAPON_FIFTEEN = 7;
	public static final int SMS_CODE_SUPER_WEAPON_TWENTY = 8;
	public static final int SMS_CODE_LORD_OF_WAR = 9;

	public static final String[] CHARGE_POINT_SMS_CODE = { "YOUR_PAYCODE_01", "YOUR_PAYCODE_02",
			"YOUR_PAYCODE_03", "YOUR_PAYCODE_04", "YOUR_PAYCODE_05", "YOUR_PAYCODE_06",
			"YOUR_PAYCODE_07", "YOUR_PAYCODE_08", "YOUR_PAYCODE_09", "YOUR_PAYCODE_10" };

	public static final String[] CHARGE_POINT_NAME = { "火线增援", "紧急补给", "先进科技", "科技点重置",
			"战略打击", "大兵的武装带", "中尉的弹药包", "上校的武器箱", "将军的军火库", "战争之王" };

	public static final String APPID = "YOUR_APP_ID";
	public static final String APPKEY = "YOUR_APP_KEY";

}
