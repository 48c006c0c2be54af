/*
 * Holds the game's global progress in static fields and moves it to and from the save file.
 * loadGameRecord reads the fields in the same order that saveGameRecord writes them: honor, ten
 * tactic bytes, downloaded stage count, stage and SP (outside challenge mode only), task states,
 * first-play flags, then three super-weapon counts. The stage and SP block depends on
 * m_bIsChallenge, so that flag must have the same value at load as at save; otherwise every later
 * field is read from the wrong offset. The class also answers tower availability, rank and SP cap
 * lookups.
 */
package com.velvalia.junhun.main;

import com.velvalia.junhun.model.IConst;
import com.velvalia.junhun.model.techtree.TechTree;
import com.velvalia.junhun.tool.ByteArrayHelper;
import com.velvalia.junhun.tool.CommandHelper;
import com.velvalia.junhun.tool.GameRecord;

/**
 * @Description 整个应用的上下文 一些静态变量及函数，每个类都可使用
 * @category 存档数据
 */
public class AppContext implements IConst {
	public static final int SP_MAX = 12;
	public static boolean CHEAT = false;// 是否作弊状态
	public static int m_nCurrStage = 8;// [DEBUG]设置当前进行中的关卡
	public static boolean m_bIsChallenge;// 是否为挑战模式
	public static int m_nStage = 0;// 探索模式已通过关卡

	private static int m_nSp = 0;// 科工点
	public static int m_nSpMax = 0;// 最大科工点上限，由已通过关卡数计算
	private static int m_nHonor = 0;// 荣誉点
	public static int m_nDownLoadStageCount = 0;// 下载的关卡总数

	public static TechTree techTree;// 科技树

	private static byte[] bTaskState = new byte[33];// 任务完成情况
	private static byte[] tacticsList = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };// 战法状态，共10项
	public static byte[] isFirstPlay = new byte[3];// 是否初次游戏
	public static int TOWER_KIND_LAND = 0, TOWER_KIND_OCEAN = 1;

	// 每关可用的地面塔，[关卡][塔ID]，1为开放
	private static byte[][] LandTowerOpenList = {
		{ 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 1, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0 },
		{ 1, 1, 0, 0, 0, 0, 1, 1, 0, 1, 0, 0, 0 },
		{ 1, 1, 0, 0, 0, 0, 1, 1, 0, 1, 0, 0, 0 },
		{ 1, 1, 0, 0, 0, 0, 1, 1, 0, 1, 0, 0, 0 },
		{ 1, 1, 0, 0, 0, 0, 1, 1, 0, 1, 1, 0, 0 },
		{ 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0 },
		{ 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0 },
		{ 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0 },
		{ 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0 },
		{ 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0 },
		{ 1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 0 },
		{ 1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 0 },
		{ 1, 1, 1, 1, 0, 0, 1, 1, 1, 1, 1, 1, 0 },
		{ 1, 1, 1, 1, 0, 0, 1, 1, 1, 1, 1, 1, 0 },
		{ 1, 1, 1, 1, 0, 0, 1, 1, 1, 1, 1, 1, 0 },
		{ 1, 1, 1, 1, 0, 0, 1, 1, 1, 1, 1, 1, 0 }
	};
	// 每关可用的海上塔，[关卡][塔ID]，1为开放
	private static byte[][] OceanTowerOpenList = {
		{ 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 0, 1, 0, 0, 1, 1, 0, 0, 0, 1, 0, 0, 0 },
		{ 0, 1, 0, 0, 1, 1, 0, 1, 0, 1, 0, 0, 0 },
		{ 0, 1, 0, 0, 1, 1, 0, 1, 0, 1, 0, 0, 0 },
		{ 0, 1, 0, 0, 1, 1, 0, 1, 0, 1, 0, 0, 0 },
		{ 0, 1, 0, 0, 1, 1, 0, 1, 0, 1, 0, 0, 0 },
		{ 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0, 0, 0 },
		{ 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0, 0, 0 },
		{ 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0, 0, 0 },
		{ 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0, 0, 0 },
		{ 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0, 0, 0 },
		{ 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0, 0, 0 },
		{ 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0, 0, 0 },
		{ 0, 1, 1, 0, 1, 1, 0, 1, 1, 1, 0, 0, 0 },
		{ 0, 1, 1, 0, 1, 1, 0, 1, 1, 1, 0, 0, 0 },
		{ 0, 1, 1, 0, 1, 1, 0, 1, 1, 1, 0, 0, 0 },
		{ 0, 1, 1, 0, 1, 1, 0, 1, 1, 1, 0, 0, 0 }
	};

	private static byte[] stageSp = { 1, 1, 1, 1, 1, 1, 2, 2, 2 };
	private static int[] superArmCount = { 10, 10, 10 };

	public static int getSp() {
		return m_nSp;
	}

	public static void setSp(int num) {
		m_nSp = num;
	}

	/**
	 * The row is the stage and the column is the tower id, and both must be in range (18 rows, 13
	 * columns) or the access throws. A kind other than the two constants gives false. For example,
	 * stage 2, land, tower 9 reads LandTowerOpenList[2][9] = 1, so the result is true.
	 */
	public static boolean getTowerOpen(int StageId, int kind, int TowerId) {
		if (kind == TOWER_KIND_LAND && LandTowerOpenList[StageId][TowerId] == 1) {
			return true;
		} else if (kind == TOWER_KIND_OCEAN && OceanTowerOpenList[StageId][TowerId] == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return the rank
	 */
	public static int getRank() {
		return getRankByHonor(m_nHonor);
	}

	/**
	 * 战法ID减5得到超级武器计数的下标
	 * 
	 * @param id
	 */
	public static void updateSuperArmCount(int id) {
		// Valid ids are 5, 6 and 7, which map to indexes 0 to 2; any other id throws
		// ArrayIndexOutOfBoundsException.
		superArmCount[id - 5]--;
	}

	public static int getSuperArmCount(int id) {
		return superArmCount[id - 5];
	}

	public static void addSuperArmCount(int id, int count) {
		superArmCount[id - 5] += count;
	}

	public static void saveSuperArmCount() {
	}

	/**
	 * A null record leaves every field unchanged. Reads must stay in exactly the order that
	 * saveGameRecord writes them.
	 */
	public static void loadGameRecord() {
		byte[] record = GameRecord.loadGameRecordFile();
		if (record == null) {
			return;
		}
		CommandHelper ch = new CommandHelper(record);
		m_nHonor = ch.getInt(); // 读军衔点
		int i = 0; // 读战法状态
		for (; i < tacticsList.length; i++) {
			tacticsList[i] = ch.getByte();
		}
		m_nDownLoadStageCount = ch.getInt(); // 读前已下载关卡数
		// In challenge mode the record holds no stage or SP ints, so they are not read, and
		// m_nStage, m_nSp and m_nSpMax keep their current values.
		if (!m_bIsChallenge) {
			// 读已突破关卡数
			m_nStage = ch.getInt();
			// 读科工点
			m_nSp = ch.getInt();
			// The SP cap is not stored; it is recomputed from the stage count.
			m_nSpMax = getSpMax(m_nStage);
		} // 读任务点完成情况
		for (i = 0; i < bTaskState.length; i++) {
			bTaskState[i] = ch.getByte();
		}// 读是否初次游戏
		for (i = 0; i < isFirstPlay.length; i++) {
			isFirstPlay[i] = ch.getByte();
		}
		for (i = 0; i < superArmCount.length; i++) {
			superArmCount[i] = ch.getInt();
		}
	}

	public static void saveGameRecord() {
		/** 挑战模式下不存关卡数和科工点 */
		ByteArrayHelper bah = new ByteArrayHelper();
		bah.appendInt(m_nHonor); // 存军衔点
		bah.appendBytes(tacticsList);
		bah.appendInt(m_nDownLoadStageCount);
		if (!m_bIsChallenge)// 不是挑战模式
		{ // 存已突破关卡数
			bah.appendInt(m_nStage);
			// 存科工点
			bah.appendInt(m_nSp);
		} // 存任务点完成情况
		bah.appendBytes(bTaskState);
		bah.appendBytes(isFirstPlay);
		for (int i = 0; i < superArmCount.length; i++) {
			bah.appendInt(superArmCount[i]);
		} // 写入存档
		GameRecord.saveGameRecordFile(bah.toByteArray());
	}

	public static byte[] getTacticsList() {
		return tacticsList;
	}

	/**
	 * Scans RANK_NEED_HONOR from the last index down and returns the first index whose threshold
	 * honor meets; honor below every threshold gives 0. With thresholds {0, 100, 300}, honor 150
	 * fails at index 2 and returns 1.
	 */
	public static int getRankByHonor(int honor) {
		int i = RANK_NEED_HONOR.length - 1;
		for (; i >= 0; i--) {
			if (honor >= RANK_NEED_HONOR[i]) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Adds stageSp over the first nStage stages recursively; for example, nStage 7 gives six 1s
	 * plus stageSp[6] = 2, which is 8. nStage must be 0 to 9, or the stageSp lookup throws.
	 */
	public static int getSpMax(int nStage) {
		int result = 0;
		if (nStage == 0)
			result = 0;
		else
			result += stageSp[nStage - 1] + getSpMax(nStage - 1);
		return result;
	}

	private static GameActivity gameActivity;

	public static GameActivity getGameActivityInstace() {
		return gameActivity;
	
	}

	public static void setGameActivityInstace(GameActivity gameActivity) {
		AppContext.gameActivity = gameActivity;
	}

	/**
	 * Requires setGameActivityInstace to have been called first; while gameActivity is null, this
	 * throws NullPointerException.
	 */
	public static boolean getIsEduMode() {
		return gameActivity.gameScene.isEduMode;
	}

}
