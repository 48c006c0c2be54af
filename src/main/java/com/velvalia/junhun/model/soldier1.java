/*
 * Declares 24 soldier ids in four groups of six, numbered 0 to 23, so an id equals (group - 1) * 6
 * + (unit - 1); group 3 unit 2 is 13.
 */
package com.velvalia.junhun.model;

/**
 * Interface fields are implicitly public, static and final, so these ids are constants that
 * implementing classes can use without qualification.
 */
public interface soldier1
{
	public static int   SOLDIER_GROUP1_UNIT1_ID = 0;
	public static int   SOLDIER_GROUP1_UNIT2_ID = 1;
	public static int   SOLDIER_GROUP1_UNIT3_ID = 2;
	public static int   SOLDIER_GROUP1_UNIT4_ID = 3;
	public static int   SOLDIER_GROUP1_UNIT5_ID = 4;
	public static int   SOLDIER_GROUP1_UNIT6_ID = 5;

	
	public static int   SOLDIER_GROUP2_UNIT1_ID = 6;
	public static int   SOLDIER_GROUP2_UNIT2_ID = 7;
	public static int   SOLDIER_GROUP2_UNIT3_ID = 8;
	public static int   SOLDIER_GROUP2_UNIT4_ID = 9;
	public static int   SOLDIER_GROUP2_UNIT5_ID = 10;
	public static int   SOLDIER_GROUP2_UNIT6_ID = 11;

	
	public static int   SOLDIER_GROUP3_UNIT1_ID = 12;
	public static int   SOLDIER_GROUP3_UNIT2_ID = 13;
	public static int   SOLDIER_GROUP3_UNIT3_ID = 14;
	public static int   SOLDIER_GROUP3_UNIT4_ID = 15;
	public static int   SOLDIER_GROUP3_UNIT5_ID = 16;
	public static int   SOLDIER_GROUP3_UNIT6_ID = 17;



	public static int   SOLDIER_GROUP4_UNIT1_ID = 18;
	public static int   SOLDIER_GROUP4_UNIT2_ID = 19;
	public static int   SOLDIER_GROUP4_UNIT3_ID = 20;
	public static int   SOLDIER_GROUP4_UNIT4_ID = 21;
	public static int   SOLDIER_GROUP4_UNIT5_ID = 22;
	public static int   SOLDIER_GROUP4_UNIT6_ID = 23;

	
	
}
