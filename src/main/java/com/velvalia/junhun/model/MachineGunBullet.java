/*
 * Machine-gun round that sits on its target instead of flying. It shows an impact effect chosen by
 * the target's race.
 */
package com.velvalia.junhun.model;

import com.velvalia.animationdecoder.version2.Animations;

import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * 紧随目标的机枪子弹，没有物理模型
 * 
 */
public class MachineGunBullet extends FastBullet {

	public MachineGunBullet(Tower tower, Soldier soldier, int antiType, float pX, float pY, float pWidth, float pHeight,
			Animations animation, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(tower, soldier, antiType, pX, pY, pWidth, pHeight, animation, pVertexBufferObjectManager);
		// 根据目标类型选择被碰撞爆炸后的animation name
		String exposionName;
		// Race 0 gets the soldier hit effect and every other race the armor one. targetSoldier is
		// read here, so it must be non-null at construction.
		if (targetSoldier.soldierType.m_nRace == 0) {
			exposionName = "bullet/normal_bullet_hit_soldier_explosion";
		} else {
			exposionName = "bullet/normal_bullet_hit_armor_explosion";
		}
		setAnimationName(exposionName);
	}

	@Override
	protected void move() {
		if (targetSoldier != null) {
			// Each frame the round snaps 10 units above the target and draws 10 layers above it.
			this.setX(targetSoldier.getX());
			this.setY(targetSoldier.getY() - 10);
			int zIndex = targetSoldier ==  null ? (int) getY() : targetSoldier.getZIndex() + 10;
			this.setZIndex(zIndex);
		}
	}
}
