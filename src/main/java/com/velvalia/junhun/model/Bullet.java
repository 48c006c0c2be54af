/*
 * Base projectile that a Tower fires at a Soldier. Each frame, logic() moves it toward its target
 * and then checks for a hit; Mine uses its own hit that takes the enemy list. The step length
 * comes from pixels per second, the current FPS and the game speed. If the target dies, plays dead
 * or escapes, the bullet flies to the target's last position instead. doDamage hits either the
 * target alone or every live enemy in the tower's range, up to its aim count. getIsHitTarget
 * exposes the flag set when the bullet is finished.
 */
package com.velvalia.junhun.model;

import com.velvalia.animationdecoder.tools.FPSReporter;
import com.velvalia.animationdecoder.version2.Animations;
import com.velvalia.animationdecoder.version2.ClipSprite;
import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.tool.GameSpeedMgr;

import java.util.List;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Bullet extends ClipSprite
{
	public static final int ANTI_TYPE_LAND = 0;
	public static final int ANTI_TYPE_OCEAN = 1;
	
	// 1.地雷  2.导弹  3.手榴弹  4.机枪子弹  5.大炮炮弹  6.火焰  7.导弹鱼  8.烟幕
	public static final int TYPE_MINES = 1;
	public static final int TYPE_MISSILES = 2;
	public static final int TYPE_GRENADES = 3;
	public static final int TYPE_MACHINE_GUN_BULLETS = 4;
	public static final int TYPE_CANNON_BALLS = 5;
	public static final int TYPE_FLAME = 6;
	public static final int TYPE_MISSILE_FISH = 7;
	public static final int TYPE_FOG = 8;
	
	public int type;
	
	protected boolean isFollowSoldier = false; // 是否跟着目标士兵移动，如果跟着移动的话，则到达目标时立即消失
	protected Tower ownerTower; // 子弹由哪个塔创建，方便计算伤害
	protected Soldier targetSoldier;
	protected boolean isHitTarget; // 是否已经打到了目标士兵
	
	/**
	 * Example: at 30 FPS and game speed 1 a bullet moves 15 pixels per frame.
	 */
	protected float speed = 450; // pixels/秒
	
	protected boolean isDirectlyMove; // 当目标士兵死亡或逃跑时，以直接方式前进
	/**
	 * Set in hit() to the lost target's x and y at the moment it was lost, then held fixed.
	 */
	protected float directX; // 直接方式前进时的坐标
	protected float directY;
	
	protected double angle;
	protected double speedX;
	protected double speedY;
	
	protected int antiType = 0; // 目标类型
	
	/**
	 * Set by move() once the bullet is within one step of the fixed point; hit() turns it into
	 * isHitTarget.
	 */
	protected boolean isHitTargetInDirectlyMove;
	
	public Bullet(Tower ownerTower, Soldier targetSoldier, int antiType, float pX, float pY, float pWidth, float pHeight, 
			Animations animations, Sprite animatedSprite, 
			VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super(pX, 
			  pY, 
			  pWidth, 
			  pHeight,
			  animations, 
			  animatedSprite,  
			  pVertexBufferObjectManager);
		
		this.ownerTower = ownerTower;
		this.targetSoldier = targetSoldier;
		isHitTarget = false;
		this.antiType = antiType;
	}
	
	public Bullet(Tower ownerTower, Soldier targetSoldier, int antiType, float pX, float pY, float pWidth, float pHeight, 
			Animations animations, 
			VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super(pX, 
			  pY, 
			  pWidth, 
			  pHeight,
			  animations, 
			  pVertexBufferObjectManager);
		
		this.ownerTower = ownerTower;
		this.targetSoldier = targetSoldier;
		isHitTarget = false;
		this.antiType = antiType;
	}
	
	/**
	 * 在isFollowSoldier时使用，使得子弹浮在士兵之上
	 */
	public void syncWithSoldier()
	{
		if(isFollowSoldier && targetSoldier != null)
		{
			// 不能让子弹老是浮在上面不降，其高度不合理
			setZIndexImmediately(targetSoldier.getZIndex() + 10);
			
			if(getParent() != null)
				getParent().sortChildren();
		}
	}
	
	public boolean isFollowSoldier()
	{
		return isFollowSoldier;
	}
	
	public boolean getIsHitTarget()
	{
		return isHitTarget;
	}
	
	protected double measureAngle(float start_x, float start_y, float end_x, float end_y)
	{
		//measure angle in master coordinate
		float diff_x = end_x - start_x;
		float diff_y = end_y - start_y;
		// Angle in radians measured from straight up (negative y), turning toward positive x: a
		// target directly above gives 0, one directly to the right gives pi/2. move() relies on
		// this with sin for x and -cos for y.
		return Math.atan2(diff_x, (diff_y)*-1);
	}
	
	/**
	 * 子弹的逻辑，包括移动和检测是否打到敌人
	 * @param enemies
	 */
	public void logic(List<Soldier> enemies)
	{
		move();
		// Mines test against the whole enemy list; all other bullets check only their own target.
		if(this instanceof Mine)
		{
			((Mine)this).hit(enemies);
		}
		else
			hit();
	}
	
	protected  void move()
	{
		float targetX = targetSoldier.getX();
		// Aims at half the soldier's height above its y rather than at its y itself.
		float targetY = targetSoldier.getY()-targetSoldier.getHeight()/2;
		if(isDirectlyMove)
		{
			targetX = directX;
			targetY = directY;
		}
		angle = measureAngle(mX+mWidth/2, mY+mHeight/2, targetX, targetY);
		
		// Turns pixels per second into pixels per frame, scaled by game speed: 450 / 30 * 2 = 30
		// pixels at double speed.
		float realSpeed = speed / FPSReporter.instance().getFPS() * GameSpeedMgr.instance().getGameSpeed();
		
		speedX = realSpeed * Math.sin(angle);
		speedY = -realSpeed * Math.cos(angle);
		
		setX(getX() + (float)speedX);
		setY(getY() + (float)speedY);
		
		setRotation((float)angle);
		
		// Arrival is a square tolerance one step wide on each side: with a 15-pixel step and
		// target (100, 200), the centre counts once it is inside [85,115] by [185,215].
		if(isDirectlyMove && 
				mX+mWidth/2 >= targetX - realSpeed && mX+mWidth/2 <= targetX + realSpeed && 
				mY+mHeight/2 >= targetY - realSpeed && mY+mHeight/2 <= targetY + realSpeed)
		{
			isHitTargetInDirectlyMove = true;
		}
	}
	
	/**
	 * 检测是否命中目标士兵
	 */
	protected void hit()
	{
		if(targetSoldier != null)
		{
			// A nonzero result means overlap; this applies point damage only (false), leaving area
			// damage to other paths.
			if(targetSoldier.collidesWithOthers(this) != 0)
			{
				isHitTarget = true;
				doDamage(false);
			}
		}
		
		if(targetSoldier != null)
		{
			// Losing the target switches to direct mode aimed at its last x and y, not at the
			// raised aim point used while tracking.
			if(targetSoldier.getIsDead() || targetSoldier.isPlayingDead() || targetSoldier.getIsEscaped())
			{
				isDirectlyMove = true;
				directX = targetSoldier.getX();
				directY = targetSoldier.getY();
			}
		}
		
		// In direct mode the bullet ends only when move() has reached the fixed point, so it does
		// not vanish mid-flight.
		if(isDirectlyMove && isHitTargetInDirectlyMove)
			isHitTarget = true;
		
		// With no target at all the bullet is finished at once.
		if(targetSoldier == null)
			isHitTarget = true;
	}
	
	public Soldier getTarget()
	{
		return targetSoldier;
	}
	
	public void doDamage(boolean roundDamage)
	{
		//1.点伤害 2.区域伤害
		if(ownerTower != null)
		{
			// The flag picks one kind of damage: false hits the target only, true sweeps the area
			// only, and only if the tower's damage range is nonzero.
			if(targetSoldier != null && !roundDamage)
				targetSoldier.decreaseHP(ownerTower);
			if(ownerTower.towerType.m_nDamageRange != 0 && roundDamage)
				doDamageRange(getX(), 
				getY(), 
				ownerTower.towerType.m_nDamageRange,
				ownerTower.getAimCount());
		}
	}
	
	private void doDamageRange(float x, float y, float range,
			int aimCount)
	{
		// The count is checked after each hit, so an aimCount of 3 damages the first three live
		// enemies in range in list order; an aimCount of 0 or less still damages one.
		int aimedEnemyCount = 0;
		for(int j = 0; j<AppContext.getGameActivityInstace().gameScene.getEnemies().size(); j++)
		{
			Soldier enemy = (Soldier) AppContext.getGameActivityInstace().gameScene.getEnemies().get(j);
			// Dead, escaped and fake-dead enemies are skipped and don't use up the aim count.
			if(enemy.getIsDead() || enemy.getIsEscaped())
				continue;
			if(enemy.isPlayingDead())
				continue;
			if(isSoldierInRange(enemy, x, y, range))
			{
				enemy.decreaseHP(ownerTower.getDamage(), ownerTower);
				aimedEnemyCount++;
				if(aimedEnemyCount >= aimCount)
					return;
			}
		}
	}

	public boolean isSoldierInRange(Soldier enemy, float x, float y,
			float range)
	{
		//x或y方向的距离在射程外的话，就直接略过计算了
		float t_x = x,
				t_y = y,
				e_x = enemy.getX(),
				e_y = enemy.getY();
		
		
		// Each axis is checked before the square root: with range 100, dx 60 and dy 90 pass both
		// checks, but the distance of about 108.2 is out of range.
		double disX = Math.abs(t_x - e_x);
		double disY = Math.abs(t_y - e_y);
		//x,y轴的距离
		if (disX > range)
		{
			return false;
		}
		else if (disY > range)
		{
			return false;
		}
		
		double dis = (Math.sqrt(disX * disX + disY * disY));
		//加上判断是否在射程范围的代码
		if (dis > range)
			return false;
		else
		{
			return true;
		}
	}
}
