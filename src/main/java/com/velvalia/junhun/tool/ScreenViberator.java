/*
 * Keeps a single shared instance holding vibrating and paused flags and an optional timer. stop
 * clears the vibrating flag and cancels the timer when one exists, while pause and resume only
 * toggle the pause flag.
 */
package com.velvalia.junhun.tool;

import java.util.Timer;

import org.andengine.engine.camera.Camera;

/**
 * 屏幕震动器
 * 
 * 
 */
public class ScreenViberator
{
	private Timer timer;

	private boolean isViberating = false;
	private boolean isPause = false;

	// 化简成单例模式
	private static ScreenViberator instance = new ScreenViberator();

	private ScreenViberator()
	{

	}

	public static ScreenViberator instance()
	{
		return instance;
	}

	public void viberate(final Camera camera, final float viberateWave, final float time)
	{
	}

	public void pause()
	{
		isPause = true;
	}

	public void resume()
	{
		isPause = false;
	}

	public void stop()
	{
		isViberating = false;
		if (timer != null)
		{
			timer.cancel();
		}
	}

}
