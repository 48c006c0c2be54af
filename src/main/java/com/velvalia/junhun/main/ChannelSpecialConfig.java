package com.velvalia.junhun.main;

/**
 * Numbers the distribution channels and keeps the active one in channelType, which doCharge reads;
 * it starts as TYPE_CMCC_GAME_BASE.
 */
public class ChannelSpecialConfig {

	/** 原版 **/
	public final static int TYPE_ORIGINAL = 1;

	/** 移动游戏基地版 **/
	public final static int TYPE_CMCC_GAME_BASE = 2;

	/** 移动MM **/
	public final static int TYPE_CMCC_MM = 3;

	/** 爱游戏 **/
	public final static int TYPE_LOVE_GAME = 4;

	/** 渠道类型 **/
	public static int channelType = TYPE_CMCC_GAME_BASE;
}
