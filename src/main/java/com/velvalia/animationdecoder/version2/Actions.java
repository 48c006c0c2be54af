/*
 * Holds one action's name, its declared frame count and its frame sequences; the list starts empty
 * and the count at zero.
 */
package com.velvalia.animationdecoder.version2;

import java.util.ArrayList;
import java.util.List;

public class Actions {
	/**
	 * 动作名字
	 */
	protected String name;		
	/**
	 * 帧数
	 */
	protected int frameCount;	
	/**
	 * 动作所有具体帧序
	 */
	protected List<Sequences> sequencesList = new ArrayList<Sequences>();
	
	protected Actions(String name) {
		this.name = name;
	}
}
