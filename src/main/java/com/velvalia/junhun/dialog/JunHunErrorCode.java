package com.velvalia.junhun.dialog;

/**
 * Results of TechNode.levelUp and TechTree.levelUpTechNode; DialogMgr.showInfoDialog(hud, code)
 * shows the message for each.
 */
public class JunHunErrorCode {
	public static final int ERROR_NONE = 0;
	public static final int ERROR_TECH_UNAVAILABLE = 1;
	public static final int ERROR_TECH_ALREADY_MAX = 2;
	public static final int ERROR_TECH_NO_SP = 3;
	public static final int ERROR_TECH_NO_REQUEST_RANK = 4;
	public static final int ERROR_TECH_NO_SKILL_SELECTED = 5;
}
