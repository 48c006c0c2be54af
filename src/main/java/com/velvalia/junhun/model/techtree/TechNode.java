/*
 * A tech-tree node tracks an upgrade level from -1 (unavailable) through 0 (available) up to 5. It
 * also holds the rank needed per level, the effect values and a description template. levelUp and
 * canLevelUp check the same conditions against the skill points from TechTree and the rank from
 * HonorMgr. levelUp, activate and resetLevel push each level change to the attached
 * TechNodeButton, so button must be set before they run. The effect and description for level n
 * come from index n-1 of m_nEffectPercent.
 */
package com.velvalia.junhun.model.techtree;

import com.velvalia.junhun.dialog.JunHunErrorCode;
import com.velvalia.junhun.tool.HonorMgr;

import java.util.ArrayList;

//科研树节点的类
public class TechNode {

	public static int TECH_LEVEL_UNAVAILABLE = -1;// 科技不可用

	public static int TECH_LEVEL_AVAILABLE_LEVEL_0 = 0;// 科技可用

	public static int TECH_LEVEL_AVAILABLE_LEVEL_1 = 1;// 科技可用1级

	public static int TECH_LEVEL_AVAILABLE_LEVEL_2 = 2;

	public static int TECH_LEVEL_AVAILABLE_LEVEL_3 = 3;

	public static int TECH_LEVEL_AVAILABLE_LEVEL_4 = 4;

	public static int TECH_LEVEL_AVAILABLE_LEVEL_5 = 5;

	public int m_nId;

	public int m_nColNum, m_nRowNum;// 在树中的列值和行值

	public int m_nPosX, m_nPosY;// 在树中UI的位置

	public String m_sName;// 显示在界面的技术名字

	public int m_nTechnicalKinds;// 科技的种类：防御，辅助，攻击或是其他

	public int m_nEffectKinds;// 科技的种类：整个塔攻击，基地攻击，整个塔防御.... ....

	public String[] m_sFatherNodes; // 前置技术的序列号

	public int[] m_nEffectPercent; // 影响的百分比是多少或是数值

	public int[] m_nEffectTower;// 1来表示有效，顺序按照枪、激光、电、导弹

	public TechNodeButton button;

	public ArrayList m_alSonList;// 后置节点列表

	public String m_sDescription;

	public boolean m_bIsActive;// 是否已激活

	public boolean m_bIsChosed;// 是否被选中

	/**
	 * 当前的等级
	 */
	public int m_level = TECH_LEVEL_UNAVAILABLE;

	/**
	 * 每一级需要的军衔
	 */
	public int[] rankRequest;

	public int getNextLevelRankRequest() {
		// Levels -1 and 0 both map to index 0, and level 5 maps to index 4, so rankRequest needs
		// at least five entries. For example, level 2 reads rankRequest[2].
		int level = m_level > 0 ? m_level : TECH_LEVEL_AVAILABLE_LEVEL_0;
		if (level == TECH_LEVEL_AVAILABLE_LEVEL_5) {
			level = TECH_LEVEL_AVAILABLE_LEVEL_5 - 1;
		}
		return rankRequest[level];
	}

	/**
	 * 下一等级需要的点数
	 * 
	 * @return
	 */
	public int getNextLevelPointsRequest() {
		// Levels -1 to 2 cost 1 point, level 3 costs 2, level 4 costs 3, and level 5 returns 0.
		if (m_level <= TECH_LEVEL_AVAILABLE_LEVEL_2) {
			return 1;
		} else if (m_level <= TECH_LEVEL_AVAILABLE_LEVEL_3) {
			return 2;
		} else if (m_level <= TECH_LEVEL_AVAILABLE_LEVEL_4) {
			return 3;
		} else {
			return 0;
		}
	}

	/**
	 * 可否升级
	 * 
	 * @return boolean
	 */
	public boolean canLevelUp() {
		boolean out = false;
		if (m_level != TECH_LEVEL_UNAVAILABLE && m_level != TECH_LEVEL_AVAILABLE_LEVEL_5) {
			int sp = TechTree.instance().getCurrentSP();
			if (sp >= getNextLevelPointsRequest()) {
				int rank = HonorMgr.instance().getCurrentRank();
				if (rank >= getNextLevelRankRequest()) {
					out = true;
				}
			}
		}
		return out;
	}

	/**
	 * 科技升级
	 */
	public int levelUp() {
		// The checks run in a fixed order and return the first failure: unavailable, already at
		// max, too few skill points, rank too low. Only when all of them pass does the level rise
		// by one.
		int result = JunHunErrorCode.ERROR_NONE;
		if(m_level == TECH_LEVEL_UNAVAILABLE){
			result = JunHunErrorCode.ERROR_TECH_UNAVAILABLE;
			return result;
		}
		if (m_level == TECH_LEVEL_AVAILABLE_LEVEL_5) {
			result = JunHunErrorCode.ERROR_TECH_ALREADY_MAX;
			return result;
		}
		int sp = TechTree.instance().getCurrentSP();
		if (sp < getNextLevelPointsRequest()) {
			result = JunHunErrorCode.ERROR_TECH_NO_SP;
			return result;
		}
		int rank = HonorMgr.instance().getCurrentRank();
		if (rank < getNextLevelRankRequest()) {
			result = JunHunErrorCode.ERROR_TECH_NO_REQUEST_RANK;
			return result;
		}

		m_level++;
		// update button
		button.addTechLevel();
		return result;
	}

	public void resetLevel() {
		m_level = TECH_LEVEL_UNAVAILABLE;
		button.setTechLevel(m_level);
	}

	/**
	 * 当前等级描述
	 * 
	 * @return
	 */
	public String getCurrentLevelDesc() {
		if (m_level <= TECH_LEVEL_AVAILABLE_LEVEL_0) {
			return "尚未激活科技";
		}

		return replaceNumberInDesc(m_level - 1);
	}

	/**
	 * 下一等级描述
	 * 
	 * @return
	 */
	public String getNextLevelDesc() {
		if (m_level <= TECH_LEVEL_AVAILABLE_LEVEL_0) {
			return replaceNumberInDesc(0);
		} else if (m_level == TECH_LEVEL_AVAILABLE_LEVEL_5) {
			return "已满级";
		}
		// From level 1 to 4, the next level's text uses index m_level; for example, level 4 reads
		// m_nEffectPercent[4].
		return replaceNumberInDesc(m_level);
	}

	private String replaceNumberInDesc(int level) {
		boolean isSame = false;
		// Values of 100 or more are divided by 100 with integer division, so 250 shows as 2 while
		// 50 shows as 50.
		int percent = m_nEffectPercent[level] >= 100 ? m_nEffectPercent[level] / 100 : m_nEffectPercent[level];
		if (level >= 1) {
			int prePercent = m_nEffectPercent[level - 1] >= 100 ? m_nEffectPercent[level - 1] / 100
					: m_nEffectPercent[level - 1];
			isSame = percent == prePercent;
		}

		// Every X in the description is replaced with the number. When this level's shown number
		// equals the previous level's, each 可 also becomes 可熟练地.
		String ret = m_sDescription.replace("X", "" + percent);
		if (isSame) {
			ret = ret.replace("可", "可熟练地");
		}
		return ret;
	}

	/**
	 * 激活一次
	 */
	public void activate() {
		// Only moves an unavailable node to level 0; calling it again has no effect.
		if (m_level == TECH_LEVEL_UNAVAILABLE) {
			m_level++;
			// update button
			button.addTechLevel();
		}
	}

	/**
	 * 当前的效果
	 * 
	 * @return
	 */
	public int getEffectValue() {
		int value = m_level <= TECH_LEVEL_AVAILABLE_LEVEL_0 ? 0 : m_nEffectPercent[m_level - 1];
		return value;
	}
}
