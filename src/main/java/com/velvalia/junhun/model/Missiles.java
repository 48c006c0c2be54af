/*
 * Missile that reuses the base Bullet flight and hit check, then plays a one-shot missile
 * explosion. When the inherited hit sets isHitTarget, it is reset to false and isExplosing is set,
 * so the bullet skips move and hit until the animation finishes and sets isHitTarget again.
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
public class Missiles extends Bullet {
	private boolean isExplosing = false; // 子弹爆炸
	public Missiles(Tower tower, Soldier soldier, int antiType, float pX, float pY, float pWidth, float pHeight,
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
			Animations deadAnimation = AnimationDecoder.instance().getAnimations("bullet/missile_explosion");
			deadAnimation.setPlayCountMax(1);
			this.setActionIndex(0);
			// The explosion draws 10 layers above the target, or uses its own Y as the z index
			// when there is no target.
			this.setZIndex(targetSoldier == null ? (int) getY() : targetSoldier.getZIndex() + 10);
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
