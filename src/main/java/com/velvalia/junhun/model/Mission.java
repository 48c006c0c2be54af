/*
 * Holds one mission's goal conditions, parsed by initStatus from "@"-separated text, and judges a
 * run against them. commitStatusAndSetDoneOrNot reads a MissionData snapshot and moves state from
 * STATE_ING to STATE_FAIL or STATE_SUCCEED. Once state is settled, later calls do nothing.
 * Conditions left at CONSTITUTION_DISABLED are skipped. On success it saves a completion flag
 * under a key built from the current stage and missionIndex, so setMissionIndex should be called
 * before committing, and it grants honor and tech points.
 */
package com.velvalia.junhun.model;

import android.util.Log;

import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.model.techtree.TechTree;
import com.velvalia.junhun.tool.DataMgr;
import com.velvalia.junhun.tool.HonorMgr;
import com.velvalia.util.debug.JTLog;

public class Mission {
	public final static int STATE_ING = 0;
	public final static int STATE_SUCCEED = 1;
	public final static int STATE_FAIL = 2;
	
	/**
	 * Positions of each field in the "@"-separated status text. STATUS_INDEX_COUNT must equal the
	 * number of these positions.
	 */
	private final static int STATUS_DESC = 0;
	private final static int STATUS_TITLE = 1;
	private final static int STATUS_DIFFICAULTY = 2;
	private final static int STATUS_WAVE = 3;
	private final static int STATUS_HP_LOST = 4;
	private final static int STATUS_REWARD_HONORS = 5;
	private final static int STATUS_REWARD_TECH_POINTS = 6;
	private final static int STATUS_WHETHER_EDUCATION = 7;
	private final static int STATUS_BUILD_TOWER_COUNT_LARGER_THAN = 8;
	private final static int STATUS_AIR_UNIT_MISSING_COUNT = 9;
	private final static int STATUS_ARMOR_UNIT_MISSING_COUNT = 10;
	private final static int STATUS_ENEMY_UNIT_MISSING_COUNT = 11;
	private final static int STATUS_NEED_UPGRADE_TOWER_ID = 12;
	private final static int STATUS_NEED_UPGRADE_LEVEL = 13;
	private final static int STATUS_NEED_BUILD_TOWER_ID = 14;
	private final static int STATUS_NEED_BUILD_COUNT = 15;
	private final static int STATUS_BUILD_TOWER_COUNT_LESS_THAN = 16;
	private final static int STATUS_BOSS_UNIT_MISSING_COUNT = 17;
	private final static int STATUS_MONEY_LEFT = 18;
	private final static int STATUS_TACTIC_USE = 19;
	private final static int STATUS_RANKING = 20;
	
	public final static int DIFFICAULTY_EASY = 0;
	public final static int DIFFICAULTY_NORMAL = 1;
	public final static int DIFFICAULTY_HARD = 2;
	
	private final static int STATUS_INDEX_COUNT = 21;
	
	/**
	 * A condition field holding -1 is not checked by commitStatusAndSetDoneOrNot.
	 */
	public static int CONSTITUTION_DISABLED = -1;
	
	private int missionIndex = 0;
	private String desc; //任务描述
	private String title;//标题
	private int hpLostMax = CONSTITUTION_DISABLED; //最大损失血量
	private int wave= CONSTITUTION_DISABLED ; //指定波数过关
	private int needDifficaulty = DIFFICAULTY_EASY; //需要达到的难度
	private int rewardHonors = 0; //奖励的荣誉点数
	private int rewardTechPoints = 0; //奖励的贡献点
	private boolean isEducation = false; //是否使用了教学
	private int buildTowerCountLargerThan = CONSTITUTION_DISABLED; //至少建多少个塔
	private int airUnitMissingCount = CONSTITUTION_DISABLED; //最多有多少个空中兵逃脱
	private int armorUnitMissingCount = CONSTITUTION_DISABLED; //最多有多少个装甲兵逃脱
	private int enemyUnitMissingCount = CONSTITUTION_DISABLED; //最多有多少个敌人逃脱
	private int needUpgradeTowerID = CONSTITUTION_DISABLED; //需要升级ID为多少的塔
	private int needUpgradeLevel = CONSTITUTION_DISABLED; //需要升级到那一级
	private int needBuildTowerID = CONSTITUTION_DISABLED; //需要建多少个ID为多少的塔
	private int needBuildCount = CONSTITUTION_DISABLED;
	private int buildTowerCountLessThan = CONSTITUTION_DISABLED; //最多建多少个塔
	private int bossUnitMissingCount = CONSTITUTION_DISABLED; //最多有多少个BOSS兵逃脱
	private int moneyLeft = CONSTITUTION_DISABLED; //剩余金钱多少
	private int tacticUse = CONSTITUTION_DISABLED; //必须使用多少号魔法
	private int ranking = CONSTITUTION_DISABLED; //只能通过多少人的关
	
	private boolean isDone = false;
	private boolean isGetReward = false;
	/**
	 * Starts at STATE_ING. Only commitStatusAndSetDoneOrNot and setState change it.
	 */
	private int state = STATE_ING;
	
	/**
	 * Returns true only when the text splits into exactly 21 fields and every numeric field
	 * parses. After a parse error, the fields assigned before it keep their new values.
	 * String.split drops trailing empty fields, so an empty last field makes the count fall short
	 * and the method fails.
	 */
	@SuppressWarnings("unused")
	public boolean initStatus(String status){
		boolean isSuccess = true;
		String[] statusArray = status.split("@");

		// 判断状态的有效性
		if (statusArray != null
				&& statusArray.length == STATUS_INDEX_COUNT) {
			try{
				desc = statusArray[STATUS_DESC];
				title = statusArray[STATUS_TITLE];
				
				// Any text containing neither keyword, including an empty field, maps to
				// DIFFICAULTY_HARD.
				if(statusArray[STATUS_DIFFICAULTY].contains("简单")){
					needDifficaulty = DIFFICAULTY_EASY;
					
				} else if(statusArray[STATUS_DIFFICAULTY].contains("中等")){
					needDifficaulty = DIFFICAULTY_NORMAL;
					
				} else{
					needDifficaulty = DIFFICAULTY_HARD;
				};
				
				// Each of these fields must be a plain integer, and "-1" disables that condition;
				// a blank field throws and makes initStatus return false.
				wave = Integer.parseInt(statusArray[STATUS_WAVE]);
				hpLostMax = Integer.parseInt(statusArray[STATUS_HP_LOST]);
				rewardHonors = Integer.parseInt(statusArray[STATUS_REWARD_HONORS]);
				rewardTechPoints = Integer.parseInt(statusArray[STATUS_REWARD_TECH_POINTS]);
				// Needs an exact match; any other text means the mission requires that teaching
				// was not used.
				isEducation = statusArray[STATUS_WHETHER_EDUCATION].equals("教学");
				buildTowerCountLargerThan = Integer.parseInt(statusArray[STATUS_BUILD_TOWER_COUNT_LARGER_THAN]);
				airUnitMissingCount = Integer.parseInt(statusArray[STATUS_AIR_UNIT_MISSING_COUNT]);
				armorUnitMissingCount = Integer.parseInt(statusArray[STATUS_ARMOR_UNIT_MISSING_COUNT]);
				enemyUnitMissingCount = Integer.parseInt(statusArray[STATUS_ENEMY_UNIT_MISSING_COUNT]);
				needUpgradeTowerID = Integer.parseInt(statusArray[STATUS_NEED_UPGRADE_TOWER_ID]);
				needUpgradeLevel = Integer.parseInt(statusArray[STATUS_NEED_UPGRADE_LEVEL]);
				needBuildTowerID = Integer.parseInt(statusArray[STATUS_NEED_BUILD_TOWER_ID]);
				needBuildCount = Integer.parseInt(statusArray[STATUS_NEED_BUILD_COUNT]);
				buildTowerCountLessThan = Integer.parseInt(statusArray[STATUS_BUILD_TOWER_COUNT_LESS_THAN]);
				bossUnitMissingCount = Integer.parseInt(statusArray[STATUS_BOSS_UNIT_MISSING_COUNT]);
				moneyLeft = Integer.parseInt(statusArray[STATUS_MONEY_LEFT]);
				tacticUse = Integer.parseInt(statusArray[STATUS_TACTIC_USE]);
				ranking = Integer.parseInt(statusArray[STATUS_RANKING]);
				
				StringBuffer sb = new StringBuffer();
				// Only a subset of the parsed fields goes into this log line.
				sb.append("描述: " + desc + " ; 标题: " + title + " ; 所需难度: " + needDifficaulty +  " ; 指定波数: " + wave + " ; 损血限制: " + hpLostMax + " ; 奖励荣誉: " + rewardHonors +" ; 奖励科技点: " + rewardTechPoints + " ; 需要升级的塔ID " + needUpgradeTowerID +" 升到多少级 " + needUpgradeLevel);
				JTLog.e("Mission", "Mission status: " + sb.toString());
			} catch(Exception e){
				isSuccess = false;
				Log.e("Mission", "Mission status unavailable." );
			}
		} else {
			isSuccess = false;
			Log.e("Mission", "Mission status unavailable." );
		}
		return isSuccess;
	}
	
	/**
	 * Unpacks every tracked value from missionData. That object must have been cleared at least
	 * once so its tactic buffer exists.
	 */
	public void commitStatusAndSetDoneOrNot(MissionData missionData){
		commitStatusAndSetDoneOrNot(missionData.getCurrentWave(),
				missionData.getHpLost(), missionData.getDifficaulty(),
				missionData.isEducation(), missionData.getAirUnitMissingCount(),
				missionData.getArmorUnitMissingCount(), missionData
						.getEnemyUnitMissingCount(), missionData
						.getBossUnitMissingCount(), missionData.getTowerArray(),
				missionData.getMoneyLeft(), missionData.getUsedTacticString(),
				missionData.getRanking(), missionData.isWin());
	}
	
	/**
	 * Hard limits are checked first and set STATE_FAIL for good. Later goals that are not yet met
	 * just return and leave STATE_ING, so a later commit can still pass them.
	 */
	@SuppressWarnings("unused")
	private void commitStatusAndSetDoneOrNot(int currentWave, int hpLost, int difficaulty, 
			boolean education, int airUnitMissingCount, int armorUnitMissingCount, int enemyUnitMissingCount, 
			int bossUnitMissingCount, Tower[][] towerArray, int moneyLeft, String tacticUsed, int ranking,
			boolean isWin){
		// Stops a settled mission from being judged again or rewarding twice.
		if(this.state != STATE_ING){
			return;
		}
		
		//先判断条件是否不符合要求
		if(this.ranking != CONSTITUTION_DISABLED && ranking < this.ranking){
			state = STATE_FAIL;
			return;
		}else if(isEducation ^ education){
			state = STATE_FAIL;
			return;
		} else if(difficaulty < needDifficaulty){
			state = STATE_FAIL;
			return;
			
		} else if(hpLostMax != CONSTITUTION_DISABLED && hpLost > hpLostMax){
			state = STATE_FAIL;
			return;	
		} else if(this.airUnitMissingCount != CONSTITUTION_DISABLED && airUnitMissingCount > this.airUnitMissingCount){
			state = STATE_FAIL;
			return;
		} else if(this.armorUnitMissingCount != CONSTITUTION_DISABLED && armorUnitMissingCount > this.armorUnitMissingCount){
			state = STATE_FAIL;
			return;
		} else if(this.enemyUnitMissingCount != CONSTITUTION_DISABLED && enemyUnitMissingCount > this.enemyUnitMissingCount){
			state = STATE_FAIL;
			return;
		} else if(this.bossUnitMissingCount != CONSTITUTION_DISABLED && bossUnitMissingCount > this.bossUnitMissingCount){
			state = STATE_FAIL;
			return;
		}
		
		// tempTower ends on the last matching tower. The first match below the required level
		// clears it and leaves the whole block. So at least one tower with that ID must exist, and
		// each match scanned up to that point must be high enough.
		if(this.needUpgradeTowerID != CONSTITUTION_DISABLED){
			Tower tempTower = null;
			if(towerArray != null){
				handleTower:{
					for(int i = 0; i < towerArray.length; i++){
						for(int j = 0; j < towerArray[i].length; j++){
							if(towerArray[i][j] != null 
									&& towerArray[i][j].towerType.m_nTowerID == this.needUpgradeTowerID){
								tempTower = towerArray[i][j];
								
								//找到升级的塔后，比较升级级别与要求是否符合
								if(tempTower.m_nCurrLevel < this.needUpgradeLevel - 1){
									tempTower = null;
									break handleTower;
								}
							}
						}
					}
				}
			}
			
			if(tempTower == null){
				return;
			}
		}
		
		// Counts towers of that ID. With needBuildCount 2 and only one such tower, the mission
		// stays in progress.
		if(this.needBuildTowerID != CONSTITUTION_DISABLED){
			int unitTowerCount = 0;
			if(towerArray != null){
				for(int i = 0; i < towerArray.length; i++){
					for(int j = 0; j < towerArray[i].length; j++){
						if(towerArray[i][j] != null 
								&& towerArray[i][j].towerType.m_nTowerID == this.needBuildTowerID)
						{
								unitTowerCount++;
						}
					}
				}
			}
			// A null grid counts as zero towers, so any positive needBuildCount keeps the mission
			// waiting.
			if(unitTowerCount < this.needBuildCount)
			{
				return;
			}
		}
		
		// Inclusive cap: with a limit of 5, five towers pass and six keep the mission waiting.
		if(this.buildTowerCountLessThan != CONSTITUTION_DISABLED){
			int towerCount = 0;
			if(towerArray != null){
				for(int i = 0; i < towerArray.length; i++){
					for(int j = 0; j < towerArray[i].length; j++){
						if(towerArray[i][j] != null){
							towerCount ++;
						}
					}
				}
			}
			
			if(towerCount > this.buildTowerCountLessThan){
				return;
			}
		}
		
		// Inclusive floor: with 4 required, three towers keep the mission waiting.
		if(this.buildTowerCountLargerThan != CONSTITUTION_DISABLED){
			int towerCount = 0;
			if(towerArray != null){
				for(int i = 0; i < towerArray.length; i++){
					for(int j = 0; j < towerArray[i].length; j++){
						if(towerArray[i][j] != null){
							towerCount ++;
						}
					}
				}
			}
			
			if(towerCount < this.buildTowerCountLargerThan){
				return;
			}
		}
		
		// The remaining money must be at least the target, e.g. 200 left against 150 passes.
		if(this.moneyLeft != CONSTITUTION_DISABLED && moneyLeft < this.moneyLeft){
			return;
		}
		
		// Looks for the tactic ID's decimal digits anywhere in the used-tactic string.
		if(this.tacticUse != CONSTITUTION_DISABLED && !tacticUsed.contains("" + this.tacticUse)){
			return;
		}
		
		// With wave 5, currentWave 3 keeps waiting, 4 continues to the success check, and 5 or
		// more fails below.
		if(this.wave != CONSTITUTION_DISABLED && currentWave < this.wave - 1){
			return;
		}
		
		//超过指定波数则任务失败
		if(this.wave != CONSTITUTION_DISABLED && currentWave > this.wave - 1){
			state = STATE_FAIL;
			return;
		}
		
		// With no wave target, a win succeeds. With a wave target, success needs isWin false at
		// currentWave exactly wave - 1.
		if((this.wave == CONSTITUTION_DISABLED && isWin)
				|| (this.wave != CONSTITUTION_DISABLED && !isWin)){
			// State is set before granting rewards, so a repeated call returns at the top instead
			// of rewarding again.
			state = STATE_SUCCEED;
			JTLog.e("Mission", "【" + this.title + "】任务完成！");
			saveData();
			// The honor reward goes both to the current stage's tally and to the global total;
			// tech points go to the tech tree.
			AppContext.getGameActivityInstace().gameScene.getMissionData().addCurrentStageGainedHonor(rewardHonors);
			HonorMgr.instance().increaseHonor(rewardHonors);
			TechTree.instance().changeSP(rewardTechPoints);
		}
	}
	
	public void setMissionIndex(int index){
		this.missionIndex = index;
	}
	
	/**
	 * Stage 3 with mission index 2 gives the key "JunHun_Android_Data_Mission_3_2" with value "1".
	 */
	private void saveData(){
		DataMgr.instance().saveData("JunHun_Android_Data_Mission_"
				+ AppContext.m_nCurrStage+"_"+missionIndex,
				"1");
	}

	public void setState(int state){
		this.state = state;
	}
	
	/**
	 * Reads state alone, so it is true only after a successful commit or setState(STATE_SUCCEED).
	 */
	public boolean isDone(){
		return state == STATE_SUCCEED;
	}
	
	public Mission(){
		
	}
	
	public int getState(){
		return state;
	}
	
	// 获取任务标题
	public String getTitle() {
		return title;
	}

	// 获取完成任务最小需要的单次难度
	public int getNeedDifficaulty() {
		return needDifficaulty;
	}

	// 获取完成任务奖励的荣誉点数
	public int getRewardHonors() {
		return rewardHonors;
	}

	// 获取任务完成后玩家应当能够获得的科技点数
	public int getRewardTechPoints() {
		return rewardTechPoints;
	}
	
	/**
	 * Returns null when needDifficaulty holds any value other than the three constants.
	 */
	public String getNeedDifficaultyString() {
		String difficluty = null;
		if (needDifficaulty == DIFFICAULTY_EASY) {
			difficluty = "简单难度";
		} else if(needDifficaulty == DIFFICAULTY_NORMAL){
			difficluty = "中等难度";
		} else	if(needDifficaulty == DIFFICAULTY_HARD){
			difficluty = "困难难度";
		}
		return difficluty;
	}

	// 要求达到的波数（通关的话要大关打完）
	public int getWave() {
		return wave;
	}
	
	// 损血上限（从开局到通关本关，累积损了多少血）（若上限是0血，则要求死亡个数为0）
	public int getHpLost() {
		return hpLostMax;
	}
	
	public String getDesc(){
		return desc;
	}

	public boolean isGetReward() {
		return isGetReward;
	}

	public void setGetReward(boolean isGetReward) {
		this.isGetReward = isGetReward;
	}
	
}
