/*
 * Shared constants for map cell types, movement directions and military ranks. Fields declared in
 * an interface are implicitly public, static and final.
 */
package com.velvalia.junhun.model;

public interface IConst {
	// 位置类型
	/**
	 * 塔
	 */
	int PHYS_TOWER = 0;

	// 公路
	int PHYS_ROAD = 1;
	// 桥
	int PHYS_BRIDGE = 3;

	// 平原D1
	int PHYS_D1 = 7;
	// 平原D2
	int PHYS_D2 = 8;
	// 平原D3
	int PHYS_D3 = 9;
	int PHYS_EXIT = 5;

	int PHYS_HOLE = 10;
	int PHYS_HOSPITAL = 11;
	int PHYS_FACTORY = 12;
	// 入水口
	int PHYS_HOLE_IN = 13;
	// 出水口
	int PHYS_HOLE_OUT = 14;

	int PHYS_ENTRY = 4;
	int PHYS_SEA = 6;
	/**
	 * 其它
	 */
	// 没有类型信息的位置
	int PHYS_NONE = 2;

	/**
	 * 移动方向
	 */
	int DIR_DOWN = 1; // 向下
	int DIR_LEFT = 2; // 向左
	int DIR_UP = 3; // 向上
	int DIR_RIGHT = 0; // 向右
	int DIR_NONE = 4; // 不动

	String[] RANK_NAME = new String[] { "准尉", "少尉", "中尉", "上尉", "大尉", "少校",
			"中校", "上校", "大校", "少将", "中将", "上将", "大将" };
	/**
	 * Honor needed for each rank, indexed like RANK_NAME with 13 entries. Index 0 stays 0 by
	 * default initialization, so the lowest rank needs none.
	 */
	static int[] RANK_NEED_HONOR = createRankNeedHonor();
	public static int[] createRankNeedHonor() {
		int[] result = new int[13];
		result[1] = 31;
		result[2] = 101;
		result[3] = 200;
		result[4] = 500;
		result[5] = 800;
		result[6] = 1200;
		result[7] = 1800;
		result[8] = 3000;
		result[9] = 4500;
		result[10] = 9000;
		result[11] = 14001;
		result[12] = 30000;
		return result;
	}
}
