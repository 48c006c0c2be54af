/*
 * Tracks the player's honor points, saves them as a decimal string through DataMgr, and maps them
 * onto thirteen ranks using the cumulative thresholds in EXP_UP_LIST. Every rank query goes
 * through getCurrentRank. The stage reward divides by the rank, so higher ranks earn less per
 * stage. loadData must run before the getters to pick up saved points, and every change is saved
 * at once.
 */
package com.velvalia.junhun.tool;

import android.text.TextUtils;

import com.velvalia.junhun.main.AppContext;

public class HonorMgr {

	private static HonorMgr instance = new HonorMgr();

	/**
	 * Entry i is the minimum honor for rank i, matching the RANK_ constants from RANK_DABING (0)
	 * to RANK_DA_JIANG (12).
	 */
	private static final int[] EXP_UP_LIST = {
			// 小小兵
			0,
			// Shao_wei
			150,
			// Zhong_wei
			300,
			// Shang_wei
			600,
			// Da_wei
			1500,
			// Shao_xiao
			2400,
			// Zhong_xiao
			3600,
			// Shang_xiao
			5400,
			// Da_xiao
			9000,
			// Shao_jiang
			13500,
			// Zhong_jiang
			27000,
			// Shang_jiang
			42000,
			// Da_jiang
			90000 };

	public static final int EXP_NONE = -1;
	public static final int EXP_FULL = 1;

	public static HonorMgr instance() {
		return instance;
	}

	private int currentHonor = 0;
	public static final int RANK_DA_JIANG = 12;
	public static final int RANK_DABING = RANK_DA_JIANG - 12;
	public static final int RANK_SHAO_WEI = RANK_DA_JIANG - 11;
	public static final int RANK_ZHONG_WEI = RANK_DA_JIANG - 10;
	public static final int RANK_SHANG_WEI = RANK_DA_JIANG - 9;
	public static final int RANK_DA_WEI = RANK_DA_JIANG - 8;
	public static final int RANK_SHAO_XIAO = RANK_DA_JIANG - 7;
	public static final int RANK_ZHONG_XIAO = RANK_DA_JIANG - 6;
	public static final int RANK_SHANG_XIAO = RANK_DA_JIANG - 5;
	public static final int RANK_DA_XIAO = RANK_DA_JIANG - 4;
	public static final int RANK_SHAO_JIANG = RANK_DA_JIANG - 3;
	public static final int RANK_ZHONG_JIANG = RANK_DA_JIANG - 2;
	public static final int RANK_SHANG_JIANG = RANK_DA_JIANG - 1;

	private HonorMgr() {

	}

	public void loadData() {

		String ret = DataMgr.instance().loadData("JunHun_Android_Data_Honor");

		// A missing or empty saved value starts the player at 0 and writes "0" back.
		if (TextUtils.isEmpty(ret)) {

			this.currentHonor = 0;
			DataMgr.instance().saveData("JunHun_Android_Data_Honor", "0");

		} else {
			this.currentHonor = Integer.parseInt(ret);
		}
	}

	private void saveData() {
		DataMgr.instance().saveData("JunHun_Android_Data_Honor",
				String.valueOf(currentHonor));
	}

	/**
	 * @description 获取当前荣誉点数
	 * 
	 * @return 荣誉点数
	 */
	public int getCurrentHonor() {
		return currentHonor;
	}

	/**
	 * @description 获取当前阶级
	 * 
	 * @return 阶级代码，从RANK_DABING升至RANK_DA_JIANG
	 */
	public int getCurrentRank() {

		for (int index = 0; index < EXP_UP_LIST.length; index++) {

			// Returns the rank just before the first threshold not yet reached. Honor 700 passes
			// 0, 150, 300 and 600, then stops at 1500 (index 4), giving rank 3. Honor of 90000 or
			// more leaves the loop as the top rank.
			if (this.currentHonor < EXP_UP_LIST[index]) {
				return index - 1;
			}
		}
		return RANK_DA_JIANG;
	}

	/**
	 * @description 获得距离下一级的点数，没有下一级时返回EXP_NONE
	 * 
	 * @return 距离下一级的点数，或EXP_NONE，代表已经满级
	 */
	public int getEXPToNextRank() {

		int currentRank = getCurrentRank();
		if (currentRank == RANK_DA_JIANG)
			return EXP_NONE;
		// For honor 700 (rank 3) this is 1500 - 700 = 800. The methods below give 700 - 600 = 100
		// over the rank and a band width of 1500 - 600 = 900.
		return EXP_UP_LIST[currentRank + 1] - this.currentHonor;
	}

	/**
	 * @description 获得相对当前阶级所超出的点数，没有下一级时返回EXP_FULL
	 * 
	 * @return 正数，超出的点数，或EXP_FULL，代表已经满级
	 */
	public int getEXPOverCurrentRank() {

		int currentRank = getCurrentRank();
		if (currentRank == RANK_DA_JIANG)
			return EXP_FULL;
		return this.currentHonor - EXP_UP_LIST[currentRank];
	}

	public int getEXPCurrentRank() {

		int currentRank = getCurrentRank();
		if (currentRank == RANK_DA_JIANG)
			return EXP_FULL;
		return EXP_UP_LIST[currentRank + 1] - EXP_UP_LIST[currentRank];
	}

	public int commitCurrentStageEarnedHonors(int lifeLost, int moneyRemain) {

		int retEarnedHonor = 0;

		// Base reward from lives lost, and for 0 to 2 lives lost also from money left; lives lost
		// above 9 or below 0 leave it at 0.
		if (lifeLost >= 6 && lifeLost <= 9) {
			retEarnedHonor = 25;
		} else if (lifeLost >= 3 && lifeLost <= 5) {
			retEarnedHonor = 50;
		} else if (lifeLost >= 1 && lifeLost <= 2 && moneyRemain < 150) {
			retEarnedHonor = 100;
		} else if (lifeLost >= 1 && lifeLost <= 2 && moneyRemain < 250) {
			retEarnedHonor = 150;
		} else if (lifeLost >= 1 && lifeLost <= 2 && moneyRemain < 400) {
			retEarnedHonor = 200;
		} else if (lifeLost >= 1 && lifeLost <= 2 && moneyRemain < 500) {
			retEarnedHonor = 250;
		} else if (lifeLost >= 1 && lifeLost <= 2 && moneyRemain >= 500) {
			retEarnedHonor = 300;
		} else if (lifeLost == 0 && moneyRemain < 150) {
			retEarnedHonor = 200;
		} else if (lifeLost == 0 && moneyRemain < 250) {
			retEarnedHonor = 250;
		} else if (lifeLost == 0 && moneyRemain < 400) {
			retEarnedHonor = 300;
		} else if (lifeLost == 0 && moneyRemain < 500) {
			retEarnedHonor = 500;
		} else if (lifeLost == 0 && moneyRemain < 750) {
			retEarnedHonor = 800;
		} else if (lifeLost == 0 && moneyRemain >= 750) {
			retEarnedHonor = 1000;
		}

		// Scales the base by (stage + 1) / (rank + 1), truncates, then doubles. Base 300 at rank 3
		// on stage 2 gives 300 / 4 * 3 = 225, then 450. The rank is taken before these points are
		// added.
		retEarnedHonor = (int) ((float) retEarnedHonor / (float) (getCurrentRank() + 1) * (AppContext.m_nCurrStage + 1)) * 2;

		this.addHonor(retEarnedHonor);

		return retEarnedHonor;
	}

	private void addHonor(int newEarnedHonor) {

		this.currentHonor += newEarnedHonor;

		// Clamps at zero so a negative increaseHonor cannot leave a negative total.
		if (this.currentHonor < 0) {
			this.currentHonor = 0;
		}

		saveData();
	}

	public void increaseHonor(int count) {

		addHonor(count);
	}
}
