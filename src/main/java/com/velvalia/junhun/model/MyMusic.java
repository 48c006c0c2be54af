/*
 * Wraps an AndEngine Music track with a name and an isPlayState flag, so that resume restarts only
 * tracks that were started with play. play sets the flag, stop and release clear it, and pause
 * leaves it set. So pause then resume continues playback, while stop then resume does nothing.
 * Every other method forwards straight to the track.
 */
package com.velvalia.junhun.model;

import org.andengine.audio.music.Music;

public class MyMusic {
	private Music music;
	private String musicName;
	private boolean isPlayState = false;//用来识别用户是否设置了播放
	
	public MyMusic(String musicName, Music music){
		this.music = music;
		this.musicName = musicName;
	}
	
	public String getName(){
		return musicName;
	}
	

	public void setLooping(boolean pLooping) {
		this.music.setLooping(pLooping);
	}
	
	public void pause(){
		music.pause();
	}
	
	public void resume(){
		if(isPlayState){
			music.resume();
		}
	}
	
	public boolean isPlaying() {
		return music.isPlaying();
	}
	
	public void play(){
		isPlayState = true;
		music.play();
	}

	public void stop(){
		isPlayState = false;
		music.stop();
	}
	
	public void reset(){
		music.reset();
	}
	
	public void seekTo(final int pMilliseconds) {
		music.seekTo(pMilliseconds);
	}
	
	public void prepareAsync() {
		music.prepareAsync();
	}
	
	public void release(){
		isPlayState = false;
		music.release();
	}
	
	public boolean isReleased() {
		return music.isReleased();
	}
	
	public void setVolume(final float pLeftVolume, final float pRightVolume) {
		music.setVolume(pLeftVolume, pRightVolume);
	}
}
