/*
 * Keeps a shared "MM:SS" countdown that is stored through DataMgr. loadData must run before
 * startTimer, because each tick splits playTime. When nothing is stored, loadData starts the
 * countdown at "00:00". Each tick lowers the time by one second and tells the activity whether the
 * present can be taken, which is allowed only at "00:00". The tick also refreshes the main menu.
 * After notifyCheating, the next tick sets the time to "00:02" and saves it. Ticks change playTime
 * only in memory; it is stored by notifySavingData, reset or the cheating branch.
 */
package com.velvalia.junhun.tool;

import android.text.TextUtils;

import com.velvalia.junhun.main.AppContext;

import java.util.Timer;
import java.util.TimerTask;

public class CommonTimer {
	
	private static CommonTimer instance = new CommonTimer();
	
	/**
	 * Written on the Timer thread and read by getPlayTime from other threads.
	 */
	private volatile String playTime; 
	private volatile boolean isCheating = false; 

	private CommonTimer(){
		
	}
	
	public static CommonTimer instance(){
		return instance;
	}
	
	/**
	 * load timer's data
	 */
	public void loadData(){
		// timer data
		String ret = DataMgr.instance().loadData(DataMgr.DATA_NAME_PLAY_TIME);
		if(TextUtils.isEmpty(ret)){
			DataMgr.instance().saveData(DataMgr.DATA_NAME_PLAY_TIME, "00:00");
			playTime = "00:00";
		}else{
			playTime = ret;
		}
	}
	
	private void saveData(){
		DataMgr.instance().saveData(DataMgr.DATA_NAME_PLAY_TIME, playTime);
	}
	
	public void startTimer(){
		TimerTask timerTask = new TimerTask(){
			@Override
			public void run(){
				CommonTimer.this.decreaseOneSecond();
				if(AppContext.getGameActivityInstace().mainMenuScene!=null){
					AppContext.getGameActivityInstace().mainMenuScene.notifyPresentChanging();
				}
				if(isCheating){
					playTime = "00:02";
					CommonTimer.this.saveData();
					isCheating = false;
				}
			}
		};
		Timer timer = new Timer();
		// Each call creates its own Timer, which first fires at once and then every 1000 ms.
		timer.schedule(timerTask, 0, 1000);
	}
	
	public void notifyCheating(){
		isCheating = true;
	}
	
	public void notifySavingData(){
		this.saveData();
	}
	
	public void reset(){
		AppContext.getGameActivityInstace().notifyPresentCanTake(false);// close present
		synchronized(this){
			playTime = "60:00";
			this.saveData();
		}
	}
	
	public String getPlayTime(){
		return this.playTime;
	}
	
	private void decreaseOneSecond(){
		if(playTime.equals("00:00")){
			AppContext.getGameActivityInstace().notifyPresentCanTake(true);
		}else{
			AppContext.getGameActivityInstace().notifyPresentCanTake(false);
			
			synchronized(this){
			// convert current time to int
			String[] currentTime = playTime.split(":");
			int[] currentTimeInt = new int[]{Integer.parseInt(currentTime[0]),Integer.parseInt(currentTime[1])};
			
			// current time decreasing process
			if(currentTimeInt[1] == 0){
				currentTimeInt[1] = 59;
				currentTimeInt[0] = currentTimeInt[0] -1;
			}else{
				currentTimeInt[1] = currentTimeInt[1] -1;
			}
			
			if(currentTimeInt[0]<0){
				currentTimeInt[0] = 0;
			}
			
			playTime = intTo2BitsString(currentTimeInt[0])+":"+intTo2BitsString(currentTimeInt[1]);
			}
		}
	}
	
	private String intTo2BitsString(int src){
		return src<10?(("0")+src):(""+src);
	}
}
