/*
 * Missile that flies and detects hits through the base Bullet logic, then turns a reported hit
 * into a water explosion drawn at the target's position. Resetting isHitTarget to false defers
 * completion until the one-shot animation ends, and isExplosing keeps move and hit from running
 * meanwhile.
 */
package com.velvalia.junhun.model;

import com.velvalia.animationdecoder.version2.AnimationDecoder;
import com.velvalia.animationdecoder.version2.Animations;
import com.velvalia.animationdecoder.version2.ClipSprite;
import com.velvalia.junhun.main.AppContext;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * 直线快速飞行的子弹，没有物理模型
 * 
 */
public class MissileFish extends Bullet {
	private boolean isExplosing = false; // 子弹爆炸
	public MissileFish(Tower tower, Soldier soldier, int antiType, float pX, float pY, float pWidth, float pHeight,
			Animations animation, Sprite animatedSprite,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(tower, soldier, antiType, pX, pY, pWidth, pHeight, animation, animatedSprite,
				pVertexBufferObjectManager);
	}

	@Override
	protected void move() {
		if (isHitTarget || isExplosing) {
			return;
		}
		super.move();
		// While flying, the missile is drawn at a fixed z index of 1.
		setZIndexImmediately(1);
	}

	
	@Override
	protected void hit() {
		if (isHitTarget || isExplosing) {
			return;
		}
		super.hit();
		if (isHitTarget) {
			isHitTarget = false;
			isExplosing = true;
			Animations deadAnimation = AnimationDecoder.instance().getAnimations("bullet/water_explosion");
			deadAnimation.setPlayCountMax(1);
			this.setActionIndex(0);
			// The explosion draws 10 layers above the target, or uses its own Y when there is no
			// target. It is moved onto the target so the splash lands there.
			this.setZIndexImmediately(targetSoldier == null ? (int) getY() : targetSoldier.getZIndex() + 10);
			if (targetSoldier != null){
				this.setX(targetSoldier.getX());
				this.setY(targetSoldier.getY());
			}
			changeAnimation(AppContext.getGameActivityInstace().getEngine(),
				deadAnimation,
				new ClipSprite.ChangedAnimationListener(){
					public void onPlayFinish() {
						isHitTarget = true;
					}
			}); 
		}
	}
}
