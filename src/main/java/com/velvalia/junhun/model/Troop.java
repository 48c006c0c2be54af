/*
 * Holds one enemy wave made of three teams. loadFromBytes reads each team's queue type, soldier
 * count, hit points, soldier id, speed, bonus, entry, exit and damage, adjusting some of them by
 * MissionMgr's difficulty, and stores running totals of the counts. getSoldierProperty then maps a
 * soldier's position in the wave to its team through those totals and returns the requested
 * TROOP_TYPE_* field. playSound picks a wave sound file by race number.
 */
package com.velvalia.junhun.model;

import com.velvalia.junhun.tool.CommandHelper;
import com.velvalia.junhun.tool.MissionMgr;

public class Troop
{
	public boolean hasBoss;
	public static final int TROOP_TYPE_QUEUE = 0;
	public static final int TROOP_TYPE_HP = 1;
	public static final int TROOP_TYPE_SOLDIER_ID = 2;
	public static final int TROOP_TYPE_BONUS = 3;
	public static final int TROOP_TYPE_DAMAGE = 4;
	public static final int TROOP_TYPE_SPEED = 5;
	public static final int TROOP_TYPE_ENTRY = 6;
	public static final int TROOP_TYPE_EXIT = 7;
	public static final int QUEUE_COLUMN = 1;
	public static final int QUEUE_TEAM = 2;
	public static final int QUEUE_STAGGER = 3;
	
	public static final int TEAM_COUNT = 3;
	public int m_nWaveIndex;
	
	public int m_nSoldierCnt;
	
	public int m_nCurSoldierCnt;
	
	/**
	 * Holds running totals, not per-team counts: counts 5, 3 and 0 are stored as 5, 8 and 8.
	 */
	public int[] m_nPerTeamSoldierCnt = new int[3];
	public int instanceCount;
	
	public int[] m_nQueueType = new int[3];
	public int[] m_nHp = new int[3];
	public int[] m_nSoldierId = new int[3];
	public int[] m_nSpeed = new int[3];
	public int[] m_nBonus = new int[3];
	public int[] m_nEntryId = new int[3];
	public int[] m_nExitId = new int[3];
	public int[] m_nDamage = new int[3];
	
	/**
	 * Stays -1 for any team whose count is zero; otherwise it holds that team's soldier id.
	 */
	public int[] m_nUseAbleSoldierId={-1,-1,-1};
	
	public void playSound(int race){
		
		String sSound = "";
		if(race==2){
			sSound = "wave_sound_plane.mp3";
		}
		if(race==1){
			sSound = "wave_sound_armor.mp3";
		}
		if(race==0){
			sSound = "wave_sound_soldier.mp3";
		}
		if(race==4){
			sSound = "wave_sound_mix.mp3";
		}
		if(race==3){
			sSound = "wave_sound_ship.mp3";
		}
		SoundPlayingMgr.instance().playSound(sSound);
		
	}
	
	public Troop(int nWaveIndex)
	{
		
		m_nWaveIndex = nWaveIndex;
	}
	
	
	public boolean loadFromBytes(CommandHelper helper)
	{
		// This leading value and the later unnamed reads are discarded; they are read only to keep
		// the position in step with the record.
		helper.getInt(2);
		m_nCurSoldierCnt = 0;
		
		for (int i = 0; i < 3; i++)
		{
			m_nQueueType[i] = helper.getByte();
			int nQueueSoldierCnt=helper.getByte();
			// Only at difficulty 2, a team of two or more soldiers gains four more; counts of 0 or
			// 1 stay unchanged.
			if(nQueueSoldierCnt>1&&MissionMgr.instance().getDifficaulty()!=1
					&&MissionMgr.instance().getDifficaulty()==2){
				nQueueSoldierCnt+=4;
			}
			m_nPerTeamSoldierCnt[i] = m_nCurSoldierCnt + nQueueSoldierCnt;
			m_nCurSoldierCnt = m_nPerTeamSoldierCnt[i];
				
			m_nHp[i] = helper.getInt();
			// Difficulty 1 adds 25% and difficulty 2 adds 40%, truncated to int, so 100 becomes
			// 125 or 140.
			if(MissionMgr.instance().getDifficaulty()==1){
				m_nHp[i] = (int)(m_nHp[i] + m_nHp[i]*0.25f);
			}else if(MissionMgr.instance().getDifficaulty()==2){
				m_nHp[i] = (int)(m_nHp[i] + m_nHp[i]*0.40f);
			}
			
			helper.getInt(2);
			helper.getInt(2);
			helper.getInt(2);
			helper.getByte();
			
			m_nSoldierId[i] = helper.getByte();
			
			m_nSpeed[i] = helper.getInt(1);
			
			if(MissionMgr.instance().getDifficaulty()==1){
				m_nSpeed[i]+=10;
			}
			
			m_nBonus[i] = helper.getInt(1);
			if(MissionMgr.instance().getDifficaulty()==2){
				// Lowers the bonus by one but not below 1: 3 becomes 2, while 1 or 0 become 1.
				m_nBonus[i]=m_nBonus[i]<=1?1:m_nBonus[i]-1;
			}
			
			m_nEntryId[i] = helper.getByte();
			m_nExitId[i] = helper.getByte();
			m_nDamage[i] = helper.getByte();
			
			if(nQueueSoldierCnt!=0){
				m_nUseAbleSoldierId[i]=m_nSoldierId[i]; 
			}
		}
		// instanceCount starts equal to the wave's total soldier count.
		m_nSoldierCnt = m_nCurSoldierCnt;
		instanceCount = m_nSoldierCnt;
		return true;
	}

	/**
	 * Finds the first team whose running total is greater than nPos. With totals 5, 8, 8, position
	 * 6 falls in team 1, and position 8 falls in none, so the method returns -1. An unknown nType
	 * also returns -1.
	 */
	public int getSoldierProperty(int nPos, int nType)
	{
		int nRet = -1;
		int i = 0;

		while (i < TEAM_COUNT)
		{
			if (nPos < m_nPerTeamSoldierCnt[i])
			{
				break;
			}
			i++;
		}

		// 超出所有队伍时返回 -1
		if (i >= TEAM_COUNT)
		{
			return nRet;
		}

		switch (nType)
		{
		case TROOP_TYPE_QUEUE:
			nRet = m_nQueueType[i];
			break;
		case TROOP_TYPE_HP:
			nRet = m_nHp[i];
			break;
		case TROOP_TYPE_SOLDIER_ID:
			nRet = m_nSoldierId[i];
			break;
		case TROOP_TYPE_BONUS:
			nRet = m_nBonus[i];
			break;
		case TROOP_TYPE_DAMAGE:
			nRet = m_nDamage[i];
			break;
		case TROOP_TYPE_SPEED:
			nRet = m_nSpeed[i];
			break;
		case TROOP_TYPE_ENTRY:
			nRet = m_nEntryId[i];
			break;
		case TROOP_TYPE_EXIT:
			nRet = m_nExitId[i];
			break;
		}

		return nRet;
	}
}
