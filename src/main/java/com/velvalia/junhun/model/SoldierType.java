/*
 * Holds the fixed description of one soldier kind: appearance, race, resistances, healing ability
 * and unit class flags, plus shared frame tables for animation. loadFromBytes fills an instance
 * from a CommandHelper by reading fields strictly in sequence, including several fields inherited
 * from ElementType. The order of its calls therefore fixes the byte layout it consumes. The two
 * static arrays run in parallel, one row per soldier kind.
 */
package com.velvalia.junhun.model;

import com.velvalia.junhun.tool.CommandHelper;

import org.andengine.opengl.texture.region.TiledTextureRegion;

public class SoldierType extends ElementType{
	
	/**
	 * Race codes that are compared against a soldier's m_nUnitRace, for example by the neutral
	 * buildings; loadFromBytes stores one of them in m_nRace.
	 */
	public final static int RACE_FOOTMAN   = 0;	//步兵
	public final static int RACE_ARMOR     = 1;//坦克
	public final static int RACE_AIRFORCE  = 2;//空军
	public final static int RACE_NAVY      = 3;//海军
	public final static int RACE_MIX       = 4;//杂兵

	public final static int DISPLAY_UNDER_FG = 1;//水里
	public final static int DISPLAY_ABOVE_FG = 2;//陆地
	public final static int DISPLAY_ABOVE_HOLE = 3;//万能
	
	/**
	 * loadFromBytes leaves these and the texture region untouched.
	 */
	public int realWidth;
	public int realHeight;
	
	public TiledTextureRegion soldierTextureRegion;
	
	public int m_nSoldierResId;

	public boolean m_bIsStealth;							//是否可以隐形
	public boolean m_bAntiSlowing;							//是否抗变慢

	public  float m_nCD;										//CD
	public boolean m_bIsTrooper;							//是否人类
	public boolean m_bIsVehicle;							//是否坦克
	public boolean m_bIsNavy;								//是否海军
	public boolean m_bIsAirForce; 							//是否空军
	
	/**
	 * One row per resisted special attack, each holding two bytes read as a pair by loadFromBytes.
	 * The row count comes from the stream and may be zero, giving an empty array.
	 */
	public int[][] m_anSpecialResistibility;			//对特殊攻击的抗性

	public int m_nOffsetX_Road;
	public int m_nOffsetY_Road;

	public int m_nRace;										//兵种
	public int m_nHealthCount;								//体力
	
	private  int m_nSoldierID;
	
	public boolean m_bIsDoctor; 					//是否为医务兵
	public boolean m_bIsHealSelf;					//是否恢复自身
	public int  m_nHealthTriggerSingle;	//恢复阈值
	public int m_nAddHealthSingle;			//增加生命百分比
	public boolean m_bIsHealAll;					//是否给坦克空军补体力

	public int m_nHealthTriggerMultiple;	//恢复阈值
	public int m_nAddHealthMultiple;		//增加生命百分比
	public int m_nHealthRange;				//医疗范围

/**
 * Entry i equals the total number of frames listed across the four directions of row i in
 * SOLDIER_DIRECTION_FRAME. For example, index 16 holds 4, with one frame per direction. Both
 * tables have 26 entries and must be edited together.
 */
public static final int[] SOLDIER_TILE_COUNT={24,24,12,12,12,8,12,24,8,8,8,8,8,8,8,8,4,8,8,8,8,12,12,12,12,12};

// 每种兵的四个方向各自使用的动画帧下标
public static final int[][][] SOLDIER_DIRECTION_FRAME={
	new int[][]{new int[]{0,1,2,3,4,5},new int[]{6,7,8,9,10,11},new int[]{12,13,14,15,16,17},new int[]{18,19,20,21,22,23}},
	new int[][]{new int[]{0,1,2,3,4,5},new int[]{6,7,8,9,10,11},new int[]{12,13,14,15,16,17},new int[]{18,19,20,21,22,23}},
	new int[][]{new int[]{3,4,5},new int[]{9,10,11},new int[]{0,1,2},new int[]{6,7,8}},  		
	new int[][]{new int[]{3,4,5},new int[]{6,7,8},new int[]{0,1,2},new int[]{9,10,11}}, 			
	new int[][]{new int[]{3,4,5},new int[]{9,10,11},new int[]{0,1,2},new int[]{6,7,8}},                    
	new int[][]{new int[]{2,3},new int[]{4,5},new int[]{0,1},new int[]{6,7}},                               	
	new int[][]{new int[]{3,4,5},new int[]{9,10,11},new int[]{0,1,2},new int[]{6,7,8}},                    
	new int[][]{new int[]{0,1,2,3,4,5},new int[]{6,7,8,9,10,11},new int[]{12,13,14,15,16,17},new int[]{18,19,20,21,22,23}},  
	new int[][]{new int[]{2,3},new int[]{6,7},new int[]{0,1},new int[]{4,5}},   				
	new int[][]{new int[]{0,1},new int[]{6,7},new int[]{2,3},new int[]{4,5}},            		
	new int[][]{new int[]{0,1},new int[]{4,5},new int[]{2,3},new int[]{6,7}},   				
	new int[][]{new int[]{2,3},new int[]{4,5},new int[]{0,1},new int[]{6,7}},      			    
	new int[][]{new int[]{0,1},new int[]{4,5},new int[]{2,3},new int[]{6,7}},  					
	new int[][]{new int[]{0,1},new int[]{4,5},new int[]{2,3},new int[]{6,7}},						
	new int[][]{new int[]{0,1},new int[]{4,5},new int[]{2,3},new int[]{6,7}}, 					
	new int[][]{new int[]{0,1},new int[]{4,5},new int[]{2,3},new int[]{6,7}}, 						
	new int[][]{new int[]{0},new int[]{2},new int[]{1},new int[]{3}},  
	new int[][]{new int[]{0,1},new int[]{4,5},new int[]{2,3},new int[]{6,7}},			    
	new int[][]{new int[]{0,1},new int[]{4,5},new int[]{2,3},new int[]{6,7}},            
	new int[][]{new int[]{2,3},new int[]{6,7},new int[]{0,1},new int[]{4,5}},                  	    
	new int[][]{new int[]{0,1},new int[]{4,5},new int[]{2,3},new int[]{6,7}},					    
	new int[][]{new int[]{0,1,2},new int[]{6,7,8},new int[]{3,4,5},new int[]{9,10,11}},
	new int[][]{new int[]{0,1,2},new int[]{6,7,8},new int[]{3,4,5},new int[]{9,10,11}},
	new int[][]{new int[]{0,1,2},new int[]{6,7,8},new int[]{3,4,5},new int[]{9,10,11}},
	new int[][]{new int[]{0,1,2},new int[]{6,7,8},new int[]{3,4,5},new int[]{9,10,11}},
	new int[][]{new int[]{0,1,2},new int[]{9,10,11},new int[]{3,4,5},new int[]{6,7,8}}
	};

	


	/**
	 * Every call advances the reader, so the sequence must match the stored record field for
	 * field. Reading one field too many or too few shifts every field that follows. Returns true
	 * unconditionally.
	 */
	public boolean loadFromBytes(CommandHelper commandHelper)
	{
		 // Size values are read only to move past them; their contents are not checked.
		 commandHelper.getInt(2);									// 数据大小
		 m_nSoldierID				=commandHelper.getByte();
		 m_sElementName			=commandHelper.getTDString();
		 m_sElementDes			=commandHelper.getTDString();
		 m_sImageFile				=commandHelper.getTDString();
		 m_nSoldierResId			=commandHelper.getInt(2);	//资源编号
		 m_nOffsetX					=commandHelper.getInt(2);			//动画偏移
		 m_nOffsetY					=commandHelper.getInt(2);
		 m_nFrameWidth				=commandHelper.getByte();
		 m_nFrameHeight 			=commandHelper.getByte();
		 m_nDirectionCnt 		=commandHelper.getByte();
		 m_nFrameCnt				=commandHelper.getByte();		//动画帧数
		 m_nRace						=commandHelper.getByte();	//兵种选择
		 // These flags, and those below, are true only when the value is exactly 1; any other
		 // value, including 2, gives false.
		 m_bIsStealth					=(commandHelper.getByte()==1);		//是否可以隐形
		 m_bAntiSlowing 			=(commandHelper.getByte()==1);		//是否抗变慢

		 commandHelper.getInt(2);											// 数据大小
		 int nSpecialResistibilityCnt		=commandHelper.getInt(2);			// 特殊攻击抗性类型数量
		 
		 // These skipped reads still consume bytes and cannot be dropped without changing the
		 // layout.
		 commandHelper.getInt(2);											// 攻击延时的数据大小
		 commandHelper.getByte();											// 攻击的小图片数量

		 // The pair count is read before the size and image-count values are skipped, yet the
		 // pairs themselves come only after those values in the stream.
		 m_anSpecialResistibility=new int[nSpecialResistibilityCnt][];
		 for( int i=0;i<nSpecialResistibilityCnt;i++ )
		 {
			 m_anSpecialResistibility[i]=new int[2];
			 m_anSpecialResistibility[i][0]=commandHelper.getByte();
			 m_anSpecialResistibility[i][1]=commandHelper.getByte();
		 }

	 
		 m_nOffsetX_Road=commandHelper.getByte();
		 m_nOffsetY_Road=commandHelper.getByte();

		 m_bIsDoctor=(commandHelper.getInt(1)==1);
		 m_bIsHealSelf=(commandHelper.getInt(1)==1);
		 m_nHealthTriggerSingle=commandHelper.getInt(1);
		 m_nAddHealthSingle=commandHelper.getInt(1);
		 m_bIsHealAll=(commandHelper.getInt(1)==1);
		 m_nHealthTriggerMultiple=commandHelper.getInt(1);
		 m_nAddHealthMultiple=commandHelper.getInt(1);
		 m_nHealthRange=commandHelper.getInt(1);
		 // The CD is stored in tenths of a second: a raw value of 15 becomes 1.5f. The float cast
		 // before dividing keeps the fraction.
		 m_nCD=(float)commandHelper.getInt(1)/10;
		 m_bIsTrooper=(commandHelper.getInt(1)==1);
		 m_bIsVehicle=(commandHelper.getInt(1)==1);
		 m_bIsNavy=(commandHelper.getInt(1)==1);
		 m_bIsAirForce=(commandHelper.getInt(1)==1);
		 m_nHealthCount=commandHelper.getInt(1);
		return true;
	}
	
	/**
	 * Static counter shared by all instances; nothing in this class changes it.
	 */
	public static int nSoldierCnt=0;
			
}
