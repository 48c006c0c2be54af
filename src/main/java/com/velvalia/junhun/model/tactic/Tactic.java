/*
 * All tactic types share this use, effect and cool-down cycle. useTactics allows activation only
 * when the AppContext tactics list entry is nonzero and the tactic is in the can-use state; it
 * then resets the counters and starts the effect. logic is given the elapsed time on each call. It
 * ends the effect after durativeTime and returns the tactic to the can-use state after coolTime.
 * Every state change goes through setTacticState, which keeps super-weapon tactics in the can-use
 * state instead of cool-down.
 */
package com.velvalia.junhun.model.tactic;

import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.model.Soldier;
import com.velvalia.junhun.tool.CommandHelper;
import com.velvalia.util.debug.JTLog;

import java.util.Vector;

//这个是所有的战术的基类
public abstract class Tactic {

	private final String TAG = "Tactic";
	/**
	 * 超级炸弹战术类型ID
	 */
	public static final byte SUPER_FORCE_BOMB_TACTICS_ID = 5;
	/**
	 * 增强燃烧弹类型ID
	 */
	public static final byte SUPER_BURNING_BOMB_TACTICS_ID = 6;
	/**
	 * 空军炸弹类型ID
	 */
	public static final byte AIR_FORCE_BOMB_TACTICS_ID = 0;
	/**
	 * 燃烧弹类型ID
	 */
	public static final byte BURNING_BOMB_TACTICS_ID = 1;
	/**
	 * 狙击类型ID
	 */
	public static final byte SNIPER_TACTICS_ID = 2;
	/**
	 * 照明（反隐形）类型ID
	 */
	public static final byte LIGHT_TACTICS_ID = 3;
	public static final byte WAVE_TACTICS_ID = 4;
	/**
	 * 急救类型ID
	 */
	public static final byte FIRST_AID_TACTICS_ID = 7;
	/**
	 * 广播通知类型ID
	 */
	public static final byte NOTICE_TACTICS_ID = 8;

	/**
	 * 图标大小
	 */
	private static final int ICON_WIDTH = 20;
	/**
	 * 换算时间系数
	 */
	public static final int TIME_QUOTIETY = 1000;
	/**
	 * 战术可使用状态
	 */
	public final static int TACTIC_CAN_USE_STATE = 0;
	/**
	 * 战术冷却状态
	 */
	public final static int TACTIC_COOL_DOWN_STATE = 2;
	/**
	 * 战术ID
	 */
	public int tacticId;
	/**
	 * 战术名称
	 */
	public String tacticName;
	/**
	 * 战术说明
	 */
	public String tacticExplain;
	/**
	 * 战术图标
	 */
	public int tacticIconIndex;
	/**
	 * 战术持续时间
	 */
	public int durativeTime;
	/**
	 * 战术计时器
	 */
	private float workTimeCounter = 0;

	/**
	 * 战术冷却时间
	 */
	public int coolTime;

	public float coolTimeCounter = 0;

	/**
	 * 战术状态
	 */
	public int tacticState;
	public boolean m_bIsSuperArm = false;//是否是超级武器的标志
	
	
	public Tactic() {
		super();
		tacticState = TACTIC_CAN_USE_STATE;
	}
	
	public void init() {
		workTimeCounter = 0;
		coolTimeCounter = 0;
	}
	

	/**
	 * 战术效果是否正在生效
	 */
	protected boolean isTacticTakingEffect;
	
	/**
	 * 检测战术使用情况，可用时开始生效并进入冷却状态
	 */
	public boolean useTactics() {
		boolean out = false;
		// A zero entry for this id in the AppContext tactics list makes this return false with
		// nothing changed. So does any state other than can-use.
		if(AppContext.getTacticsList()[tacticId]==0)
		{
			
		}else
		if (tacticState != 0) {
		} else {
			if (tacticState == 0) {
				// The counters restart only here, so coolTimeCounter keeps its old value after
				// cool-down ends until the next use.
				init();
				isTacticTakingEffect = true;
				setTacticState(Tactic.TACTIC_COOL_DOWN_STATE);
				out = true;
			}
		}
		return out;
	}
	
	/**
	 * 设置战术状态
	 */	
	public void setTacticState(int state) {
		//超级武器不进入冷却，保持可用状态
		if (m_bIsSuperArm && state == TACTIC_COOL_DOWN_STATE) {
			tacticState = TACTIC_CAN_USE_STATE;
		}
		else {
			tacticState = state;
		}
	}
	
	/**
	 * 查看战术状态
	 */
	public int getTacticState() {
		return tacticState;
	}

	public abstract void readTacticsData(CommandHelper help);

	public void logic(float timePassed) {
		if (durativeTime > 0) {//持续时间大于0才能动作
			if (isTacticTakingEffect) {//如果需要生效
				workTimeCounter += timePassed;
				// The comparison is strict. With durativeTime 5 and ticks of 1.0, the counter
				// reaches 5 on the fifth tick and the effect ends on the sixth.
				if (workTimeCounter > durativeTime) {//超出持续时间
					JTLog.w(TAG, "持续时间到，进入到冷却状态");
					isTacticTakingEffect = false;
					
				}
			}
		}
		if (coolTime > 0) {//有冷却时间
			if (tacticState == TACTIC_COOL_DOWN_STATE) {
				coolTimeCounter += timePassed;
				if (coolTimeCounter > coolTime) {
					setTacticState(Tactic.TACTIC_CAN_USE_STATE);
					
				}
			}
		}else if (tacticState == TACTIC_COOL_DOWN_STATE) {
			setTacticState(Tactic.TACTIC_CAN_USE_STATE);
		}
	}
	
	/**
	 * 立即结束冷却，设为可使用状态
	 */
	public void setToCanUseState() {
		// Only a tactic that is actually cooling with a positive coolTime is changed. With
		// coolTime 0, logic already clears the cool-down.
		if (coolTime > 0&&TACTIC_COOL_DOWN_STATE == tacticState) {
			setTacticState(Tactic.TACTIC_CAN_USE_STATE);
		}
		
	}

	public void printInfo()
	{
		JTLog.w(TAG, "------------------------------------------");
		JTLog.w(TAG, "战术ID:" + tacticId);
		JTLog.w(TAG, "战术Name:" + tacticName);
		JTLog.w(TAG, "战术Explain:" + tacticExplain);
		JTLog.w(TAG, "战术Icon:" + tacticIconIndex);
		JTLog.w(TAG, "战术持续时间(s):" + durativeTime);
		JTLog.w(TAG, "冷却时间:" + coolTime);
	}
	
	/**
	 * 开启一个战术，基类全部统一调用，自己的战术自己实现
	 */
	public abstract void startTactic(Vector<Soldier> m_alSoldierArray);
	
	public static boolean isSuperArmTactic(int id)
	{
		// Ids 5, 6 and 7 (the two super bombs and first aid) count as super weapons.
		return (id == SUPER_FORCE_BOMB_TACTICS_ID || id == SUPER_BURNING_BOMB_TACTICS_ID || id == FIRST_AID_TACTICS_ID);
	}
}
