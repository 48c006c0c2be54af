/*
 * Holds one decoded frame: its sprites and the bounding box decodeFrames derives from their
 * positions and model sizes.
 */
package com.velvalia.animationdecoder.version2;

import java.util.ArrayList;
import java.util.List;

public class Frames {
	protected List<Sprites> spritesList;	
	protected int spriteCount;
	protected int topLeftCornerX;			/*修正(左上角)x坐标点*/
	protected int topLeftCornerY;			/*修正(左上角)y坐标点*/
	/**
	 * Span from the minimum to the maximum sprite edge, computed by decodeFrames.
	 */
	protected int width;
	protected int height;
	
	public Frames(){
		spritesList = new ArrayList<Sprites>();
		topLeftCornerX = 0;
		topLeftCornerY = 0;
	}
}
