/*
 * Projectile that doesn't travel: while it has a target, each frame move() puts it on the target
 * soldier and above the soldier's layer. The first hit() starts the impact on the update thread.
 * That code applies area or point damage depending on the tower's damage range and plays the
 * subclass's animation once. isHitTarget is set only when the animation finishes, so the bullet
 * lives through its explosion. Subclasses must call setAnimationName in their constructor.
 */
package com.velvalia.junhun.model;

import com.velvalia.animationdecoder.version2.AnimationDecoder;
import com.velvalia.animationdecoder.version2.Animations;
import com.velvalia.animationdecoder.version2.ClipSprite;
import com.velvalia.junhun.main.AppContext;

import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class FastBullet extends Bullet
{
	private boolean isExplosing = false;

	/**
	 * Empty until a subclass sets it; the shown Cannon and Flame set it in their constructors.
	 */
	private String animationName = "";
	
	public FastBullet(Tower ownerTower, Soldier targetSoldier, int antiType,
			float pX, float pY, float pWidth, float pHeight,
			Animations animations, 
			VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super(ownerTower, targetSoldier, antiType, pX, pY, pWidth, pHeight, 
				animations, pVertexBufferObjectManager);
		
		isFollowSoldier = true;
	}
	
	@Override
	protected void move()
	{
		if(targetSoldier != null)
		{
			setX(targetSoldier.getX());
			setY(targetSoldier.getY());
			int zIndex = targetSoldier == null ? (int) getY() : targetSoldier.getZIndex() + 20;
			setZIndex(zIndex);
		}
	}
	@Override
	protected void hit()
	{
		if(isHitTarget || isExplosing)
		{
			return;
		}
		
		
		// Set before posting so that hit() calls in the frames before the runnable runs return
		// early, and damage is applied only once.
		isExplosing = true;
		AppContext.getGameActivityInstace().runOnUpdateThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				isExplosing = true;
				// Area damage when the tower has a damage range, point damage on the target
				// otherwise.
				doDamage(ownerTower.towerType.m_nDamageRange != 0);
				
				setVisible(true);
				
				Animations animations = AnimationDecoder.instance().getAnimations(animationName);
				// Limits the shared animation to one play so its finish listener can end the
				// bullet.
				animations.setPlayCountMax(1);
				setActionIndex(0);
				int zIndex = (targetSoldier == null ? (int) getY() : targetSoldier.getZIndex() + 10);
				setZIndex(zIndex);
				changeAnimation(AppContext.getGameActivityInstace().getEngine(), 
						animations, 
						new ClipSprite.ChangedAnimationListener() {
							
							@Override
							public void onPlayFinish()
							{
								isHitTarget = true;
							}
						});
			}
		});
	}
	
	protected void setAnimationName(String animationName)
	{
		this.animationName = animationName;
	}
	
	public boolean isExplosing()
	{
		return isExplosing;
	}
}
