/*
 * Throttles game logic to a target frame rate using System.nanoTime. start sets the rate and
 * resets the base tick. Each timeLimitedLogic call measures the time since that tick and raises
 * the advance flag only once a full frame period has passed. isGotoNextFrame reports that flag as
 * elapsed milliseconds, or 0 when the frame should not advance. A gap of 5 seconds or more resets
 * the base without advancing, and after stop every call advances.
 */
package com.velvalia.animationdecoder.tools;

import com.velvalia.util.debug.JTAssert;

public class TimeLimitedLogic {

	public static final float NANO_TO_SECOND_BASE = 1000000000f;
	
	private static TimeLimitedLogic instance = new TimeLimitedLogic();
	
	/**
	 * 默认游戏帧率
	 */
	private int currentGameFPS = 0; 
	
	/**
	 * 使用限时逻辑状态：true,使用；false，不使用
	 */
	private boolean isUsed = false;
	
	/**
	 * 是否进入下一帧标记
	 */
	private boolean isGotoNextFrame = false;
	
	public static final int DONT_GO_TO_NEXT_FRAME = 0;

	/**
	 * 限时过后两个更新时间的时间差；
	 */
	private long takenTime = 0;
	
	private long now;
	
	/**
	 * 第一次进入时间则为开始值
	 */
	private static long lastTick = 0;
	private long lastTickPerFrame = 0;
	
	private long frameTakenTime = 0;
	
	private TimeLimitedLogic() {}

	public static TimeLimitedLogic instance() {
		return instance;
	}
	
	/**
	 * 开始并设置游戏帧率
	 */
	public void start(int gameFPS) {
		JTAssert.assertTrue("GameFPS is invalid.", gameFPS > 0);
		
		lastTick = 0;
		this.isUsed = true;
		this.currentGameFPS = gameFPS;
	}
	
	public void stop()  {
		this.isUsed = false;
	}

	public long getFrameTakenTime() {
		if (frameTakenTime == 0) {
			frameTakenTime = System.nanoTime();
			return 0;
		}
		return frameTakenTime;
	}
	
	/**
	 * 限时逻辑实现方法
	 */
	public void timeLimitedLogic() {
		
		if (isUsed) {
			now = System.nanoTime();
			
			// There is no previous frame on the first call, so frameTakenTime keeps its old value
			// until the second call.
			if (lastTickPerFrame != 0) {
				frameTakenTime = now - lastTickPerFrame;
			}
			lastTickPerFrame = now;
			
			// 初始化开始计时 
			if (lastTick == 0) {
				lastTick = now;
				isGotoNextFrame = false;
			} 
			// 切掉前台后一定时间后，回来，需要重置lastTick
			else if (Math.abs(now - lastTick) >= 5d * NANO_TO_SECOND_BASE) {
				lastTick = now;
				isGotoNextFrame = false;
			}
			// 分钱和当前画面更新的时间差如果小于配置中的fps，直接退出方法
			else if (now - lastTick < (1000d / currentGameFPS) * 1000 * 1000) {
				isGotoNextFrame = false;
			} else {
				// 两帧时间的时间差
				takenTime = now - lastTick;
				// 将当前时间设为下一次比较的基准时间
				lastTick = now;
				isGotoNextFrame = true;
			}
		} else {
			isGotoNextFrame = true;
			long now = System.nanoTime();
			// 两帧时间的时间差
			takenTime = now - lastTick;
			// 将当前时间设为下一次比较的基准时间
			lastTick = now;
		}
		
	}
	
	/**
	 * 是否进入下一帧
	 */
	public long isGotoNextFrame() {
		// Integer division turns nanoseconds into whole milliseconds, so an advance after less
		// than 1 ms also reads as 0.
		return isGotoNextFrame ? (takenTime / 1000000) : DONT_GO_TO_NEXT_FRAME;
	}

	public int getCurrentGameFPS() {
		return currentGameFPS;
	}
	
}
