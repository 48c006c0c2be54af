/*
 * One timed step of an action: a duration and frame id from the ".dat" file, plus rectangles from
 * the ".rect" file.
 */
package com.velvalia.animationdecoder.version2;

/**
 * 帧
 * @ClassName Sequences
 */
public class Sequences {
	protected int duration;
	protected int frameID;
	protected int flag = 0;
	protected String name;
	protected ActionRectAtlas rectAtlas;
	
	protected Sequences(String name){
		this.name = name;
	}
}
