/*
 * Special tactics read their flags and amounts from a CommandHelper record and act on the soldier
 * list and the base. When useTactics allows, startTactic keeps the soldier vector and, for the
 * light tactic (id 3), reveals invisible soldiers. For first aid (id 7), it adds addHp to the base
 * at once and records a super-weapon use outside education mode. logic then adds addHpPS once per
 * second while first aid lasts. After the light effect ends, logic hides the invisible soldiers
 * again.
 */
package com.velvalia.junhun.model.tactic;

import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.model.Soldier;
import com.velvalia.junhun.tool.CommandHelper;
import com.velvalia.util.debug.JTLog;

import java.util.Vector;

/**
 * 特殊战术：反隐形、金币加倍、增加基地血量等
 * 
 * @ClassName: SpecailTactic
 */
public class SpecailTactic extends Tactic {

	private final String TAG = "SpecailTactic";

	/**
	 * 金币倍数
	 */
	private int moneyCount;
	/**
	 * 是否反隐形
	 */
	private boolean isAntiHide;
	/**
	 * 是否可以把其它的战术立即冷却结束
	 */
	private boolean isReadlyAll;
	/**
	 * 立即增加血量
	 */
	private int addHp;
	/**
	 * 每一秒增加的血量
	 */
	private int addHpPS;
	
	public int tacticsBeforeState;
	private Vector<Soldier> soldierVector;

	@Override
	public void readTacticsData(CommandHelper help) {
		tacticId = help.getInt(1);
		tacticName =  help.getTDString();
		tacticExplain =  help.getTDString();
		System.out.println(" tacticExplain = " + tacticExplain);
		tacticIconIndex =  help.getInt(1);
		durativeTime = help.getInt(2);
		coolTime = help.getInt(2);
		// A flag byte counts as true only when it equals 1; any other value reads as false.
		isAntiHide = help.getInt(1)==1;
		moneyCount = help.getInt(1);
		addHp = help.getInt(1);
		addHpPS = help.getInt(1);
		isReadlyAll = help.getInt(1)==1;
	}

	/**
	 * 反隐形：让具有隐形属性的士兵显形
	 */
	private void changeLogic(Soldier soldier) {
		if (isAntiHide && soldier.m_bInVisibleType) {
			soldier.setVisible(true);
		}
	}

	/**
	 * 战术生效时按金币倍数设置士兵的金币倍率
	 */
	public void setSoldierMoneyRate(Soldier soldier) {
		if (isTacticTakingEffect && moneyCount != 0) {
			// The multiplier is stored scaled by 100, e.g. moneyCount 2 gives m_nMoneyRate 200. A
			// multiplier of 0 leaves the soldier's rate untouched.
			soldier.m_nMoneyRate = moneyCount * 100;
		}
	}

	

	@Override
	public void startTactic(Vector<Soldier> soldierVector) {
		if (useTactics()) {
			this.soldierVector = soldierVector;
			// useTactics has already run, so this records the state after the switch: cool-down,
			// or can-use for a super weapon.
			tacticsBeforeState = tacticState;
			// 需要知道当前的怪兽列表
			if (tacticId == 3) {//判断是否是照明（反隐形）战术
				for (int i = 0; i < soldierVector.size(); i++) {
					Soldier soldier = soldierVector.elementAt(i);
					changeLogic(soldier);
				}
			}
			//判断是否是急救战术
			if (tacticId == 7) {
				if (!AppContext.getIsEduMode()) {
					AppContext.updateSuperArmCount(tacticId);
					AppContext.saveSuperArmCount();
				}
				AppContext.getGameActivityInstace().gameScene.increaseBaseHp(addHp);
			}

		}

	}

	private float addHPTimeCounter;
	@Override
	public void logic(float timePassed) {
		super.logic(timePassed);
		
		//增加血
		if (isTacticTakingEffect && tacticId == 7) {
			addHPTimeCounter += timePassed;
			// Subtracting 1 rather than zeroing keeps the remainder. Ticks of 0.6 give 0.6, then
			// 1.2 (heal, 0.2 left), 0.8, then 1.4 (heal, 0.4 left). At most one heal happens per
			// call, even when timePassed is 2 or more.
			if (addHPTimeCounter >= 1) {
				addHPTimeCounter -= 1;
				AppContext.getGameActivityInstace().gameScene.increaseBaseHp(addHpPS);
			}
		}
		// This runs on every tick of the cool-down after the effect ends. soldierVector is the one
		// stored by the last startTactic call that passed useTactics.
		if (tacticId == 3 && !isTacticTakingEffect && tacticState == 2) {
			int SOLDIER_COUNT = soldierVector.size();
			for (int i = 0; i < SOLDIER_COUNT; i++) {
				Soldier soldier = soldierVector.elementAt(i);
				// 战术效果结束后，隐形的士兵重新隐藏
				if (isAntiHide && soldier.m_bInVisibleType && soldier.isVisible()) {
					soldier.setVisible(false);
				}
			}
		}

		
	}

	/**
	 * 打印该战术的信息用于调试
	 */
	@Override
	public void printInfo() {
		super.printInfo();
		JTLog.w(TAG, "是否反隐形=" + isAntiHide);
		JTLog.w(TAG, "金钱倍数=" + moneyCount);
		JTLog.w(TAG, "立刻增加血量=" + addHp);
		JTLog.w(TAG, "每一秒增加的血量=" + addHpPS);
		JTLog.w(TAG, "是否可以把其它的战术立刻冷却结束=" + isReadlyAll);
	}

}
