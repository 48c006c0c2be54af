/*
 * Accumulates one run's figures for Mission.commitStatusAndSetDoneOrNot to read through the
 * getters: waves passed, hit points lost, difficulty, escapes by kind, the tower grid, money,
 * tactics used, ranking and the win flag. Play code updates it through counters and setters.
 * clear() zeroes everything and must run before useTactic or getUsedTacticString, because it
 * creates the tactic buffer.
 */
package com.velvalia.junhun.model;

public class MissionData {
	// 当前军阶过关数
	private int currentWave;
	// 当前一共损了多少血（不论关）
	private int hpLost;
	// 难度
	private int difficaulty;

	private int airUnitMissingCount;
	private int armorUnitMissingCount;
	private int enemyUnitMissingCount;
	private int bossUnitMissingCount;
	
	private Tower[][] towerArray;
	
	private int moneyLeft;
	private StringBuffer usedTacticString;
	
	private int ranking;
	private boolean isWin;
	
	/**
	 * Mission adds each completed mission's honor here. clear() resets it to zero.
	 */
	private int currentStageGainedHonor;
	
	private boolean isEducation;
	
	public void addCurrentStageGainedHonor(int honor){
		currentStageGainedHonor += honor;
	}
	
	public int getCurrentStageGainedHonor(){
		return currentStageGainedHonor;
	}
	
	public void nextWave(){
		currentWave ++;
	}
	
	/**
	 * Adds one per call, so three calls give 3, which Mission compares against hpLostMax.
	 */
	public void loseHp(){
		hpLost ++;
	}

	public void setDifficaulty(int difficaulty) {
		this.difficaulty = difficaulty;
	}
	
	public void setEducation(boolean education){
		this.isEducation = education;
	}
	
	/**
	 * Every escape counts toward the total. Race 2 also counts as air and race 1 as armor, and a
	 * boss also counts as a boss, so those escapes are counted twice.
	 */
	public void enemyEscape(Soldier soldier){
		enemyUnitMissingCount ++;
		if(soldier.isBoss){
			bossUnitMissingCount ++;
		}
		int type = soldier.soldierType.m_nRace;
		// 种族 2 为空中单位，1 为装甲单位
		if(type == 2){
			airUnitMissingCount ++;
		} else if(type == 1){
			armorUnitMissingCount ++;
		}
	}

	/**
	 * Keeps the array reference itself; Mission scans it for non-null cells.
	 */
	public void setTowerArray(Tower[][] towerArray) {
		this.towerArray = towerArray;
	}
	
	/**
	 * Appends the ID's digits with no separator, so using tactics 3 then 5 gives "35".
	 */
	public void useTactic(int tacticID){
		usedTacticString.append(tacticID);
	}
	
	public void setMoneyLeft(int moneyLeft){
		this.moneyLeft = moneyLeft;
	}

	public void setRanking(int rankingOfPlayer) {
		this.ranking = rankingOfPlayer;
	}
	
	public void setWin(boolean isWin){
		this.isWin = isWin;
	}
	
	public void clear(){
		currentStageGainedHonor = 0;
		
		currentWave = 0;
		hpLost = 0;
		difficaulty = 0;
		isEducation = false;
		airUnitMissingCount = 0;
		armorUnitMissingCount = 0;
		enemyUnitMissingCount = 0;
		bossUnitMissingCount = 0;
		// A null grid is read by Mission as zero towers.
		towerArray = null;
		moneyLeft = 0;
		usedTacticString = new StringBuffer();
		ranking = 0;
		isWin = false;
	}
	
	

	public int getCurrentWave() {
		return currentWave;
	}

	public int getHpLost() {
		return hpLost;
	}

	public int getDifficaulty() {
		return difficaulty;
	}

	public boolean isEducation() {
		return isEducation;
	}

	public int getAirUnitMissingCount() {
		return airUnitMissingCount;
	}

	public int getArmorUnitMissingCount() {
		return armorUnitMissingCount;
	}

	public int getEnemyUnitMissingCount() {
		return enemyUnitMissingCount;
	}

	public int getBossUnitMissingCount() {
		return bossUnitMissingCount;
	}

	public Tower[][] getTowerArray() {
		return towerArray;
	}

	public int getMoneyLeft() {
		return moneyLeft;
	}

	public String getUsedTacticString() {
		return usedTacticString.toString();
	}

	public int getRanking() {
		return ranking;
	}

	public boolean isWin() {
		return isWin;
	}
	
	
}
