/*
 * Tracks which stories have already been shown, as strings of '0' for not shown and '1' for shown.
 * There is one flag per battlefield, one character per stage for each battlefield, and one flag
 * for the splash story. Each check method is one-shot: it reads the flag, sets it to '1', writes
 * every flag through saveData and returns whether the flag was '0'. The first call therefore
 * returns true and later calls return false. loadData replaces the defaults with stored values.
 */
package com.velvalia.junhun.tool;

import android.text.TextUtils;

public class StoryOfBattleFieldAndCombatMgr
{
	/** 欧洲战场 */
	public static final int BATTLE_FIELD_EUROPE = 0;
	/** 非洲战场 */
	public static final int BATTLE_FIELD_AFRICA = 1;

	/** 战场剧情数据，保存每个剧情是否已经弹出过 */
	/*
	 * 其中第一个元素代表“欧洲”的战场剧情，第二个元素代表“非洲”的战场剧情 ‘0’代表还没展示过，‘1’代表已经展示过了
	 */
	private String[] battleFieldStory =
	{ "0", "0" };
	/** 关卡剧情数据，保存 ”欧洲”关卡的剧情 数据 */
	private String combatStoryOfEurope = "000000000";
	/** 关卡剧情数据，保存 ”非洲”关卡的剧情 数据 */
	private String combatStoryOfAfrica = "000000000";
	/** 开机剧情 */
	private String splashStory = "0";

	private static StoryOfBattleFieldAndCombatMgr instance = new StoryOfBattleFieldAndCombatMgr();

	public static StoryOfBattleFieldAndCombatMgr instance()
	{
		return instance;
	}

	private StoryOfBattleFieldAndCombatMgr()
	{

	}

	/**
	 * 描述：检查是否该展示登录剧情
	 * 
	 * @return true - 该展示
	 */
	public boolean checkShouldShowSplashStory()
	{
		// Returns true only while the stored flag is still "0". A non-numeric value makes parseInt
		// throw before anything is changed.
		int ret = Integer.parseInt(splashStory);
		splashStory = "1";
		saveData();
		return ret == 0;
	}

	/**
	 * 描述：检查当前的战场剧情是否需要展示
	 * 
	 * @param battleFieldStoryType
	 *            需要查询的剧情的类型
	 * @return true - 需要展示剧情
	 */
	public boolean checkShouldShowBattleFieldStory(int battleFieldStoryType)
	{
		// battleFieldStoryType must be BATTLE_FIELD_EUROPE or BATTLE_FIELD_AFRICA, since it
		// indexes the two-element array.
		int ret = Integer.parseInt(battleFieldStory[battleFieldStoryType]);
		battleFieldStory[battleFieldStoryType] = "1";
		saveData();
		return ret == 0;
	}

	/**
	 * 描述：检查制定关卡剧情是否需要展示
	 * 
	 * @param stageIndex
	 *            - 关卡号 从 0 - 17
	 * @return true - 需要展示剧情
	 */
	public boolean checkShouldShowCombatStory(int stageIndex)
	{
		// Stages below 9 index combatStoryOfEurope directly, and the rest use stageIndex - 9 into
		// combatStoryOfAfrica. For example, stage 11 reads and sets Africa character 2. The string
		// is rebuilt with only that one character replaced by '1'.
		String ret = "";
		// 判断是属于哪个战场的剧情

		if (stageIndex < 9)
		{
			// 欧洲战场
			ret = combatStoryOfEurope.charAt(stageIndex) + "";
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < combatStoryOfEurope.length(); i++)
			{
				if (i != stageIndex)
				{
					sb.append(combatStoryOfEurope.charAt(i));
				}
				else
				{
					sb.append("1");
				}
			}
			combatStoryOfEurope = sb.toString();
			saveData();
			return Integer.parseInt(ret) == 0;
		}
		else
		{
			// 非洲战场
			ret = combatStoryOfAfrica.charAt(stageIndex - 9) + "";
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < combatStoryOfAfrica.length(); i++)
			{
				if (i != stageIndex - 9)
				{
					sb.append(combatStoryOfAfrica.charAt(i));
				}
				else
				{
					sb.append("1");
				}
			}
			combatStoryOfAfrica = sb.toString();
			saveData();
			return Integer.parseInt(ret) == 0;
		}
	}

	/**
	 * 保存数据
	 */
	public void saveData()
	{
		// All five flags are written on every save, whichever one changed.
		DataMgr.instance().saveData("JunHun_Android_Data_BattleField_Story_Europe", battleFieldStory[BATTLE_FIELD_EUROPE]);
		DataMgr.instance().saveData("JunHun_Android_Data_BattleField_Story_Africa", battleFieldStory[BATTLE_FIELD_AFRICA]);
		DataMgr.instance().saveData("JunHun_Android_Data_Combat_Story_Europe", combatStoryOfEurope);
		DataMgr.instance().saveData("JunHun_Android_Data_Combat_Story_Africa", combatStoryOfAfrica);
		DataMgr.instance().saveData("JunHun_Android_Data_Combat_Splash_Story", splashStory);
	}

	/**
	 * 读取数据
	 */
	public void loadData()
	{

		String ret = DataMgr.instance().loadData("JunHun_Android_Data_BattleField_Story_Europe");
		// An empty stored value keeps the in-memory default and writes a default back, so the key
		// exists after the first load.
		if (TextUtils.isEmpty(ret))
		{
			// The battlefield keys are written back as a literal "0" rather than from the array.
			DataMgr.instance().saveData("JunHun_Android_Data_BattleField_Story_Europe", "0");
		}
		else
		{
			battleFieldStory[BATTLE_FIELD_EUROPE] = ret;
		}

		ret = DataMgr.instance().loadData("JunHun_Android_Data_BattleField_Story_Africa");
		if (TextUtils.isEmpty(ret))
		{
			DataMgr.instance().saveData("JunHun_Android_Data_BattleField_Story_Africa", "0");
		}
		else
		{
			battleFieldStory[BATTLE_FIELD_AFRICA] = ret;
		}

		ret = DataMgr.instance().loadData("JunHun_Android_Data_Combat_Story_Europe");
		if (TextUtils.isEmpty(ret))
		{
			DataMgr.instance().saveData("JunHun_Android_Data_Combat_Story_Europe", combatStoryOfEurope);
		}
		else
		{
			combatStoryOfEurope = ret;
		}

		ret = DataMgr.instance().loadData("JunHun_Android_Data_Combat_Story_Africa");
		if (TextUtils.isEmpty(ret))
		{
			DataMgr.instance().saveData("JunHun_Android_Data_Combat_Story_Africa", combatStoryOfAfrica);
		}
		else
		{
			combatStoryOfAfrica = ret;
		}

		ret = DataMgr.instance().loadData("JunHun_Android_Data_Combat_Splash_Story");
		if (TextUtils.isEmpty(ret))
		{
			DataMgr.instance().saveData("JunHun_Android_Data_Combat_Splash_Story", splashStory);
		}
		else
		{
			splashStory = ret;
		}
	}
}
