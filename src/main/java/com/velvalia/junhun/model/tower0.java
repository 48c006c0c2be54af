/*
 * Declares nine int IDs from 0 to 8, eight paired constants followed by _0_ID as the last value.
 */
package com.velvalia.junhun.model;

public interface tower0 {
	public static final int _0_1_2_ID = 0;
	public static final int _0_1_3_ID = 1;
	public static final int _0_2_2_ID = 2;
	public static final int _0_2_3_ID = 3;
	public static final int _0_3_2_ID = 4;
	public static final int _0_3_3_ID = 5;
	public static final int _0_4_2_ID = 6;
	public static final int _0_4_3_ID = 7;

	public static final int _0_ID = 8;

}
