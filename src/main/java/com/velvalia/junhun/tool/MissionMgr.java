/*
 * Singleton that loads the current stage's missions from an asset text file, one per line, and
 * restores each mission's completed flag from DataMgr. It hands out views filtered by mission
 * title. The stage number is read from AppContext.m_nCurrStage at parse time, so parseMissionsFile
 * must run after the stage is set. commitMissionData then passes gameplay statistics to every
 * loaded mission.
 */
package com.velvalia.junhun.tool;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.model.Mission;
import com.velvalia.junhun.model.MissionData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 用于管理当前关卡的任务数据
 * 
 */
public class MissionMgr {

	private static MissionMgr instanceMgr = new MissionMgr();
	private int difficaulty;
	private List<Mission> missionList = new ArrayList<Mission>();

	private final String FILE_NAME_HEAD = "mission_text/mission_";
	private final String FILE_NAME_TAIL = ".text";

	private MissionMgr() {
	}

	static public MissionMgr instance() {
		return instanceMgr;
	}

	public void setDiff(int diff) {
		difficaulty = diff;
	}

	public int getDifficaulty() {
		return difficaulty;
	}
	
	/**
	 * @description 读取当前关卡的任务文件，遇到空行时停止，并恢复各任务的完成状态
	 * @param theContext
	 *            用于访问assets
	 */
	public void parseMissionsFile(Context theContext) {

		int missionIndex = 0;
		// Clearing first means a missing file or a read error leaves an empty or partial list
		// rather than the previous stage's missions.
		missionList.clear();

		AssetManager assetsManager = theContext.getAssets();

		InputStream inputStream = null;
		try {
			// 将任务文件读取出来，每次一个字符串
			// For example, stage 3 opens "mission_text/mission_3.text".
			inputStream = assetsManager.open(FILE_NAME_HEAD
					+ AppContext.m_nCurrStage + FILE_NAME_TAIL);
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream, "UTF-8"));
			String target = "";

			while (!TextUtils.isEmpty(target = bufferedReader.readLine())) {

				// 当碰到注释时，忽略掉
				if (target.startsWith("//"))
					continue;

				Mission mission = new Mission();
				boolean isMissionCreated = mission.initStatus(target);

				// The index counts non-comment lines, including ones that fail to parse, so each
				// save key follows line position. The third non-comment line of stage 3 uses
				// "JunHun_Android_Data_Mission_3_2".
				mission.setMissionIndex(missionIndex);

				String missionString = DataMgr.instance().loadData(
						"JunHun_Android_Data_Mission_"
								+ AppContext.m_nCurrStage + "_"
								+ missionIndex);
				// 读取该任务是否已经完成
				boolean isMissionDone = false;
				// Only the exact value "1" marks a mission done; anything else keeps the state set
				// by initStatus.
				if (!TextUtils.isEmpty(missionString)
						&& missionString.equals("1")) {
					isMissionDone = true;
				}
				if (isMissionDone) {
					mission.setState(1);
				}
				missionIndex++;

				if (isMissionCreated) {
					missionList.add(mission);
				} else {
					Log.e("Mission Parser",
							"Mission file has something wrong.");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return;
	}

	public List<Mission> getMainMissions() {
		List<Mission> retList = new ArrayList<Mission>();
		// Titles must match exactly. Each call builds a new list, but it holds the shared Mission
		// objects.
		for (Mission temp : missionList) {
			if (temp.getTitle().equals("主线任务")) {
				retList.add(temp);
			}
		}
		return retList;
	}

	public List<Mission> getSideMissions() {
		List<Mission> retList = new ArrayList<Mission>();
		for (Mission temp : missionList) {
			if (temp.getTitle().equals("支线任务")) {
				retList.add(temp);
			}
		}
		return retList;
	}

	public List<Mission> getHardMissions() {
		List<Mission> retList = new ArrayList<Mission>();
		for (Mission temp : missionList) {
			if (temp.getTitle().equals("难度任务")) {
				retList.add(temp);
			}
		}
		return retList;
	}

	/**
	 * @description 将统计数据提交给每个任务，由任务判断是否完成
	 * @param missionDataIn
	 *            统计数据
	 */
	public void commitMissionData(MissionData missionDataIn) {
		for (Mission temp : missionList) {
			temp.commitStatusAndSetDoneOrNot(missionDataIn);
		}
	}
}
