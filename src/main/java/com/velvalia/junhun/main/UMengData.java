/*
 * Holds the string keys and channel number used to tag analytics events: paid item purchases,
 * tech-tree resets, gift pickups, weapons by index and stage plays. STAGE_NAME entries start with
 * "stage_" and STAGE_DIFF entries start with an underscore, so a stage name and a difficulty
 * suffix join into one key. The arrays are public and indexed by callers, so an index past their
 * length throws ArrayIndexOutOfBoundsException.
 */
package com.velvalia.junhun.main;

/**
 * UMeng友盟分析需要的数据
 * 
 */
public class UMengData
{
	// 事件定义
	public final static String ITEM_BUY_HP = "buy_hp"; // 付费购买HP恢复次数
	public final static String ITEM_BUY_MONEY = "buy_money"; // 付费购买游戏币
	/**
	 * Unlike the other item keys this one ends in an underscore, so it reads as a prefix meant to
	 * have more text appended.
	 */
	public final static String ITEM_BUY_TECH_POINT = "tech_point_"; // 付费购买科技点
	public final static String ITEM_TECH_TREE_RESET_BY_RMB = "tech_tree_reset_by_rmb"; // 付费重置科技树
	public final static String ITEM_TECH_TREE_RESET_BY_HONOR = "tech_tree_reset_by_honor"; // 荣誉重置科技树
	public final static String ITEM_LORD_OF_WAR = "lord_of_war"; // 付费购买战神
	/**
	 * Five entries, indices 0 to 4, matched position for position by ITEM_WEAPONS_BY_PRESENT.
	 */
	public final static String ITEM_WEAPONS[] = { "weapon_0", "weapon_1", "weapon_2",
			"weapon_3", "weapon_4" };
	public final static String ITEM_WEAPONS_BY_PRESENT[] = { "present_weapon_0", "present_weapon_1", "present_weapon_2",
		"present_weapon_3", "present_weapon_4" };
	public final static String ITEM_TAKE_PRESENT = "present_taken"; // 领取战神赠送礼物

	// 各关卡的名称
	public final static String STAGE_NAME[] = { "stage_0_欧洲_波兰闪击战", 
											 "stage_1_欧洲_华沙保卫战",
											 "stage_2_欧洲_马奇诺防线",
											 "stage_3_欧洲_敦刻尔克大撤退",
											 "stage_4_欧洲_不列颠空战",
											 "stage_5_欧洲_诺曼底登陆",
											 "stage_6_欧洲_市场花园行动",
											 "stage_7_欧洲_阿登战役",
											 "stage_8_欧洲_攻克柏林",
											 "stage_9_非洲_利比亚狼烟",
											 "stage_10_非洲_罗盘行动",
											 "stage_11_非洲_向日葵行动",
											 "stage_12_非洲_托布鲁克围城战",
											 "stage_13_非洲_第一次阿拉曼战役",
											 "stage_14_非洲_第二次阿拉曼战役",
											 "stage_15_非洲_火炬行动",
											 "stage_16_非洲_马达加斯加登陆战",
											 "stage_17_非洲_突尼斯战役" };
	
	// 关卡难度的名称后缀
	public final static String STAGE_DIFF[] = { "_简单" ,
												"_中等",
												"_困难" };
	public final static int CHANNEL_ID = 30; // 自定义渠道ID

}
