/*
 * Fixed table of soldier width and height pairs, read as soldiers[index][WIDTH] or
 * soldiers[index][HEIGHT]. The static block fills the rows once, when the class loads.
 */
package com.velvalia.junhun.model;

/**
 * 一些模型(soldier)的尺寸
 */
public class ModelSize {
	/**
	 * Column indexes into each row; for example soldiers[16][WIDTH] is 113 and
	 * soldiers[16][HEIGHT] is 100.
	 */
	public static final int WIDTH = 0;
	public static final int HEIGHT = 1;
	public static int[][] soldiers = new int[27][2];
	
	static{
        soldiers[0] = new int[] {26,51};
        soldiers[1] = new int[] {42,53};
        soldiers[2] = new int[] {30,50};
        soldiers[3] = new int[] {40,50};
        soldiers[4] = new int[] {25,49};
        soldiers[5] = new int[] {35,53};
        soldiers[6] = new int[] {56,54};
        soldiers[7] = new int[] {64,70};
        soldiers[8] = new int[] {62,70};
        soldiers[9] = new int[] {52,52};
        soldiers[10] = new int[] {50,50};
        soldiers[11] = new int[] {50,60};
        soldiers[12] = new int[] {60,65};
        soldiers[13] = new int[] {64,74};
        soldiers[14] = new int[] {64,74};
        soldiers[15] = new int[] {88,91};
        soldiers[16] = new int[] {113,100};
        
        soldiers[17] = new int[] {120,130};
        soldiers[18] = new int[] {60,55};
        soldiers[19] = new int[] {75,75};
        soldiers[20] = new int[] {60,65};
        soldiers[21] = new int[] {44,48};
        soldiers[22] = new int[] {46,65};
        soldiers[23] = new int[] {65,76};
        soldiers[24] = new int[] {60,62};
	}
	
}
