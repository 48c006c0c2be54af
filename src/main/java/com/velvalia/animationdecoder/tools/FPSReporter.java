/*
 * Holds one process-wide frames-per-second value, starting at 1, which any caller can set and read
 * through the shared instance.
 */
package com.velvalia.animationdecoder.tools;

public class FPSReporter {

	private static FPSReporter instance = new FPSReporter();
	
	private float fps = 1;
	
	private FPSReporter() {}
	
	public static FPSReporter instance() {
		return instance;
	}
	
	public void setFPS(float fps) {
		this.fps = fps;
	}
	
	public float getFPS() {
		return this.fps;
	}
	
}
