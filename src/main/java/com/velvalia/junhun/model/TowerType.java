/*
 * Describes one tower type. loadFromBytes reads its stats, damage rates and damage matrix from a
 * binary record through CommandHelper, then overrides the frame count, hit mode and fire frame by
 * tower id. The static tables, indexed by the TOWER_* ids, give attackable columns, tile counts, y
 * offsets and per-direction animation frame lists. getStandActionIndex and getFireActionIndex turn
 * a direction into an animation index from the frame count, so they give meaningful results only
 * after loadFromBytes has run. playSound plays a fire sound chosen by id, and both tech-tree
 * methods pass this object to TechTree.instance().getTechEffectEnforcement.
 */
package com.velvalia.junhun.model;

import com.velvalia.junhun.model.techtree.TechTree;
import com.velvalia.junhun.tool.CommandHelper;

import org.andengine.opengl.texture.region.TiledTextureRegion;

public class TowerType extends ElementType
{
	/**
	 * Tower ids; each is both the row index into the static per-tower tables below and the value
	 * compared with m_nTowerID.
	 */
	public static final int TOWER_BLOCKHOUSE = 0;
	public static final int TOWER_CANNON = 1;
	public static final int TOWER_ROCKET = 2;
	public static final int TOWER_FLAMETHROWER = 3;
	public static final int TOWER_TIN_FISH = 4;
	public static final int TOWER_MINE = 5;
	public static final int TOWER_LAND_MINE = 6;
	public static final int TOWER_RADAR = 7;
	public static final int TOWER_FOG = 8;
	public static final int TOWER_ANTI_AIR_CONNON = 9;
	public static final int TOWER_MORTAR = 10;
	public static final int TOWER_SNIPER = 11;

	/**
	 * One row per tower id, with four 0/1 flags each; a 1 marks a column the tower can attack, so
	 * the radar row is all zeros and the anti-air row allows only column 2.
	 */
	public static final int[][] TOWER_CAN_ATTACK_RACE = {
			{ 1, 1, 1, 1 }, // TOWER_BLOCKHOUSE
			{ 1, 1, 0, 1 }, // TOWER_CANNON
			{ 1, 1, 1, 1 }, // TOWER_ROCKET
			{ 1, 1, 0, 1 }, // TOWER_FLAMETHROWER
			{ 0, 0, 0, 1 }, // TOWER_TIN_FISH
			{ 0, 0, 0, 1 }, // TOWER_MINE
			{ 1, 1, 0, 1 }, // TOWER_LAND_MINE
			{ 0, 0, 0, 0 }, // TOWER_RADAR
			{ 1, 1, 1, 1 }, // TOWER_FOG
			{ 0, 0, 1, 0 }, // TOWER_ANTI_AIR_CONNON
			{ 1, 1, 0, 1 }, // TOWER_MORTAR
			{ 1, 1, 1, 1 }, // TOWER_SNIPER
			{ 1, 1, 1, 1 }
	};

	/**
	 * Read at the start of each record; it selects the frame-count, hit-mode, fire-frame and sound
	 * choices made in this class.
	 */
	public int m_nTowerID;

	/**
	 * Loaded with the same value as m_nDamageRange, so it keeps the base range while
	 * m_nDamageRange is the working value.
	 */
	public int m_nOriginalDamageRange;

	public int m_nDamageRange;

	public int m_nGradeCnt;

	/**
	 * Entries 0 to 2 come from the record; entry 3 is not read but copied from entry 1.
	 */
	public int[] m_anDamageRate = new int[4];

	public byte m_nBuildType;

	public byte m_nSpecialType;

	/**
	 * m_abMatrix and m_abOriginalMatrix are filled with equal values in separate row arrays, so
	 * changing a cell in one leaves the other as loaded.
	 */
	public int[][] m_abMatrix;

	public int[][] m_abOriginalMatrix;
	/**
	 * Set true in loadFromBytes for tower ids 0, 1, 3, 8, 9, 11 and 12; any other id keeps false.
	 */
	public boolean isHitImmediately=false;
	public int fireFrame;

	public static int IDX_DAMAGE = 0;
	public static int IDX_RANGE = 1;
	public static int IDX_SPEED = 2;
	public static int IDX_PRICE = 3;
	public static int IDX_AIM_CNT = 4;
	public static int IDX_DAMAGE_INCR = 5;
	public static int IDX_RANGE_INCR = 6;
	public static int IDX_SPEED_INCR = 7;
	public static int IDX_SLOW_RATE = 8;
	public static int IDX_SLOW_VALUE = 9;
	public static int IDX_SLOW_TIME = 10;

	public static int BUILD_IN_LAND = 0;
	public static int BUILD_IN_SEA = 1;
	public static int BUILD_IN_LAND_AND_SEA = 2;

	public static int SPECIAL_NONE = 0;
	public static int SPECIAL_SLOW = 1;
	public static int SPECIAL_DAMAGE = 2; // 持续伤害

	// /////////////for action/////////////////

	public static final int[] TOWER_TILE_COUNT = { 9, 16, 16, 23, 16, 7, 7, 8,
			6, 16, 6, 12 };

	/**
	 * One value per tower id 0 to 11, like TOWER_TILE_COUNT above; only the blockhouse uses 16,
	 * every other tower uses 8.
	 */
	public static final int[] TOWER_Y_OFFSET = { 16, 8, 8, 8, 8, 8, 8, 8, 8, 8,
			8, 8 };

	/**
	 * For each tower id, four lists of frame indices followed by the one-element list {0}; the
	 * mine, land mine, radar, fog and mortar rows repeat the same list four times.
	 */
	public static final int[][][] TOWER_DIRECTION_FRAME = {
			{ { 0, 1 }, { 2, 3 }, { 4, 5 }, { 6, 7 }, { 8 } }, // TOWER_BLOCKHOUSE
			{ { 0, 1, 2, 3 }, { 12, 13, 14, 15 }, { 4, 5, 6, 7 },
					{ 8, 9, 10, 11 }, { 0 } }, // TOWER_CANNON
			{ { 0, 1, 2, 3 }, { 8, 9, 10, 11 }, { 12, 13, 14, 15 },
					{ 4, 5, 6, 7 }, { 0 } }, // TOWER_ROCKET
			{ { 1, 2, 3, 4, 5 }, { 17, 18, 19, 20, 21, 22 },
					{ 6, 7, 8, 9, 10 }, { 11, 12, 13, 14, 15, 16 }, { 0 } }, // FLAMETHROWER
			{ { 4, 5, 6, 7 }, { 0, 1, 2, 3 }, { 8, 9, 10, 11 },
					{ 12, 13, 14, 15 }, { 0 } }, // TOWER_TIN_FISH
			{ { 0, 1, 2, 3, 4, 5, 6 }, { 0, 1, 2, 3, 4, 5, 6 },
					{ 0, 1, 2, 3, 4, 5, 6 }, { 0, 1, 2, 3, 4, 5, 6 }, { 0 } }, // TOWER_MINE
			{ { 0, 1, 2, 3, 4, 5, 6 }, { 0, 1, 2, 3, 4, 5, 6 },
					{ 0, 1, 2, 3, 4, 5, 6 }, { 0, 1, 2, 3, 4, 5, 6 }, { 0 } }, // TOWER_LAND_MINE
			{ { 0, 1, 2, 3, 4, 5, 6, 7 }, { 0, 1, 2, 3, 4, 5, 6, 7 },
					{ 0, 1, 2, 3, 4, 5, 6, 7 }, { 0, 1, 2, 3, 4, 5, 6, 7 },
					{ 0 } }, // TOWER_RADAR
			{ { 0, 1, 2, 3, 4, 5 }, { 0, 1, 2, 3, 4, 5 },
					{ 0, 1, 2, 3, 4, 5 }, { 0, 1, 2, 3, 4, 5 }, { 0 } }, // TOWER_FOG
			{ { 0, 1, 2, 3 }, { 4, 5, 6, 7 }, { 8, 9, 10, 11 },
					{ 12, 13, 14, 15 }, { 0 } }, // TOWER_ANTI_AIR_CONNON
			{ { 0, 1, 2, 3, 4, 5 }, { 0, 1, 2, 3, 4, 5 }, { 0, 1, 2, 3, 4, 5 },
					{ 0, 1, 2, 3, 4, 5 }, { 0 } }, // TOWER_MORTAR
			{ { 0, 1, 2 }, { 6, 7, 8 }, { 3, 4, 5 }, { 9, 10, 11 }, { 0 } }, // TOWER_SNIPER
	};

	public TiledTextureRegion towerTextureRegion;

	/**
	 * The result depends on m_nFrameCnt: counts 2, 3 and 6 give 1, and count 9 gives two slots per
	 * direction, so direction 2 gives 5. Any other count gives -1, and currentDir is used only for
	 * count 9.
	 */
	public int getStandActionIndex(int currentDir) {

		if (m_nFrameCnt == 2) {
			return 1;
		} else if (m_nFrameCnt == 3) {
			return 1;
		} else if (m_nFrameCnt == 6) {
			return 1;
		} else if (m_nFrameCnt == 9) {
			return currentDir * 2 + 1;
		}

		return -1;
	}

	/**
	 * Counts 2 and 3 give 1 and 2, count 6 gives currentDir + 2, and count 9 gives the slot right
	 * after the stand index, so direction 2 gives 6. Any other count gives -1.
	 */
	public int getFireActionIndex(int currentDir) {
		if (m_nFrameCnt == 2) {
			return 1;
		} else if (m_nFrameCnt == 3) {
			return 2;
		} else if (m_nFrameCnt == 6) {
			return currentDir + 2;
		} else if (m_nFrameCnt == 9) {
			return currentDir * 2 + 2;
		}

		return -1;
	}

	/**
	 * Fields are read in a fixed order that must match the record layout. nPos is taken before the
	 * size field, so the final seek lands at the record's end. The method always returns true.
	 */
	public boolean loadFromBytes(CommandHelper helper) {
		int nPos = helper.getCurrPos();
		int nSize = helper.getInt(2);

		m_nTowerID = helper.getInt(1);

		m_sElementName = helper.getTDString();
		m_sElementDes = helper.getTDString();
		m_sImageFile = helper.getTDString();

		m_nOffsetX = helper.getInt(2);
		m_nOffsetY = helper.getInt(2);

		// 帧宽度,高度
		m_nFrameWidth = helper.getInt(1);
		m_nFrameHeight = helper.getInt(1);

		// 动作数目及帧数
		m_nDirectionCnt = helper.getInt(1);
		m_nFrameCnt = helper.getInt(1);

		// The frame count read from the record is replaced for every id from 0 to 12, so for those
		// ids the action-index methods use these values; any other id keeps the value read.
		if(m_nTowerID==0){
			m_nFrameCnt=6;
		}
		if(m_nTowerID==1){
			m_nFrameCnt=9; 
		}
		if(m_nTowerID==2){
			m_nFrameCnt=9;
		}
		if(m_nTowerID==3){
			m_nFrameCnt=9;
		}
		if(m_nTowerID==4){
			m_nFrameCnt=9;
		}
		if(m_nTowerID==5){
			m_nFrameCnt=3;     
		}
		if(m_nTowerID==6){
			m_nFrameCnt=3;     
		}
		if(m_nTowerID==7){
			m_nFrameCnt=2;    
		}
		if(m_nTowerID==8){
			m_nFrameCnt=3;      
		}
		if(m_nTowerID==9){
			m_nFrameCnt=9;
		}
		if(m_nTowerID==10){
			m_nFrameCnt=9;
		}
		if(m_nTowerID==11){
			m_nFrameCnt=9;
		}
		if(m_nTowerID==12){
			m_nFrameCnt=9;
		}
		
		
		if(m_nTowerID==0){
			isHitImmediately=true;
		}
		if(m_nTowerID==1){
			isHitImmediately=true;
		}
		if(m_nTowerID==3){
			isHitImmediately=true;
		}
		if(m_nTowerID==8){
			isHitImmediately=true; 
		}
		if(m_nTowerID==9){
			isHitImmediately=true;
		}
		if(m_nTowerID==11){
			isHitImmediately=true;     
		}
		if(m_nTowerID==12){
			isHitImmediately=true;          
		}
		
		// Every tower starts at fire frame 2; only ids 3, 5, 6 and 8 change it below, to 7, 5, 5
		// and 6.
		fireFrame=2;
		if(m_nTowerID==3){
			fireFrame=7;
		}
		if(m_nTowerID==5){
			fireFrame=5;
		}
		if(m_nTowerID==6){
			fireFrame=5;
		}
		if(m_nTowerID==8){
			fireFrame=6;
		}

		m_nGradeCnt = helper.getInt(1);

		m_nOriginalDamageRange = m_nDamageRange = helper.getInt(2);

		// 系数
		m_anDamageRate[0] = helper.getInt(1);
		m_anDamageRate[1] = helper.getInt(1);
		m_anDamageRate[2] = helper.getInt(1);

		m_anDamageRate[3] = m_anDamageRate[1];
		// 跳过一个未使用的值
		helper.getInt(2);

		// 矩阵
		int nRowCnt = helper.getInt(2);
		int nColCnt = helper.getInt(2);
		// nElementSize is the width passed to getInt for each matrix cell, so cells can have a
		// different width from the header fields.
		byte nElementSize = helper.getByte();

		// A row count of zero gives empty arrays and no cell reads; a column count of zero gives
		// empty rows.
		m_abMatrix = new int[nRowCnt][];
		m_abOriginalMatrix = new int[nRowCnt][];

		for (int i = 0; i < nRowCnt; i++) {
			m_abMatrix[i] = new int[nColCnt];
			m_abOriginalMatrix[i] = new int[nColCnt];

			for (int j = 0; j < nColCnt; j++) {
				m_abMatrix[i][j] = helper.getInt(nElementSize);
				m_abOriginalMatrix[i][j] = m_abMatrix[i][j];
			}
		}

		// This value and the one after m_nSpecialType are read only to move past them.
		helper.getInt(1);
		m_nSpecialType = (byte) helper.getInt(1);
		helper.getInt(1);
		m_nBuildType = (byte) helper.getInt(1);

		// For example, a record starting at position 100 with size 60 leaves the helper at 160,
		// ready for the next record.
		helper.setCurrPos(nPos + nSize); // 跳过未识别部分

		info();

		return true;
	}

	private void info() {
	}

	/**
	 * Each check overwrites sSound, so the last test that matches decides the name passed to
	 * SoundPlayingMgr.
	 */
	public void playSound() {
		String sSound = "";
		if (m_nTowerID == TowerType.TOWER_BLOCKHOUSE) {
			sSound = "tower_fire_machine_gun.mp3";
		}
		if (m_nTowerID == TowerType.TOWER_CANNON) {
			sSound = "tower_fire_cannon.mp3";
		}
		if (m_nTowerID == TowerType.TOWER_ROCKET) {
			sSound = "tower_fire_missile.mp3";
		}
		if (m_nTowerID == TowerType.TOWER_FLAMETHROWER) {
			sSound = "tower_fire_flame.mp3";
		}
		if (m_nTowerID == TowerType.TOWER_TIN_FISH) {
			sSound = "tower_fire_fish.mp3";
		}
		if (m_nTowerID == TowerType.TOWER_MINE) {
			sSound = "tower_fire_water_mine.mp3";
		}
		if (m_nTowerID == TowerType.TOWER_LAND_MINE) {
			sSound = "tower_fire_land_mine.mp3";
		}
		if (m_nTowerID == TowerType.TOWER_FOG) {
			sSound = "tower_fire_smoke.mp3";
		}
		if (m_nTowerID == TowerType.TOWER_ANTI_AIR_CONNON) {
			sSound = "tower_fire_anti_air.mp3";
		}
		if (m_nTowerID == TowerType.TOWER_MORTAR) {
			sSound = "tower_fire_grenade.mp3";
		}
		if (m_nTowerID == TowerType.TOWER_SNIPER) {
			sSound = "tower_fire_snipe.mp3";
		}
		if (m_nTowerID == TowerType.TOWER_SNIPER) {
			sSound = "tower_fire_snipe.mp3";
		}
		SoundPlayingMgr.instance().playSound(sSound);
	}

	/**
	 * Passes -1 in place of a tower id; the overload below passes the id it is given.
	 */
	public void increaseTowerPowerByTechnicalTree() {
		TechTree.instance().getTechEffectEnforcement(this, -1);
	}

	public void increaseTowerPowerByTechnicalTree(int nTowerId) {
		TechTree.instance().getTechEffectEnforcement(this, nTowerId);
	}

}
