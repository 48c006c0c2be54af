/*
 * Cannon shell: a FastBullet that plays the missile explosion on impact. Its move does nothing, so
 * it stays where it was spawned instead of snapping onto the target each frame.
 */
package com.velvalia.junhun.model;

import com.velvalia.animationdecoder.version2.Animations;

import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Cannon extends FastBullet
{
	public Cannon(Tower ownerTower, Soldier targetSoldier, int antiType,
			float pX, float pY, float pWidth, float pHeight,
			Animations animations, 
			VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super(ownerTower, targetSoldier, antiType, pX, pY, pWidth, pHeight, animations,
				pVertexBufferObjectManager);
		
		setAnimationName("bullet/missile_explosion");
	}
	
	@Override
	protected void move()
	{
		// do nothing
	}
}
