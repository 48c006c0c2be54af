/*
 * Throws a grenade along an arc: it climbs toward an apex computed from the start and destination,
 * then falls onto the destination and plays a one-shot explosion. The start and destination
 * setters and computeRoute have to run before move. move steers toward the apex in STATE_UP,
 * switches once to STATE_DOWN near it, then steers toward the destination. hit fires only during
 * the descent.
 */
package com.velvalia.junhun.model;

import com.velvalia.animationdecoder.tools.FPSReporter;
import com.velvalia.animationdecoder.version2.AnimationDecoder;
import com.velvalia.animationdecoder.version2.Animations;
import com.velvalia.animationdecoder.version2.ClipSprite;
import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.tool.GameSpeedMgr;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Grenade extends Bullet {

	private float destX;
	private float destY;
	private float middleHighestPosX;
	private float middleHighestPosY;
	private float startX;
	private float startY;
	private boolean isExplosing = false; // 子弹爆炸
	private boolean isLaunched = false;
	private boolean isReachTheTargetPosition = false;
	private static final int STATE_UP = 0;
	private static final int STATE_DOWN = 1;
	private int state = STATE_UP;
	private float decreaseBaseAngle = 0;
	public Grenade(Tower tower, Soldier soldier, int antiType,
			float pX, float pY, float pWidth, float pHeight,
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
		
		// SLOPE_FIX is the bend in degrees: the absolute launch angle minus one, but at least 2.
		// For -40 it becomes 39; for 2.5 it stays 2.
		float SLOPE_FIX = 2;
		if (decreaseBaseAngle < 0) {
			decreaseBaseAngle = -decreaseBaseAngle;
		}
		if ((decreaseBaseAngle - 1) < 2) {
			SLOPE_FIX = 2;
		} else {
			SLOPE_FIX = decreaseBaseAngle - 1;
		}
		
		float dPosX = targetSoldier.getX();
		float dPosY = targetSoldier.getY() - targetSoldier.getHeight() / 2;
		double G_FORCE = 0;
		float speed = this.speed;
		float factor;
		if (state == STATE_UP) {
			dPosX = middleHighestPosX;
			dPosY = middleHighestPosY;
			angle = measureAngle(mX + mWidth / 2, mY + mHeight / 2, dPosX, dPosY);
			if (Math.abs(middleHighestPosX - startX) != 0) {
				// factor falls from 1 at the start to 0 at the apex, as the share of horizontal
				// distance still to cover. With start 100, apex 200 and mX 170 it is 0.3, which
				// also switches on the G_FORCE term below.
				factor = 1 - Math.abs(mX - startX) / Math.abs(middleHighestPosX - startX);
				if (factor > 1) {
					factor = 1;
				}
			} else {
				factor = 1 - Math.abs(mY - startY) / Math.abs(middleHighestPosY - startY);
				if (factor > 1) {
					factor = 1;
				}
			}
			if (factor <= 0.3F) {
				G_FORCE = (float) (factor * 0.3490658503988659);
			}
			if (destX > startX) {
				angle = angle - factor * (SLOPE_FIX * Math.PI / 180) + G_FORCE;
				angle = angle < 0.05 ? 0.02 : angle;
			}
			else {
				angle = angle + factor * (SLOPE_FIX * Math.PI / 180) - G_FORCE;
				angle = angle > -0.05 ? -0.02 : angle;
			}
		} else if (state == STATE_DOWN) {
			dPosX = destX;
			dPosY = destY;
			// Falling speeds up with the share of the drop completed, adding up to 150. With apex
			// Y 100, destination Y 300 and mY 200, the local speed is this.speed plus 75.
			speed = this.speed + Math.abs(mY - middleHighestPosY) / Math.abs(destY - middleHighestPosY) * 150;
			angle = measureAngle(mX + mWidth / 2, mY + mHeight / 2, dPosX, dPosY);
			factor = 1 - Math.abs(mY - middleHighestPosY) / Math.abs(destY - middleHighestPosY);
			if (factor > 1) {
				factor = 1;
			}
			if (factor >= 0.7F) {
				G_FORCE = (float) ((factor - 0.7) * 0.3490658503988659);
			}
			if (destX > startX) {
				angle = angle - factor * (SLOPE_FIX * Math.PI / 180) + G_FORCE;
				// Headings stay on the throw's side, within 0 to 3.14 for rightward throws or
				// -3.14 to 0 for leftward ones. A wrong-signed value becomes the limit.
				angle = angle > 3.140000 ? 3.140000 : angle;
				angle = angle < 0 ? 3.14 : angle;
			} else {
				angle = angle + factor * (SLOPE_FIX * Math.PI / 180) - G_FORCE;
				angle = angle < -3.140000 ? -3.140000 : angle;
				angle = angle > 0 ? -3.140000 : angle;
			}
		}
		
		float X_CONTAINS = (float) Math.abs(speedX * 3);
		float Y_CONTAINS = (float) Math.abs(speedY * 1.5);
		// The switch to descent needs both offsets from the start to reach the apex's offsets,
		// within three horizontal and one and a half vertical steps of the last frame.
		if (state == STATE_UP 
				&& (Math.abs(mX + mWidth / 2 - startX) >= Math.abs(middleHighestPosX - startX) - X_CONTAINS)
				&& (Math.abs(mY + mHeight / 2 - startY) >= Math.abs(middleHighestPosY - startY) - Y_CONTAINS)) {
			boolean isNeedDown = false;
			if (Math.abs(middleHighestPosX - startX) <= 20000
					&& (Math.abs(mY + mHeight / 2 - startY) >= Math
							.abs(middleHighestPosY - startY) - Y_CONTAINS)) {
				isNeedDown = true;
			}
			if (isNeedDown) {
				if (startX < destX) {
					setRotation(90);
					angle = Math.PI /2;
				} else {
					setRotation(270);
					angle = 4.71238898038469;
				}
				
				state = STATE_DOWN;  
			}
		}
		
		// Only the vertical component uses the boosted local speed, so the fall steepens. Both
		// components are scaled per frame by FPS and game speed.
		float realSpeedX = this.speed / FPSReporter.instance().getFPS() * GameSpeedMgr.instance().getGameSpeed();
		float realSpeedY = speed / FPSReporter.instance().getFPS() * GameSpeedMgr.instance().getGameSpeed();
		speedX = realSpeedX * Math.sin(angle);
		speedY = -realSpeedY * Math.cos(angle);

		this.setX(this.getX() + (float) speedX);
		this.setY(this.getY() + (float) speedY);
		setRotation((float) angle);
		setZIndex((int)getY() * 1000000);
	}

	@Override
	protected void hit() {
		if (isHitTarget || isExplosing) {
			return;
		}

		float X_CONTAINS = (float) Math.abs(speedX * 1.5);
		float Y_CONTAINS = (float) Math.abs(speedY * 1.5);
		// Landing needs the descent state, the centre at or below destY within one and a half
		// steps, and the horizontal distance travelled to reach the full span within the same
		// tolerance.
		if ((mY + mHeight / 2 >= destY - Y_CONTAINS)
				&& (Math.abs(mX + mWidth / 2 - startX) >= Math.abs(destX - startX) - X_CONTAINS) 
				&& state == STATE_DOWN) {
			// isHitTarget stays false until the explosion finishes, while isExplosing blocks
			// further move and hit work. Area damage applies when the tower's damage range is
			// nonzero, and antiType 1 picks the water explosion.
			isHitTarget = false;
			isExplosing = true;
			doDamage(ownerTower.towerType.m_nDamageRange != 0);
			Animations deadAnimation;
			if (antiType == 1) {
				deadAnimation = AnimationDecoder.instance().getAnimations("bullet/water_explosion");
			} else {
				deadAnimation = AnimationDecoder.instance().getAnimations("bullet/grenade_explosion");
			}
			deadAnimation.setPlayCountMax(1);
			this.setActionIndex(0);
			int zIndex = (int)getY() * 1000000;
			this.setZIndex(zIndex);
			changeAnimation(AppContext.getGameActivityInstace().getEngine(),
				deadAnimation,
				new ClipSprite.ChangedAnimationListener(){
					@Override
					public void onPlayFinish() {
						isHitTarget = true;
					}
			});

		}
	}

	public void computeRoute() {
		float xLength = Math.abs(destX - startX);
		float yLength = Math.abs(destY - startY);
		// The apex lies halfway across and above both ends. For start (0, 400) and destination
		// (200, 300), xLength is 200 and the apex is (100, 350 - 100 - 80 - 40) = (100, 130).
		middleHighestPosX = (destX > startX) ? (startX + xLength / 2) : (startX - xLength / 2);
		// 抛物线最高点
		middleHighestPosY = (startY + destY) / 2 - Math.abs(destY - startY)
				- xLength * 2 /5 - Math.abs(destY - startY)* 2 /5 ;
        decreaseBaseAngle = (float)(measureAngle(startX, startY, middleHighestPosX, middleHighestPosY) * 180 / Math.PI);
	}

	public float getDestX() {
		return destX;
	}

	public void setDestX(float destX) {
		this.destX = destX;
	}

	public float getDestY() {
		return destY;
	}

	public void setDestY(float destY) {
		this.destY = destY;
	}

	public float getStartX() {
		return startX;
	}

	public void setStartX(float startX) {
		this.startX = startX;
	}

	public float getStartY() {
		return startY;
	}

	public void setStartY(float startY) {
		this.startY = startY;
	}
}
