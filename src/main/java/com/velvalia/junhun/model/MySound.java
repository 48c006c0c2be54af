/*
 * Wraps an AndEngine Sound with a name and the same play flag as MyMusic. play sets it, release
 * clears it, and resume calls the sound's resume only while the flag is set.
 */
package com.velvalia.junhun.model;

import org.andengine.audio.sound.Sound;

public class MySound {
	private Sound sound;
	private String soundName;
	private boolean isPlayState = false;
	
	
	public MySound(String soundName, Sound sound){
		this.soundName = soundName;
		this.sound = sound;
	}
	
	public String getName(){
		return soundName;
	}

	public void play(){
		isPlayState = true;
		sound.play();
	}
	
	public void pause(){
		sound.pause();
	}
	
	public void stop() {
	}
	
	public void resume(){
		if(isPlayState){
			sound.resume();
		}
	}
	
	public void release(){
		this.isPlayState = false;
		this.sound.release();
	}
	
	public boolean isReleased() {
		return this.sound.isReleased();
	}

	public void setVolume(final float pLeftVolume, final float pRightVolume) {
		this.sound.setVolume(pLeftVolume, pRightVolume);
	}
	
	
	
}
