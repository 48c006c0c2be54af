/*
 * Declares twenty-four int ID constants forming the dense zero-based range 0 to 23, in four groups
 * of six with no gaps or duplicates.
 */
package com.velvalia.junhun.model;

public interface soldier2 {
	/**
	 * Each group's six values are consecutive, so a constant equals six times the group position
	 * plus its place within the group, for example __2_3_1_ID is 12.
	 */
	public static final int __2_1_1_ID = 0;
	public static final int __2_1_2_ID = 1;
	public static final int __2_1_3_ID = 2;
	public static final int __2_1_4_ID = 3;
	public static final int __2_1_5_ID = 4;
	public static final int __2_1_6_ID = 5;
	public static final int __2_2_1_ID = 6;
	public static final int __2_2_2_ID = 7;
	public static final int __2_2_3_ID = 8;
	public static final int __2_2_4_ID = 9;
	public static final int __2_2_5_ID = 10;
	public static final int __2_2_6_ID = 11;
	public static final int __2_3_1_ID = 12;
	public static final int __2_3_2_ID = 13;
	public static final int __2_3_3_ID = 14;
	public static final int __2_3_4_ID = 15;
	public static final int __2_3_5_ID = 16;
	public static final int __2_3_6_ID = 17;
	public static final int __2_4_1_ID = 18;
	public static final int __2_4_2_ID = 19;
	public static final int __2_4_3_ID = 20;
	public static final int __2_4_4_ID = 21;
	public static final int __2_4_5_ID = 22;
	public static final int __2_4_6_ID = 23;
}
