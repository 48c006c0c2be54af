/*
 * Damage tactics read their parameters from a CommandHelper record and damage a list of enemy
 * soldiers. First, useTactics moves the tactic into its active and cool-down state. Then
 * startTactic acts by id. Outside education mode, ids 5 and 6 add to the super-weapon use count
 * and save it. Id 5 stops there, while id 6 and all other ids go on to doDamage. doDamage hits
 * either a subset of the list or the whole list, depending on lockEnemyCount.
 */
package com.velvalia.junhun.model.tactic;

import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.model.Soldier;
import com.velvalia.junhun.tool.CommandHelper;
import com.velvalia.junhun.tool.Tool;
import com.velvalia.util.debug.JTLog;

import java.util.Vector;

/**
 * 对敌方造成伤害的战术的公用类（火力轰炸、燃烧弹及其强化版本）
 * 
 * @ClassName: DamageTactic
 */
public class DamageTactic extends Tactic {

	private final String TAG = "DamageTactic";
	/**
	 * 每秒对敌人造成的伤害百分比
	 */
	private int hurtEnemyPercentPerSecond;
	/**
	 * 魔法值消耗
	 */
	private int loseMp;
	/**
	 * 杀敌率
	 */
	private int killEnemyRate;
	/**
	 * 锁定目标个数
	 */
	private int lockEnemyCount;
	/**
	 *  减速效果值
	 */
	private int slowCount;
	/**
	 *  减速时间
	 */
	private int slowTime;
	
	private int elementCount;//解析的项目
	
	public DamageTactic() {
		super();
	}
	
	public void init() {
		super.init();
		elementCount = 0;
	}
	
	@Override
	public void readTacticsData(CommandHelper help) {
		// Fields are read in a fixed order with fixed byte widths (1 or 2 per getInt), so this
		// sequence must match the record layout. The stored slow time is the value read multiplied
		// by 4.
		elementCount = 0;
		tacticId = help.getInt(1);
		tacticName =  help.getTDString();
		tacticExplain =  help.getTDString();
		tacticIconIndex =  help.getInt(1);
		durativeTime = help.getInt(2);
		coolTime = help.getInt(2);
		loseMp = help.getInt(2);
		killEnemyRate = help.getInt(1);
		hurtEnemyPercentPerSecond = help.getInt(1);
		lockEnemyCount = help.getInt(1);
		slowCount = help.getInt(1);
		slowTime = help.getInt(1)*4;
	}

	/**
	 * 战术真正起作用
	 * 传入敌方士兵构成的vector，对其中的士兵造成伤害
	 */
	@Override
	public void startTactic(Vector<Soldier> soldierVector) {
		// useTactics is evaluated before the id test. So a tactic with id 0 still goes through the
		// state change and cool-down, but applies no effect here.
		if (useTactics()&&tacticId != 0) {
			//超级火力轰炸只记录使用次数，不对士兵造成伤害
			if (tacticId == 5) {
				if (!AppContext.getIsEduMode()) {
					//更新使用超级武器的次数
					AppContext.updateSuperArmCount(tacticId);
					AppContext.saveSuperArmCount();
				}
			}else if (tacticId == 6) {
				if (!AppContext.getIsEduMode()) {
					//更新使用超级武器的次数
					AppContext.updateSuperArmCount(tacticId);
					AppContext.saveSuperArmCount();
				}
				doDamage(soldierVector);
			}
			else {
				doDamage(soldierVector);
			}
			
		}
	}
	
	/**
	 * 使得敌人达到扣血效果
	 */
	public void doDamage(Vector<Soldier> soldierVector) {
		//得到屏幕上的敌人个数
		int num = soldierVector.size();
		JTLog.w(TAG,"屏幕上的敌人个数：" + num);
		// Example: with 8 soldiers and lockEnemyCount 3, the three indices from
		// Tool.getArrayFromArrays pick the targets. With 2 soldiers and the same count, the else
		// branch hits both.
		if (num>=lockEnemyCount) {
			//随机在多个敌人中选择lockEnemyCount个造成伤害
			int[] over = Tool.getArrayFromArrays(num, lockEnemyCount);
			for (int i = 0; i < over.length; i++) {
				Soldier oneSoldier = soldierVector.elementAt(over[i]);
				damageSoldier(oneSoldier);
			}
		}else {
			//全体伤害
			for (int i = 0; i < num; i++) {
				Soldier oneSoldier = soldierVector.elementAt(i);
				damageSoldier(oneSoldier);
			}
		}
	}
	
	private void damageSoldier(Soldier soldier) {
	}
	
	/**
	 * 打印战术信息用于调试
	 */
	@Override
	public void printInfo() {
		super.printInfo();
		JTLog.w(TAG, "消耗的魔法值:" + loseMp);
		JTLog.w(TAG, "伤害敌人的几率:" + killEnemyRate);
		JTLog.w(TAG, "每一秒伤害敌人:" + hurtEnemyPercentPerSecond);
		JTLog.w(TAG, "锁定目标个数:" + lockEnemyCount);
		JTLog.w(TAG, "减速效果值:" + slowCount);
		JTLog.w(TAG, "减速时间:" + slowTime);
	}
}
