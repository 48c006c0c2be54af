/*
 * Flame projectile: a FastBullet that plays the flame explosion animation on impact and keeps
 * FastBullet's move, which tracks the target soldier.
 */
package com.velvalia.junhun.model;

import com.velvalia.animationdecoder.version2.Animations;

import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Flame extends FastBullet
{
	public Flame(Tower ownerTower, Soldier targetSoldier, int antiType,
			float pX, float pY, float pWidth, float pHeight,
			Animations animations, 
			VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super(ownerTower, targetSoldier, antiType, pX, pY, pWidth, pHeight, animations,
				pVertexBufferObjectManager);
		
		setAnimationName("bullet/flame_explosion");
	}
}
