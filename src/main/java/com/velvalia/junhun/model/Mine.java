/*
 * Stationary mine that explodes under the first qualifying soldier standing on its map cell. hit
 * schedules the search on the engine's update thread and rechecks the state there, so a mine
 * explodes at most once even if hit runs again before the task does. isHitTarget becomes true only
 * after the one-shot explosion animation ends.
 */
package com.velvalia.junhun.model;

import com.velvalia.animationdecoder.version2.AnimationDecoder;
import com.velvalia.animationdecoder.version2.Animations;
import com.velvalia.animationdecoder.version2.ClipSprite;
import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.view.GameScene;

import java.util.List;

import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * 地雷
 */
public class Mine extends Bullet {
	private boolean isExplosing = false;
	public Mine(Tower tower,Soldier soldier, int antiType, float pX, float pY, float pWidth, float pHeight,
			Animations animation, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(tower, soldier, antiType, pX, pY, pWidth, pHeight, animation, pVertexBufferObjectManager);
	}

    /**
     * An empty move keeps the mine where it was placed.
     */
    @Override
	protected void move() {
	}

	protected void hit(final List<Soldier> soldiers) {
		if (isHitTarget || isExplosing) {
			return;
		}

		// Cell index in row-major order: with mapWidthBlocks 20, row 3 and column 5 give 65. It is
		// compared with each soldier's current cell index.
		final int MINE_MAP_INDEX = GameScene.getRowIndex(mY) * GameScene.mapWidthBlocks + GameScene.getColIndex(mX);
		AppContext.getGameActivityInstace().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				if (!isHitTarget && !isExplosing) {
					// 找到第一个踩中地雷的士兵
					for(int i = 0;i < soldiers.size();i++){
						Soldier soldier = soldiers.get(i);
						// Soldiers of race 2 never set off a mine.
						if (soldier.soldierType.m_nRace == 2) {
							continue;
						}
						int currentMapIndex = soldier.getCurrentMapIndex();
						if (currentMapIndex == MINE_MAP_INDEX) {
							// Sharing the cell is not enough: the soldier must also be within 7
							// units along its axis of travel.
							if (isUnderSoldier(soldier)) {
								targetSoldier = soldier;
								isExplosing = true;
								if( ownerTower == null){
									// 无所属塔时不造成范围伤害
									doDamage(false);
								}else{
									doDamage(ownerTower.towerType.m_nDamageRange != 0);	
								}
								Animations deadAnimation;
								if (antiType == 1) {
									deadAnimation = AnimationDecoder.instance().getAnimations("bullet/water_explosion");
									SoundPlayingMgr.instance().playSound("sound_bullet_water_mine_explosion.mp3");
								} else {
									deadAnimation = AnimationDecoder.instance().getAnimations("bullet/explosion_1");
									SoundPlayingMgr.instance().playSound("sound_bullet_land_mine_explosion.mp3");
								}
								deadAnimation.setPlayCountMax(1);
								setActionIndex(0);
								int zIndex = targetSoldier == null ? (int) getY() : targetSoldier.getZIndex() + 10;
								setZIndex(zIndex);
								changeAnimation(AppContext.getGameActivityInstace().getEngine(), deadAnimation,
										new ClipSprite.ChangedAnimationListener() {
											@Override
											public void onPlayFinish() {
												isHitTarget = true;
											}
										});
								// Only the first matching soldier in list order is hit.
								break;
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Compares Y for soldiers moving up or down and X for those moving left or right. DIR_NONE or
	 * any other direction never counts.
	 */
	private boolean isUnderSoldier(Soldier soldier) {
		int direction = soldier.getDirection();
		if ((direction == IConst.DIR_DOWN || direction == IConst.DIR_UP)
				&& Math.abs(soldier.getY() - mY) <= 7) {
			return true;
		} else if ((direction == IConst.DIR_LEFT || direction == IConst.DIR_RIGHT)
				&& Math.abs(soldier.getX() - mX) <= 7) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isExplosing() {
		return isExplosing;
	}

}
