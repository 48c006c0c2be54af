/*
 * Map element sprite that can carry a rectangle marking it on the small map. bindPointInSmallMap
 * only stores the reference, and pointInSmallMap stays null until it is called.
 */
package com.velvalia.junhun.model;

import com.velvalia.animationdecoder.version2.Animations;
import com.velvalia.animationdecoder.version2.ClipSprite;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Element extends ClipSprite
{
	public Rectangle pointInSmallMap;
	
	public Element(float pX, float pY, float pWidth, float pHeight,
			Animations animations,
			VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super(pX, pY, pWidth, pHeight,
				animations,
				pVertexBufferObjectManager);
	}
	
	public void bindPointInSmallMap(Rectangle point)
	{
		pointInSmallMap = point;
	}
}
