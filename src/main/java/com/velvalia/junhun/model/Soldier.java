/*
 * Drives one enemy unit on the battle map: it enters from an entrance, walks block by block toward
 * an exit, takes damage and status effects from towers and tactics, and finally dies or escapes.
 * Movement is a chain of PausableMoveByModifier steps of MOVE_STEP pixels. Each finished step
 * calls move() again, and after one block's worth of steps the soldier updates its grid indices
 * and picks a new direction: ground units follow passable tiles, air units head for the exit row
 * or column. Per-frame timers for burning, stunning and slowing live in onManagedUpdate, while
 * logic() runs once per round for the radar reset, pretending to be dead and healing. Attached
 * sprites (blood band, effect clips, shadows) are moved by the step listener and detached on the
 * update thread by die(), escape() or release. startMarch must run before anything touches MBM,
 * and a blood band must be bound before any HP change, because decreaseHP writes to it
 * unconditionally.
 */
package com.velvalia.junhun.model;

import com.velvalia.animationdecoder.others.ITeamTypeMoving;
import com.velvalia.animationdecoder.others.TeamType;
import com.velvalia.animationdecoder.others.TeamTypeMgr;
import com.velvalia.animationdecoder.version2.AnimationDecoder;
import com.velvalia.animationdecoder.version2.Animations;
import com.velvalia.animationdecoder.version2.ClipSprite;
import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.model.techtree.TechTree;
import com.velvalia.junhun.tool.GameSpeedMgr;
import com.velvalia.junhun.tool.PausableMoveByModifier;
import com.velvalia.junhun.tool.Tool;
import com.velvalia.junhun.view.GameScene;
import com.velvalia.util.debug.JTLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;

/**
 * Implements ITeamTypeMoving so that TeamTypeMgr, which is handed this soldier in calcOffsetXY,
 * can shift its formation drift through movingHorizontal and movingVertical.
 */
public class Soldier extends Element implements IConst, ITeamTypeMoving
{
	private final String TAG = "Soldier";
	
	public Troop troop;
	public SoldierType soldierType;
	public int m_nSoldierIndex;
	/**
	 * decreaseHP keeps this between 0 and m_nMaxHP, and die() sets it to 0 once the unit is
	 * killed.
	 */
	public float m_nCurrHP;
	public float m_nMaxHP;
	/**
	 * Holds the speed read in the constructor. onManagedUpdate compares speed against it to apply
	 * a slow only once, and restores speed from it when the slow expires.
	 */
	private float speedSaved;	//记住原始速度的备份
	
	private Animations deadAnimation;
	
	public BloodBand bloodBand;
	public ClipSprite onFireEffect;
	public ClipSprite healUpEffect;
	public ClipSprite slowEffect;
	/**
	 * Set to true by die() and cleared by moneyAdded(), so whoever pays the kill reward can check
	 * canAddMoney() and pay only once per death.
	 */
	private boolean canAddMoney;

	// 军种
	public int m_nUnitRace;
	// 向右偏移列数
	private int m_nOffsetRoadX;
	// 向下偏移行数
	private int m_nOffsetRoadY;
	// 是否已走出入口
	private boolean isOutOfEntry;
	/**
	 * Becomes true the first time any movement step passes half of its duration, and is never
	 * reset.
	 */
	private boolean isHalfOutOfEntry;
	/**
	 * 是否走到了终点
	 */
	private boolean m_bEnd;
	private boolean m_bEscaped;
	private boolean m_bDead;
	private Bullet bindedBullet;
	/**
	 * The movement step currently running. It is null until startMarch has called move(), and it
	 * is set back to null once the soldier is dead, escaped or playing dead. bindFaintEffect,
	 * unbindFaintEffect and the pretend-dead runnable all dereference it.
	 */
	private PausableMoveByModifier MBM;
	/**
	 * Set at the start of die(), before the death animation runs on the update thread. It blocks
	 * further damage, hiding and showing, and stops movement at the next step.
	 */
	private boolean isPlayingDead;
	// 速度修订系数
	private float currentSpeedOption;
	// 当前移动的x偏移量
	private float currentMoveX;
	// 当前移动的y偏移量
	private float currentMoveY;

	public boolean m_bInVisibleType;
	public boolean m_bIsAssault;
	public boolean m_bIsAssaulting;
	public boolean m_bIsExploded;
	public boolean m_bIsReduceTowerAttack;
	public boolean m_bIsInHole;
	public long m_nInHoleTimer;
	public int[] m_nSodierOriginalData = new int[3];
	public float m_nMoneyRate = 1;

	public static final int ANIMATION_DIR_LEFT = 2;
	public static final int ANIMATION_DIR_RIGHT = 0;
	public static final int ANIMATION_DIR_UP = 3;
	public static final int ANIMATION_DIR_DOWN = 1;

	public static final int CHARGE_SOLDIER_ID = 6;
	/**
	 * A bit ORed onto a direction by getDirectionForGroundForce when the unit turns.
	 * onModifierFinished strips it back off and keeps it as isSlope, so the formation drift
	 * (offsetX/offsetY) is added to each step of that block.
	 */
	private final int DIR_SLOPE_FLAG = 65536;
	/**
	 * The sideways gap, in pixels, between formation members. startMarch shifts a soldier by plus
	 * or minus this amount.
	 */
	private final int SWING_LENGTH = 1 * 15;
	public int m_nAddHpEndTime;
	public boolean m_bAddHp;
	public float m_nLoseHpPS;
	private boolean isSlope;
	/**
	 * The soldier's slot in its formation. (1,1) is the centre, and startMarch moves flanking
	 * soldiers to column or row 0 or 2.
	 */
	private TeamType teamType = new TeamType(1, 1);
	/**
	 * Per-step drift in pixels, added only while isSlope is set. It is built up by
	 * movingHorizontal/movingVertical and reset to 0 at each block boundary.
	 */
	private float offsetX;
	private float offsetY;
	/**
	 * Pixels moved per modifier step. A block of mapBlockSize pixels therefore takes mapBlockSize
	 * / MOVE_STEP steps, for example 60 / 6 = 10.
	 */
	private final int MOVE_STEP = 6;
	
	/**
	 * 当前移动方向<br>
	 * 0 - 向右移动<br>
	 * 1 - 向下移动<br>
	 * 2 - 向左移动<br>
	 * 3 - 向上移动<br>
	 */
	private int m_nDirection;
	public static final int SOLDIER_ANIMATION_WIDTH[] = { 325, 264, 206, 254,
			192, 349, 271, 289, 256, 210, 247, 296, 330, 370, 398, 679, 800,
			900, 552,679,500,271,296,370,330 };
	public static final int SOLDIER_ANIMATION_HEIGHT[] = { 109, 300, 201, 154,
			147, 175, 268, 254, 221, 206, 216, 112, 160, 168, 174, 449, 548,
			600, 343, 449, 221, 268, 112, 168,160 };

	/**
	 * Grid coordinates held as floats but always changed by whole steps. getCurrentMapIndex and
	 * the map lookups cast them to int.
	 */
	public float curRowIndex;
	public float curColIndex;

	/**
	 * Takes size from the soldier type and HP and speed from the troop. Stealth units start with
	 * their stored alpha at VISIBLE_ALPHA and are hidden at once; the other alpha-dependent state
	 * is still at its default, so hideInvisibleSoldier's conditions all hold for them.
	 */
	public Soldier(Troop troop, SoldierType soldierType, int soldierIndex,
			Animations animations,
			VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super(0, 0, soldierType.realWidth, soldierType.realHeight, animations, pVertexBufferObjectManager);

		this.troop = troop;
		this.soldierType = soldierType;
		
		m_nSoldierIndex = soldierIndex;
		// Troop property 1 gives HP and property 5 gives speed. Current HP starts equal to max HP.
		m_nMaxHP = m_nCurrHP = troop.getSoldierProperty(soldierIndex, 1);
		speedSaved = troop.getSoldierProperty(soldierIndex, 5);
		speed = speedSaved;
		m_nUnitRace = soldierType.m_nRace;
		m_nOffsetRoadX = soldierType.m_nOffsetX_Road;
		m_nOffsetRoadY = soldierType.m_nOffsetY_Road;
		m_bInVisibleType = soldierType.m_bIsStealth;
		setStoredAlpha(m_bInVisibleType ? VISIBLE_ALPHA : 1);
		hideInvisibleSoldier();
		
		try
		{
			// Marks the unit as able to pretend to be dead when its element description equals a
			// fixed string. Any exception from getElementDes leaves canPretendDead false.
			if (soldierType.getElementDes().equals("\u88c5\u6b7b"))
			{
				canPretendDead = true;
			}
		}
		catch (Exception e)
		{
			// do nothing
		}
	}

	private boolean isHidden;
	/**
	 * Cleared at the start of every logic() round and set by showInvisibleSoldier, so a stealth
	 * unit stays revealed only while something keeps spotting it each round.
	 */
	private boolean isRadarSpottedThisRound;
	
	public boolean isHidden()
	{
		return isHidden;
	}
	
	private static final int GAP_BETWEEN_BLOOD_BAND_AND_SOLDIER = 2;
	public static final int GAP_BETWEEN_FAINT_EFFECT_AND_SOLDIER = 4;
	public static final long HOLE_TRANSPORT_TIME = 7000;
	private static final float VISIBLE_ALPHA = 0.4f;

	/**
	 * 隐藏隐形兵
	 */
	public void hideInvisibleSoldier()
	{
		// Re-hides a stealth unit unless it is dying, was spotted this round, is in any hole
		// phase, or is lit by a light explosion. Alpha goes back to the stored value, which is 0.4
		// for stealth units.
		if (!isPlayingDead && !m_bDead && m_bInVisibleType && !isRadarSpottedThisRound && !isOutingHole && !isInHole && !isIningHole && !isInLightExplosion)
		{
			restoreAlpha();
			isHidden = true;
		}
	}
	
	/**
	 * 显示隐形兵
	 */
	public void showInvisibleSoldier()
	{
		// Radar reveal: full alpha for this round only. The unit is skipped while it is in any
		// hole phase, so hole fading keeps control of alpha.
		if (!isPlayingDead && !m_bDead && m_bInVisibleType && !isOutingHole && !isInHole && !isIningHole)
		{
			isRadarSpottedThisRound = true;
			isHidden = false;
			setAlpha(1);
		}
	}
	
	private boolean isInLightExplosion;
	
	public void showInvisibleSoldierByLightExplosion()
	{
		if (!isPlayingDead && !m_bDead && m_bInVisibleType && !isOutingHole && !isInHole && !isIningHole)
		{
			// Sets isInLightExplosion so that hideInvisibleSoldier will not hide the unit again
			// until lightsOff() is called. It then reveals the unit through showInvisibleSoldier.
			isInLightExplosion = true;
			isHidden = true;
			showInvisibleSoldier();
		}
	}
	
	public void lightsOff()
	{
		// Only clears the flag. The unit becomes hideable again at the next hideInvisibleSoldier
		// call.
		isInLightExplosion = false;
	}

	public boolean getVisible()
	{
		// Exact comparison: only a fully opaque unit counts as visible, so a unit at 0.4 or midway
		// through a hole fade returns false.
		if (getAlpha() == 1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private Sprite[] shadow;
	private float shadowOffsetX;
	private float shadowOffsetY;
	
	/**
	 * Runs only once, the first time it is called. Each texture region becomes a hidden sprite on
	 * the soldier's parent, so getParent() must already be set. The array index matches the
	 * direction codes 0 to 3 used by showShadow.
	 */
	public void bindShadow(TextureRegion[] shadowTextureRegion, float offsetX, float offsetY)
	{
		if (shadow == null)
		{
			shadowOffsetX = offsetX;
			shadowOffsetY = offsetY;
			
			int size = shadowTextureRegion.length;
			shadow = new Sprite[4];
			for (int index = 0; index < size; index++)
			{
				shadow[index] = new Sprite(getX() + shadowOffsetX, getY() + shadowOffsetY, shadowTextureRegion[index], getVertexBufferObjectManager());
				getParent().attachChild(shadow[index]);
				// Shadows sort by Y with a large base (Y * 200 + 10000000). For example, Y = 100
				// gives 10020000.
				shadow[index].setZIndex((int)shadow[index].getY() * 200 + 10000000);
				shadow[index].setVisible(false);
			}
		}
	}
	
	public int getDirection()
	{
		return m_nDirection;
	}
	
	private void showShadow()
	{
		if (shadow == null)
		{
			return;
		}
		
		for (int index = 0; index < shadow.length; index++)
		{
			shadow[index].setVisible(false);
		}
		// Shows only the shadow for the current direction. It relies on m_nDirection being 0 to 3,
		// which holds because onModifierFinished strips the slope flag right after each new
		// direction is assigned.
		shadow[m_nDirection].setVisible(true);
	}
	
	private void unbindShadow()
	{
		if (shadow != null)
		{
			// Detaching and disposing happen on the update thread. The runnable checks for null
			// again because several unbind requests may be queued.
			AppContext.getGameActivityInstace().runOnUpdateThread(new Runnable()
			{
				
				@Override
				public void run()
				{
					if (shadow == null)
					{
						return;
					}
					for (int index = 0; index < shadow.length; index++)
					{
						shadow[index].detachSelf();
						shadow[index].dispose();	
					}	
					shadow = null;
				}
			});
		}
	}
	
	@Override
	public void paintCartoon(IEntity scene, float pSecondsElapsed)
	{
		showShadow();
		super.paintCartoon(scene, pSecondsElapsed);
	}

	@Override
	public void paintCartoon(IEntity scene, int actionIndex, float pSecondsElapsed)
	{
		showShadow();
		super.paintCartoon(scene, actionIndex, pSecondsElapsed);
	}

	/**
	 * Called from the step listener only when shadow is non-null. It moves every direction's
	 * sprite together so that switching direction needs no repositioning.
	 */
	private void setShadowPosition(float pX, float pY)
	{
		for (int index = 0; index < shadow.length; index++)
		{
			shadow[index].setX(shadowOffsetX + pX);
			shadow[index].setY(shadowOffsetY + pY);
			shadow[index].setZIndex((int)shadow[index].getY() * 200 + 10000000);
		}
	}

	/**
	 * 检测士兵是否在地图范围内且存活
	 * 
	 * @return
	 */
	public boolean isInBattleFieldAndLive()
	{
		// The lower Y bound is 5 rather than 0. A soldier still outside the entrance, placed there
		// by startMarch, reports false even though it is alive.
		boolean inMap = true;
		
		if (getX() < 0)
		{
			inMap = false;
		}
		else if (getX() > GameScene.mapWidth)
		{
			inMap = false;
		}
		else if (getY() < 5)
		{
			inMap = false;
		}
		else if (getY() > GameScene.mapHeight)
		{
			inMap = false;
		}
		else if (isPlayingDead)
		{
			inMap = false;
		}
		else if (m_bDead)
		{
			inMap = false;
		}
		return inMap;
	}
	/**
	 * 士兵是否已死
	 * 
	 * @return
	 */
	public boolean getIsDead()
	{
		return m_bDead;
	}

	/**
	 * 士兵是否走出入口
	 * 
	 * @return
	 */
	public boolean getIsOutOfEntry()
	{
		return isOutOfEntry;
	}

	public boolean getIsHalfOutEntry()
	{
		return isHalfOutOfEntry;
	}
	
	/**
	 * 士兵是否逃离
	 * 
	 * @return
	 */
	public boolean getIsEscaped()
	{
		return m_bEscaped;
	}

	/**
	 * 血条是否已绑定
	 * 
	 * @return
	 */
	public boolean isBloodBandBinded()
	{
		return bloodBand != null;
	}

	public boolean isOnFireEffectBinded()
	{
		return onFireEffect != null;
	}
	
	public boolean isHealUpEffectBinded()
	{
		return healUpEffect != null;
	}
	
	public boolean isFaintEffectBinded()
	{
		if (faintEffect == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public boolean isSlowEffectBinded()
	{
		if (slowEffect == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	public float m_nOnFireDamageTimer;
	public float m_nCurrentOnFireTime;
	public float m_nTotalOnFireTime;
	public float m_nCurSlowTime;
	public int m_nTotalSlowTime;
	public float m_nCurFaintTime;
	public int m_nTotalFaintTime;
	public boolean m_bFaint;
	//是不是受点穴之石的粘效果
	public boolean m_bFaintTactic;
	public int m_nSlow;
	/**
	 * 控制是否改变速度 true改变 false还原
	 */
	public boolean m_bSlow;

	/**
	 * Status timers advance only while the matching effect sprite is bound, and not at all once
	 * the unit is dead or escaped, because of the early return.
	 */
	@Override
	protected void onManagedUpdate(float pSecondsElapsed)
	{
		
		if(getIsDead() || getIsEscaped())
		{
			return;
		}
		
		super.onManagedUpdate(pSecondsElapsed);
		isBloodBandBinded();
		
		if (isOnFireEffectBinded())
		{
			if(m_bFire)
			{
				m_nOnFireDamageTimer += pSecondsElapsed;
				// Burn damage is applied in lumps of at least 0.1 s: damage = m_nLoseHpPS *
				// elapsed. For example, 80 HP/s with a 0.1 s lump gives 8 HP.
				if(m_nOnFireDamageTimer >= .1f)
				{
					decreaseHP(m_nLoseHpPS * m_nOnFireDamageTimer);
					m_nOnFireDamageTimer = 0;
				}				
				m_nCurrentOnFireTime += pSecondsElapsed;
				// When the burn time runs out, the tactic flag and the burn flag are cleared
				// together through recoverFromRocksFire.
				if(m_nCurrentOnFireTime >= m_nTotalOnFireTime)
				{
					JTLog.w(TAG, "燃烧效果持续时间到");
					recoverFromRocksFire();
					m_bFire = false;
					m_nCurrentOnFireTime = 0;
				}
			}
		}
		
		if(isFaintEffectBinded())
		{
			// The stun counts seconds against m_nTotalFaintTime, and m_bFaint is cleared when the
			// stun expires. While m_bFaint is true, onModifierFinished issues zero-length steps.
			if(m_bFaint) // 是否昏迷
			{
				m_nCurFaintTime += pSecondsElapsed; // 昏迷时间
				if(m_nCurFaintTime >= m_nTotalFaintTime)
				{
					m_bFaint = false;
					m_nCurFaintTime = 0;
				}
			}
		}
		
		if(isSlowEffectBinded())
		{
			if(m_bSlow)
			{
				// A slow of 100 or more becomes a stun that lasts as long as the slow timer.
				if(m_nSlow >= 100)
				{
					m_bFaint = true;
					m_nTotalFaintTime = m_nTotalSlowTime;
				}
				// Reduces speed only while it still equals the saved speed, so the slow is not
				// compounded every frame. For example, 60 with m_nSlow = 30 gives 60 * 70 / 100 =
				// 42.
				if(speedSaved == speed)
				{
					speed = speed *(100 - m_nSlow)/100f;
				}
				
				m_nCurSlowTime += pSecondsElapsed;
				if(m_nCurSlowTime >= m_nTotalSlowTime)
				{
					m_bSlow = false;
					m_nCurSlowTime = 0;
					speed = speedSaved;
				}
			}
		}
	}

	public void setDeadAnimation(Animations anim)
	{
		this.deadAnimation = anim;
	}
	
	@Override
	public void setX(float pX)
	{
		super.setX(pX);
	}
	
	@Override
	public void setY(float pY)
	{
		// Race 2 (air) units are drawn 0.6 block higher than the Y they are given. With 60-pixel
		// blocks, that is 36 pixels up.
		if(soldierType.m_nRace == 2)
		{
			super.setY(pY - GameScene.mapBlockSize * 0.6f);
		}
		else
		{
			super.setY(pY);
		}
	}

	@Override
	public void setZIndex(int nZIndex)
	{
		// Callers pass a Y value. Ground units get Y * 100, and air units get Y * 300 + 20000000
		// so that they sort above ground units at ordinary Y values. For example, Y = 100 gives
		// 10000 for ground and 20030000 for air.
		int realZIndex;
		
		if (soldierType.m_nRace == 2)
		{
			realZIndex = nZIndex * 300 + 20000000;
		}
		else
		{
			realZIndex = nZIndex * 100;
		}
		super.setZIndexImmediately(realZIndex);
		
		try
		{
			if (isBloodBandBinded())
			{
				// Attachments sort just above the soldier's band: the blood band at (realZIndex +
				// 1) * 100, then the fire and heal effects 1 below, faint 2 below and slow 3
				// below. For example, ground Y = 100 puts the blood band at 1000100.
				bloodBand.setZIndex((realZIndex + 1) * 100);
			}
			if (isOnFireEffectBinded())
			{
				onFireEffect.setZIndexImmediately((realZIndex + 1) * 100 - 1);
			}
			if (isHealUpEffectBinded())
			{
				healUpEffect.setZIndexImmediately((realZIndex + 1) * 100 - 1);
			}
			if (isFaintEffectBinded())
			{
				faintEffect.setZIndexImmediately((realZIndex + 1) * 100 - 2);
			}
			if (isSlowEffectBinded())
			{
				slowEffect.setZIndexImmediately((realZIndex + 1) * 100 - 3);
			}
		}
		catch (Exception e)
		{
			// An exception while re-sorting attachments is only logged, so a failed z-order update
			// does not stop the frame.
			JTLog.e(TAG, "Soldier has been dead.");
		}
	}

	/**
	 * 士兵攻击力
	 */
	public int m_nDamage;

	/**
	 * 移动速度
	 */
	private float speed;

	/**
	 * 返回当前所在地图坐标节点
	 * 
	 * @return
	 */
	public int getCurrentMapIndex()
	{
		// Row-major index. For example, row 3, column 5 on a map 20 blocks wide gives 3 * 20 + 5 =
		// 65.
		return (int) (curRowIndex * GameScene.mapWidthBlocks + curColIndex);
	}

	private void playAnimation(int direction)
	{
		troop.getSoldierProperty(m_nSoldierIndex, 2);

		// Sprites with resource id 1 use two actions per direction, so the action index is
		// direction * 2. For example, down (1) maps to action 2. Other sprites use the direction
		// as the action index.
		if (soldierType.m_nSoldierResId == 1)
		{
			setActionIndex(direction * 2);
		}
		else
		{
			setActionIndex(direction);
		}
	}
	
	/**
	 * 开始行军
	 */
	public void startMarch()
	{
		// Troop property 6 is the entrance id. An entrance on the top row starts the unit moving
		// down, an entrance on the left column starts it moving right, and any other entrance
		// starts it moving left.
		int nEntryID = troop
				.getSoldierProperty(m_nSoldierIndex, 6);

		curColIndex = GameScene.m_aiMapEntryCol[nEntryID];
		curRowIndex = GameScene.m_aiMapEntryRow[nEntryID];

		if (curRowIndex <= 0)
		{
			m_nDirection = ANIMATION_DIR_DOWN;
		}
		else if (curColIndex <= 0)
		{
			m_nDirection = ANIMATION_DIR_RIGHT;
		}
		else
		{
			m_nDirection = ANIMATION_DIR_LEFT;
		}

		playAnimation(m_nDirection);
		
		float SPRITE_WIDTH = getWidth();
		float SPRITE_HEIGHT = getHeight();
		
		float pX = GameScene.getCenteredSpritePosXByColIndex((int)curColIndex, SPRITE_WIDTH);
		float pY = GameScene.getCenteredSpritePosYByRowIndex((int)curRowIndex, SPRITE_HEIGHT);

		// 将士兵放到入口外侧
		int blockOffsetCount = 0;
		switch (m_nDirection)
		{
		case ANIMATION_DIR_DOWN:
			// Places the sprite fully outside the entrance: its size in blocks plus one. For
			// example, height 150 with 60-pixel blocks gives (int)(2.5 + 1) = 3 blocks, which is
			// 180 pixels up.
			blockOffsetCount = (int) (SPRITE_HEIGHT / GameScene.mapBlockSize + 1);
			pY -= blockOffsetCount * GameScene.mapBlockSize;
			break;
		case ANIMATION_DIR_LEFT:
			blockOffsetCount = (int) (SPRITE_WIDTH / GameScene.mapBlockSize + 1);
			pX += blockOffsetCount * GameScene.mapBlockSize;
			break;
		case ANIMATION_DIR_RIGHT:
			blockOffsetCount = (int) (SPRITE_WIDTH / GameScene.mapBlockSize + 1);
			pX -= blockOffsetCount * GameScene.mapBlockSize;
			break;
		case ANIMATION_DIR_UP:
			blockOffsetCount = (int) (SPRITE_HEIGHT / GameScene.mapBlockSize + 1);
			pY += blockOffsetCount * GameScene.mapBlockSize;
			break;
		default:
			break;
		}

		// This many block boundaries are crossed before the grid indices start changing, so the
		// walk back onto the map does not move curRowIndex or curColIndex.
		blockCountBetweenEntrance = blockOffsetCount;
		setX(pX);
		setY(pY);

		pointInSmallMap.setX(pX + pointInSmallMap.getWidth() / 2);
		pointInSmallMap.setY(pY + pointInSmallMap.getHeight() / 2);
		// 按阵型错开士兵位置
		if (troop.getSoldierProperty(m_nSoldierIndex, 0) == 3)
		{
			// Formation type 3 is two columns: even-indexed soldiers are pushed +15 pixels and
			// odd-indexed ones -15 pixels, perpendicular to the direction of travel.
			int nQuotiety = m_nSoldierIndex % 2 == 0 ? +1 : -1;
			if (m_nDirection == ANIMATION_DIR_UP || m_nDirection == ANIMATION_DIR_DOWN)
			{
				setX(getX() + nQuotiety * SWING_LENGTH);
				offsetX = nQuotiety * SWING_LENGTH;
				teamType.setRowCol(1, nQuotiety + 1);
			}
			else
			{
				setY(getY() + nQuotiety * SWING_LENGTH);
				offsetY = nQuotiety * SWING_LENGTH;
				teamType.setRowCol(nQuotiety + 1, 1);
			}
		}
		else if (troop.getSoldierProperty(m_nSoldierIndex, 0) == 2)
		{
			// Formation type 2 is three columns: index % 3 == 0 stays centred, 1 shifts +15 pixels
			// and 2 shifts -15 pixels.
			if (m_nSoldierIndex % 3 == 1 || m_nSoldierIndex % 3 == 2)
			{
				int nQuotiety = m_nSoldierIndex % 3 == 1 ? +1 : -1;
				if (m_nDirection == ANIMATION_DIR_UP || m_nDirection == ANIMATION_DIR_DOWN)
				{
					setX(getX() + nQuotiety * SWING_LENGTH);
					offsetX = nQuotiety * SWING_LENGTH;
					teamType.setRowCol(1, nQuotiety + 1);
				}
				else
				{
					setY(getY() + nQuotiety * SWING_LENGTH);
					offsetY = nQuotiety * SWING_LENGTH;
					teamType.setRowCol(nQuotiety + 1, 1);
				}
			}
		}
		
		float moveX = 0;
		float moveY = 0;
		switch (m_nDirection)
		{
		case ANIMATION_DIR_DOWN:
			moveY = MOVE_STEP;
			break;
		case ANIMATION_DIR_LEFT:
			moveX = -MOVE_STEP;
			break;
		case ANIMATION_DIR_RIGHT:
			moveX = +MOVE_STEP;
			break;
		case ANIMATION_DIR_UP:
			moveY = -MOVE_STEP;
			break;
		default:
			break;
		}

		// Starts the first step. The step duration is MOVE_STEP / speed seconds; for example,
		// speed 30 gives 0.2 s per 6-pixel step.
		move(1.0f * MOVE_STEP / (speed * DEBUG_SPEED_FAC), moveX, moveY);

	}

	private int moveCount;
	private int moveCountAdd;
	private final float DEBUG_SPEED_FAC = 1;
	private boolean isNeedUpdateIndex;

	/**
	 * One movement step. When the step finishes, its listener calls move() again, so the walk
	 * continues until the soldier dies, escapes or starts playing dead.
	 */
	private void move(float time, final float x, final float y)
	{
		// Game speed divides the step duration. For example, a 0.2 s step at speed 2 takes 0.1 s,
		// and a reported speed of 0 is treated as 1.
		float durationFactor = (GameSpeedMgr.instance().getGameSpeed() == 0 ? 1
				: GameSpeedMgr.instance().getGameSpeed());

		boolean isNeedNew = false;
		// A new modifier is built only when there is none, or when the game speed or the step
		// vector has changed. A change of unit speed alone reuses the old modifier, which keeps
		// the duration it was built with.
		if ((MBM == null) || (currentSpeedOption != durationFactor) || (currentMoveX != x) || (currentMoveY != y))
		{
			isNeedNew = true;
		}

		currentSpeedOption = durationFactor;
		currentMoveX = x;
		currentMoveY = y;

		// The listener keeps every attachment in step with the soldier and runs the per-block
		// navigation when each step ends.
		if (isNeedNew)
		{
			// 加速度值或者移动方向发生了变化，就需要重新设定新的运动轨迹
			MBM = new PausableMoveByModifier(time / durationFactor, x, y, new IEntityModifier.IEntityModifierListener()
			{
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
				{
				}

				// Each frame, this pauses the step while the unit plays dead. It also moves the
				// minimap dot, hiding it outside the map bounds, and drags the blood band,
				// effects, shadows and bound bullets along.
				@Override
				public void onManagedUpdate(IModifier<IEntity> pModifier, IEntity pItem)
				{
					((PausableMoveByModifier) pModifier).setPause(isPretendDead);

					pointInSmallMap.setX(getX() - pointInSmallMap.getWidth() / 2);
					pointInSmallMap.setY(getY() - pointInSmallMap.getHeight() / 2);

					if (pointInSmallMap.getX() < 0 || pointInSmallMap.getY() < 0 || pointInSmallMap.getX() > GameScene.mapWidth || pointInSmallMap.getY() > GameScene.mapHeight)
					{
						pointInSmallMap.setVisible(false);
					}
					else
					{
						pointInSmallMap.setVisible(true);
					}

					setBloodPosition();
					setOnFireEffectPosition();
					setSlowEffectPosition();
					setHealUpEffectPosition();

					if (shadow != null)
					{
						setShadowPosition(getX(), getY());
					}
					
					// Re-sorts by the current Y, so units lower on screen draw in front.
					setZIndex((int) getY());
					if (bindedBulletList != null)
					{
						for (int index = 0; index < bindedBulletList.size(); index++)
						{
							bindedBulletList.get(index).syncWithSoldier();
						}
					}
					
					boolean isOut = false;
					// The fraction of this step that has played. Reaching 0.5 marks the unit as
					// half out of the entry.
					float percent = pModifier.getSecondsElapsed() / pModifier.getDuration();
					if (percent >= 0.5f)
					{
						isOut = true;
					}

					if (!isHalfOutOfEntry && isOut)
					{
						isHalfOutOfEntry = true;
					}
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
				{
					// moveCount counts only steps taken while not stunned and drives the
					// block-boundary check. moveCountAdd counts every step and drives the
					// out-of-entry check.
					if (!m_bFaint)
					{
						moveCount++;
					}
					moveCountAdd++;

					pointInSmallMap.setX(getX() - pointInSmallMap.getWidth() / 2);
					pointInSmallMap.setY(getY() - pointInSmallMap.getHeight() / 2);

					detectCurrentMapBlock();
					
					int nExitId = troop.getSoldierProperty(m_nSoldierIndex, 7);
					int nEntranceId = troop.getSoldierProperty(m_nSoldierIndex, 6);

					// The unit counts as out of the entry once moveCountAdd * mapBlockSize /
					// MOVE_STEP reaches 2.4 times its larger side. For example, 60-pixel blocks
					// add 10 per step, so a 150-pixel sprite needs 360, which is 36 steps.
					float DISTANCE = (getHeight() < getWidth() ? getWidth() : getHeight());
					DISTANCE *= 2.4f;

					if (!isOutOfEntry)
					{
						if ((moveCountAdd * GameScene.mapBlockSize / MOVE_STEP) >= DISTANCE)
						{
							isOutOfEntry = true;
							moveCountAdd = 0;
						}
					}

					// A block boundary has been reached after mapBlockSize / MOVE_STEP counted
					// steps. At each boundary the formation drift is cleared.
					if (moveCount >= GameScene.mapBlockSize / MOVE_STEP)
					{
						// While boundaries outside the entrance remain, the unit keeps its
						// direction and its grid indices stay unchanged. From the last of them on,
						// each boundary picks a direction and advances one index.
						blockCountBetweenEntrance--;
						if (blockCountBetweenEntrance > 0)
						{
							moveCount = 0;
							isSlope = false;
							offsetX = 0;
							offsetY = 0;
							isNeedUpdateIndex = false;
						}
						else
						{
							isSlope = false;
							offsetX = 0;
							offsetY = 0;
							isNeedUpdateIndex = true;

							// Race 2 units use the exit-seeking air rule. Ground units probe the
							// neighbouring tiles.
							if (m_nUnitRace == 2)
							{
								m_nDirection = getDirectionForAirForce(GameScene.mapWidthBlocks,
										GameScene.mapHeightBlocks, m_nDirection, GameScene.m_aiMapExitCol[nExitId],
										GameScene.m_aiMapExitRow[nExitId], GameScene.m_aiMapEntryCol[nEntranceId],
										GameScene.m_aiMapEntryRow[nEntranceId]);
							}
							else
							{
								m_nDirection = getDirectionForGroundForce(m_nDirection);
							}

							moveCount = 0;
						}
					}

					// The slope flag is taken from the new direction only when no slope is active,
					// and the flag bit is always cleared before the direction is used as an index.
					if (isSlope == false)
					{
						isSlope = (m_nDirection & DIR_SLOPE_FLAG) == DIR_SLOPE_FLAG;
						// remove isSlope flag.
						m_nDirection &= ~DIR_SLOPE_FLAG;
					}

					// 转向判断
					playAnimation(m_nDirection);

					// A stunned unit gets a zero vector, so it stands still but keeps issuing
					// steps. Its grid index is not advanced either, because the switch is skipped.
					float moveX = 0;
					float moveY = 0;
					if (!m_bFaint)
					{
						switch (m_nDirection)
						{
						case 0:
							moveX = MOVE_STEP;
							if (isNeedUpdateIndex)
							{
								curColIndex++;
							}
							break;
						case 1:
							moveY = MOVE_STEP;
							if (isNeedUpdateIndex)
							{
								curRowIndex++;
							}
							break;
						case 2:
							moveX = -MOVE_STEP;
							if (isNeedUpdateIndex)
							{
								curColIndex--;
							}
							break;
						case 3:
							moveY = -MOVE_STEP;
							if (isNeedUpdateIndex)
							{
								curRowIndex--;
							}
							break;
						default:
							break;
						}
					}

					// Hole state changes only on the step that advances the grid index, so
					// entering and leaving a hole line up with block boundaries.
					if (isNeedUpdateIndex)
					{
						holeLogic();
						isNeedUpdateIndex = false; // 应该每 move 一个坐标设置一次
					}
					
					// While turning, the formation drift is added to the step so the soldier
					// slides into its new formation slot over the block.
					if (isSlope)
					{
						moveX += offsetX;
						moveY += offsetY;
					}
					move(1.0f * MOVE_STEP / (speed * DEBUG_SPEED_FAC), moveX, moveY);
				}
			});

			// A new modifier is registered only for a live, non-escaped unit.
			if (!getIsDead() && !getIsEscaped())
			{
				registerEntityModifier(MBM);
			}
		}
		else
		{
			// 运动轨迹不变时复用原有的 modifier
			if (MBM != null)
			{
				// The same vector and speed factor restart the existing modifier.
				MBM.reset();
			}

			// Dead, escaped or dying units end the chain here: all modifiers are cleared and MBM
			// is nulled, so no further steps are started.
			if (getIsDead() || getIsEscaped() || isPlayingDead)
			{
				clearEntityModifiers();
				MBM = null;
			}
		}
	}
	
	/**
	 * 处理钻入洞口逻辑
	 */
	private void holeLogic()
	{
		// Runs once per grid advance, and only on maps that have holes. Entering the hole flags
		// come from getDirectionForGroundForce, and here they are turned into fades.
		if (!GameScene.hasWholes)
		{
			return;
		}
		
		if (isOutingHole)
		{
			outingHole();
		}
		else if (isIningHole)
		{
			// Entering a hole: the current alpha is saved and the unit fades to 0 over 0.4 s
			// (VISIBLE_ALPHA used as the duration). While isInHole is set, show and hide leave
			// alpha alone.
			isIningHole = false;
			isInHole = true;
			savedAlpha = getAlpha();
			
			AlphaModifier amInHole = new AlphaModifier(VISIBLE_ALPHA, getAlpha(), 0);
			
			amInHole.setAutoUnregisterWhenFinished(true);
			registerEntityModifier(amInHole);
		}
	}
	
	/**
	 * 士兵执行钻出洞口逻辑
	 */
	private void outingHole()
	{
		// Fades from the current alpha back to the alpha saved on entry over 0.4 s. The hole flags
		// are cleared only when the fade finishes.
		AlphaModifier amOutHole = new AlphaModifier(VISIBLE_ALPHA, getAlpha(), savedAlpha, new IEntityModifier.IEntityModifierListener()
		{
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
			{
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
			{
				isInHole = false;
				isOutingHole = false;
			}
			
			@Override
			public void onManagedUpdate(IModifier<IEntity> pModifier, IEntity pItem)
			{			
			}
		});
		amOutHole.setAutoUnregisterWhenFinished(true);
		registerEntityModifier(amOutHole);
	}
	
	private void setFaintEffectPosition()
	{
		float offsetX = getX();
		float offsetY = getY();

		faintEffect.setPosition((getWidth() - bloodBand.getWidth()) / 2 - getWidth() / 2 + offsetX, -GAP_BETWEEN_BLOOD_BAND_AND_SOLDIER + offsetY - getHeight() + 20);
	}
	
	private void setBloodPosition()
	{
		float offsetX = getX();
		float offsetY = getY();

		// Centres the band on the soldier's X and places it 2 pixels above the top of the sprite.
		// (width - bandWidth) / 2 - width / 2 reduces to -bandWidth / 2, so X = 200 with a
		// 40-pixel band gives 180.
		bloodBand.setPosition((getWidth() - bloodBand.getWidth()) / 2 - getWidth() / 2 + offsetX, -GAP_BETWEEN_BLOOD_BAND_AND_SOLDIER + offsetY - getHeight());
	}
	
	private void setHealUpEffectPosition()
	{
		if (healUpEffect != null)
		{
			float offsetX = getX();
			float offsetY = getY();
		
			// Effect clips follow the soldier's position with no offset.
			healUpEffect.setPosition(offsetX, offsetY);
		}
	}
	
	private void setSlowEffectPosition()
	{
		if (slowEffect != null)
		{
			float offsetX = getX();
			float offsetY = getY();
		
			slowEffect.setPosition(offsetX, offsetY);
		}
	}
	
	private void setOnFireEffectPosition()
	{
		if (onFireEffect != null)
		{
			float offsetX = getX();
			float offsetY = getY();
		
			onFireEffect.setPosition(offsetX, offsetY);
		}
	}

	//表示是否通知离开地图了 因为偏差的原因，使得可能真实离开地图比离开地图通知早
	private boolean isEscapeDetected;
	private boolean isInHole;
	private boolean isOutingHole;
	private boolean isIningHole;
	/**
	 * The number of off-map blocks between the starting point and the entrance, counted down in
	 * onModifierFinished. Once it reaches 0, normal block navigation begins.
	 */
	private int blockCountBetweenEntrance;
	/**
	 * The alpha saved on entering a hole and restored by outingHole. It starts at 1 for a unit
	 * that has not entered a hole yet.
	 */
	private float savedAlpha = 1.0f;

	public boolean m_bFireTactics;
	/** 是否处于燃烧状态，如果是，则为true */
	public boolean m_bFire;

	public boolean canPretendDead;
	public boolean isPretendDead;

	/**
	 * Bounds for the random number of logic() rounds before the unit plays dead.
	 */
	private final int PRETEND_DEAD_FRAME_MIN = 150;
	private final int PRETEND_DEAD_FRAME_MAX = 250;
	private int pretendDeadFrameCounter;
	private int pretendDeadTargetFrame;
	private Random random = new Random();

	public boolean isPretendDead()
	{
		return isPretendDead;
	}

	/**
	 * Called once per logic() round. Stunned units do not count. The first call picks a target and
	 * later calls count up to it. At the target, the unit is flagged as playing dead, which pauses
	 * its step, and a one-shot action runs the runnable that ends the act.
	 */
	public void pretendDeadLogic()
	{
		if (!canPretendDead)
		{
			return;
		}

		if (m_bFaint)
		{
			return;
		}

		if (pretendDeadTargetFrame == 0)
		{
			// nextInt(100) + 150 gives a target from 150 to 249 rounds. A value of 0 means no
			// target has been picked yet.
			pretendDeadTargetFrame = new Random().nextInt(PRETEND_DEAD_FRAME_MAX - PRETEND_DEAD_FRAME_MIN)
					+ PRETEND_DEAD_FRAME_MIN;
		}
		else
		{
			pretendDeadFrameCounter++;
			if (pretendDeadFrameCounter >= pretendDeadTargetFrame)
			{
				if (!isPretendDead)
				{
					isPretendDead = true;
					int animationIndex = getActionIndex();
					
					// Ends the act: resumes the step and resets both counters to 0 so that a new
					// random target is drawn on the next round.
					Runnable pretendDeadOver = new Runnable()
					{
						@Override
						public void run()
						{
							MBM.setPause(false);
							isPretendDead = false;

							getActionIndex();
							pretendDeadTargetFrame = 0;
							pretendDeadFrameCounter = 0;
						}
					};
					
					// 生成一个 1 次的 runnable 传给动画引擎
					postCartoonOperationToQueue(animationIndex + 1, 1, pretendDeadOver);
				}
			}
		}
	}

	/**
	 * Before the exit is detected, this reads the tile under the unit: 5 marks the exit, and 10
	 * marks a hole for non-air units. After the exit is detected, the unit is steered straight off
	 * the nearest edge and escape() is called once its sprite is half past the map border.
	 */
	private void detectCurrentMapBlock()
	{
		if (isEscapeDetected && !m_bEscaped)
		{
			switch (m_nDirection)
			{
			case ANIMATION_DIR_LEFT:
				// Heading left but not yet at column 0: the unit turns up if it is on row 0,
				// otherwise down. The other directions follow the same pattern with their own
				// edge.
				if (curColIndex > 0)
				{
					if (curRowIndex == 0)
					{
						m_nDirection = ANIMATION_DIR_UP;
					}
					else
					{
						m_nDirection = ANIMATION_DIR_DOWN;
					}
				}
				else
				{
					// At the left column, the unit escapes once its X plus half its width is at or
					// past 0, that is, once the sprite's centre line has left the map.
					if (mX + (getWidth() / 2) <= 0)
					{
						escape();
					}
				}
				break;
			case ANIMATION_DIR_RIGHT:
				if (curColIndex < GameScene.mapWidthBlocks - 1)
				{
					if (curRowIndex == 0)
					{
						m_nDirection = ANIMATION_DIR_UP;
					}
					else
					{
						m_nDirection = ANIMATION_DIR_DOWN;
					}
				}
				else
				{
					if (mX - (getWidth() / 2) >= GameScene.mapWidth)
					{
						escape();
					}
				}
				break;
			case ANIMATION_DIR_UP:
				if (curRowIndex > 0)
				{
					if (curColIndex == 0)
					{
						m_nDirection = ANIMATION_DIR_LEFT;
					}
					else
					{
						m_nDirection = ANIMATION_DIR_RIGHT;
					}
				}
				else
				{
					if (mY + (getHeight() / 2) <= 0)
					{
						escape();
					}
				}
				break;
			case ANIMATION_DIR_DOWN:
				if (curRowIndex < GameScene.mapHeightBlocks - 1)
				{
					if (curColIndex == 0)
					{
						m_nDirection = ANIMATION_DIR_LEFT;
					}
					else
					{
						m_nDirection = ANIMATION_DIR_RIGHT;
					}
				}
				else
				{
					if (mY - (getHeight() / 2) >= GameScene.mapHeight)
					{
						escape();
					}
				}
				break;
			}
		}
		else
		{
			// The tile under the unit's current grid position decides whether the exit or a hole
			// has been reached.
			int currentMapBlockData = GameScene.getMapBlock((int) curColIndex, (int) curRowIndex);
			switch (currentMapBlockData)
			{
			case 5:
				// 出口
				isEscapeDetected = true;
				break;
			case 10:
				// 洞口
				if (m_nUnitRace != 2)
				{
					m_bIsInHole = true;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 查找新的可移动路线。当前方向不可通行时，则转向其他可移动方向<br>
	 * 
	 * @param curDirection
	 * @return
	 */
	private int getDirectionForGroundForce(int curDirection)
	{
		// Directions run clockwise (0 right, 1 down, 2 left, 3 up), so adding 1 turns right. The
		// probe order is: straight ahead, right turn, left turn. The unit never reverses.
		int direction = curDirection;
		// The low 4 bits of the next tile are tested: 1, 10 and 5 are passable. For example,
		// facing right (0) with a blocked path, it tries 1 (down), then 3 (up). If the third probe
		// also fails, the loop ends with the direction wrapped back to the original.
		for (int i = 0; i < 3; i++)
		{
			int nNextMapData = GameScene.getNextMapBlock((int) curColIndex, (int) curRowIndex, direction);

			// 只有道路、洞口和出口可以通行
			if ((nNextMapData & 0xf) != 1 && (nNextMapData & 0xf) != 10 && (nNextMapData & 0xf) != 5)
			{
				if (i == 0)
				{
					direction = (direction + 1) % 4;
				}
				else if (i == 1)
				{
					direction = (direction + 2) % 4;
				}
				else if (i == 2)
				{
					direction = (direction + 1) % 4;
				}

				continue;
			}

			// 钻入洞口处理逻辑
			if (!isInHole && ((nNextMapData & 0xf) == 10))
			{
				// Stepping onto a hole tile from outside starts the entry fade at the next grid
				// advance.
				isIningHole = true;
			}
			
			// 钻出洞口处理逻辑
			if (isInHole && ((nNextMapData & 0xf) == 1))
			{
				// While inside a hole, the first road tile ahead starts the exit fade. The check
				// on isOutingHole keeps the flag from being raised again while it is already set.
				if (!isOutingHole)
				{
					isOutingHole = true;
				}
			}

			break;
		}
		
		// A turn moves the unit's formation slot. The slope flag added below then applies the
		// resulting drift over the next block.
		calcOffsetXY(curDirection, direction);
		
		if (curDirection != direction)
		{
			direction |= DIR_SLOPE_FLAG;
		}
				
		return direction;
	}

	/**
	 * Only an actual turn asks TeamTypeMgr to rearrange this soldier's slot.
	 */
	private void calcOffsetXY(int oriDir, int curDir)
	{
		if (oriDir != curDir)
		{
			TeamTypeMgr.instance().teamPositionChange(teamType, this, oriDir, curDir);
		}	
	}

	/**
	 * 查找空军新的可移动路线 <br>
	 * 1、位于出口所在行或列时，直接向出口移动<br>
	 * 2、位于地图中线且入口与出口的列或行对称时，按出口方位顺时针或逆时针转向<br>
	 * 
	 * @param direction
	 * @param ExitCol
	 * @param ExitRow
	 * @param EntranceCol
	 * @param EntranceRow
	 * @return
	 */
	private int getDirectionForAirForce(int MapW, int MapH, int direction, int ExitCol, int ExitRow, int EntranceCol, int EntranceRow)
	{
		// The unit turns only when it is on a map midline or on the exit's row or column, and only
		// if it is not already travelling along the exit's column (vertically) or row
		// (horizontally).
		if (
		// 位于中线(地图的横向和竖向一半位置)或出口所在行列
		((curColIndex == MapW / 2) || (curRowIndex == MapH / 2) || ((ExitCol == curColIndex) || (ExitRow == curRowIndex)))
		// 已沿出口所在行列移动时不再转向
				&& (!((ExitCol == curColIndex) && ((direction == ANIMATION_DIR_UP) || (direction == ANIMATION_DIR_DOWN))) && !((ExitRow == curRowIndex) && ((direction == ANIMATION_DIR_LEFT) || (direction == ANIMATION_DIR_RIGHT)))))
		{
			// Off the exit's row and column, the unit turns only on a midline, only when the
			// entrance and exit mirror each other across the map, and only if it is not already
			// moving along that midline. On the exit's row or column, it heads straight for the
			// exit, with columns checked before rows.
			if (ExitCol != curColIndex && ExitRow != curRowIndex)
			{
				// 这里是在地图中线
				if (!((MapH / 2 == curRowIndex) && (direction == ANIMATION_DIR_LEFT || direction == ANIMATION_DIR_RIGHT))
						&& !((MapW / 2 == curColIndex) && (direction == ANIMATION_DIR_UP || direction == ANIMATION_DIR_DOWN))
						&& (EntranceCol + ExitCol == MapW - 1 || EntranceRow + ExitRow == MapH - 1))
				{
					// On the horizontal midline: with the exit to the right, the unit turns
					// counter-clockwise, so down (1) becomes (1 + 3) % 4 = 0, right. With the exit
					// to the left, it turns clockwise.
					if (MapH / 2 == curRowIndex)
					{
						if (ExitCol > curColIndex)
						{
							direction = (direction + (4 - 1)) % 4;
						}
						else
						{
							direction = (direction + 1) % 4;
						}
					}
					else if (MapW / 2 == curColIndex)
					{
						// On the vertical midline: with the exit below, the unit turns clockwise,
						// so right (0) becomes 1, down. With the exit above, it turns
						// counter-clockwise.
						if (ExitRow > curRowIndex)
						{
							direction = (direction + 1) % 4;
						}
						else
						{
							direction = (direction + (4 - 1)) % 4;
						}
					}
				}
			}
			else if (ExitCol > curColIndex)
			{
				// 向右运动
				direction = ANIMATION_DIR_RIGHT;
			}
			else if (ExitCol < curColIndex)
			{
				// 向左
				direction = ANIMATION_DIR_LEFT;
			}
			else if (ExitRow > curRowIndex)
			{
				// 向下
				direction = ANIMATION_DIR_DOWN;
			}
			else
			{
				// 向上
				direction = ANIMATION_DIR_UP;
			}
		}
		return direction;
	}

	/**
	 * 降低生命值<br>
	 * 
	 * @param nHP
	 */
	public void decreaseHP(float nHP)
	{
		// Damage without a tower, so no fire or slow side effects can trigger. A negative amount
		// heals.
		decreaseHP(nHP, null);
	}
	
	/**
	 * 降低生命值<br>
	 * 
	 * @param tower
	 */
	public void decreaseHP(Tower tower)
	{
		// Uses the tower's damage against this particular soldier, and lets that tower's special
		// type apply its effect.
		decreaseHP(tower.getDamageIncreased(this), tower);
	}

	/**
	 * 降低生命值<br>
	 * 
	 * @param nHP
	 * @param tower
	 */
	public synchronized void decreaseHP(float nHP, Tower tower)
	{
		// Ignored once the unit is dead, has reached the end, or is playing its death.
		// Synchronized because damage may arrive from more than one thread.
		if (m_bDead || m_bEnd || isPlayingDead)
		{
			return;
		}
		
		// The tech enforcement percentage scales the amount up: 100 damage at 20 becomes 100 + 20
		// = 120. Heals (negative amounts) are scaled the same way, and the result is clamped to 0
		// and m_nMaxHP.
		m_nCurrHP -= (TechTree.instance().getTechEffectEnforcement(this) * nHP) / 100 + nHP;
		m_nCurrHP = m_nCurrHP < 0 ? 0 : m_nCurrHP;
		if (m_nCurrHP >= m_nMaxHP)
		{
			m_nCurrHP = m_nMaxHP;
		}
		// Requires a bound blood band. The bar width is the HP fraction; for example, 300 of 500
		// HP gives 0.6.
		float BLOOD_RATIO = m_nCurrHP * 1.0f / m_nMaxHP;
		bloodBand.setHPWidth(BLOOD_RATIO);

		// Reaching 0 HP starts the death sequence, and no tower effect is applied.
		if (m_nCurrHP <= 0)
		{
			die();
			return;
		}
		
		if (tower == null)
		{
			return;
		}
			
		// Fire towers ignite only a unit that is not already burning and is not under the rocks
		// tactic.
		if (!m_bFireTactics && tower.towerType.m_nSpecialType == TowerType.SPECIAL_DAMAGE)
		{				
			if (!m_bFire) // 尚未处于火焰状态
			{
				int percent = tower.towerType.m_abMatrix[TowerType.IDX_SLOW_RATE][tower.m_nCurrLevel];
				
				// Ignites when a random 0–99 exceeds the rate. For example, a rate of 30 ignites
				// on 31–99, which is 69 chances in 100.
				if (this.random.nextInt(100) > percent)
				{
					m_bFire = true;
					int m_nBurning = tower.towerType.m_abMatrix[TowerType.IDX_SLOW_VALUE][tower.m_nCurrLevel];
					m_nLoseHpPS = m_nBurning;
					// The matrix time is in milliseconds and divided as an int. For example, 2500
					// gives 2 seconds.
					m_nTotalOnFireTime = tower.towerType.m_abMatrix[TowerType.IDX_SLOW_TIME][tower.m_nCurrLevel] / 1000;
					
					String msg = "火焰缠身。持续时间：" + tower.towerType.m_abMatrix[TowerType.IDX_SLOW_TIME][tower.m_nCurrLevel];
					JTLog.d(TAG, msg);
				}
			}
		}
		else if (tower.towerType.m_nSpecialType == TowerType.SPECIAL_SLOW)
		{
			// A slow lands only when the random value is below the rate. A value of 100 or more
			// from the slow matrix stuns instead, and an existing stun is not extended.
			int percent = Tool.getRandom(0, 100);
			int slowPercent = tower.towerType.m_abMatrix[TowerType.IDX_SLOW_RATE][tower.m_nCurrLevel];
			if (percent >= slowPercent)
			{
				return;
			}
			m_nSlow = tower.towerType.m_abMatrix[TowerType.IDX_SLOW_VALUE][tower.m_nCurrLevel];
			
			if (m_nSlow >= 100)
			{
				if (!m_bFaint)
				{
					m_bFaint = true;
					m_nTotalFaintTime = tower.towerType.m_abMatrix[TowerType.IDX_SLOW_TIME][tower.m_nCurrLevel] / 1000;
				}
			}
			else
			{
				m_bSlow = true;
				m_nTotalSlowTime = tower.towerType.m_abMatrix[TowerType.IDX_SLOW_TIME][tower.m_nCurrLevel] / 1000;	
			}
		}
	}

	/**
	 * @param bloodBand
	 */
	public void bindBloodBand(BloodBand bloodBand)
	{
		float offsetX = getX();
		float offsetY = getY();

		this.bloodBand = bloodBand;
		// Uses the same placement formula as setBloodPosition. The band is added to the soldier's
		// parent, so the soldier must already be attached.
		this.bloodBand.setPosition((getWidth() - bloodBand.getWidth()) / 2 - getWidth() / 2 + offsetX, -GAP_BETWEEN_BLOOD_BAND_AND_SOLDIER + offsetY - getHeight());

		this.bloodBand.addToEntity(getParent());
	}

	public void unbindBloodBand()
	{
		bloodBand.removeFromEntity();
	}
	
	public void bindHealUpEffect()
	{
		// Only one heal effect is shown at a time. Further heals while it plays do not restart it.
		if (healUpEffect == null)
		{
			float offsetX = getX();
			float offsetY = getY();

			Animations healUpAnimation = AnimationDecoder.instance().getAnimations("effect/hp_up");
			// Plays once at 60 FPS and then unbinds itself through the finish listener.
			healUpAnimation.setPlayCountMax(1);
			
			healUpEffect = new ClipSprite(0, 0, 0, 0, healUpAnimation, getVertexBufferObjectManager());
			healUpEffect.startAnimation();
			healUpEffect.setCurrentAnimationFPS(60);
			healUpEffect.setPosition(offsetX, offsetY);
			healUpEffect.setChangedAnimationListener(new ClipSprite.ChangedAnimationListener()
			{
				@Override
				public void onPlayFinish()
				{
					unbindHealUpEffect();
				}
			});
			
			getParent().attachChild(healUpEffect);
			healUpEffect.setZIndex(getZIndex() + 10);
			AppContext.getGameActivityInstace().gameScene.addEffect(healUpEffect);
		}
	}
	
	public void bindOnFireEffect()
	{
		float offsetX = getX();
		float offsetY = getY();

		// Creates a new clip on each call; callers are expected to check isOnFireEffectBinded
		// first. The burn timer in onManagedUpdate runs only while this clip exists.
		Animations fireAnimation = AnimationDecoder.instance().getAnimations("bullet/flame_explosion");
		
		onFireEffect = new ClipSprite(0, 0, 0, 0, fireAnimation, getVertexBufferObjectManager());
		onFireEffect.startAnimation();
		onFireEffect.setPosition(offsetX, offsetY);
		getParent().attachChild(onFireEffect);
		onFireEffect.setZIndex(getZIndex() + 10);
		AppContext.getGameActivityInstace().gameScene.addEffect(onFireEffect);
	}
	
	public void unbindOnFireEffect()
	{
		if (onFireEffect != null)
		{
			// Removal is queued to the update thread. The inner null check covers several unbind
			// calls queued before the first one runs.
			AppContext.getGameActivityInstace().getEngine().runOnUpdateThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (onFireEffect != null)
					{
						AppContext.getGameActivityInstace().gameScene.removeEffect(onFireEffect);
						onFireEffect.dispose();
						onFireEffect.detachSelf();
						onFireEffect = null;
					}
				}
			});
		}
	}
	
	public void unbindHealUpEffect()
	{
		if (healUpEffect != null)
		{
			AppContext.getGameActivityInstace().getEngine().runOnUpdateThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (healUpEffect != null)
					{
						AppContext.getGameActivityInstace().gameScene.removeEffect(healUpEffect);
						healUpEffect.dispose();
						healUpEffect.detachSelf();
						healUpEffect = null;
					}
				}
			});
		}
	}

	public ClipSprite faintEffect;
	/**
	 * 晕眩效果绑定
	 */
	public void bindFaintEffect()
	{
		// Requires MBM, so startMarch must have run. The current step is paused until
		// unbindFaintEffect resumes it.
		MBM.setPause(true);

		float offsetX = getX();
		float offsetY = getY();

		Animations faintAnimation = AnimationDecoder.instance().getAnimations("effect/yun");

		faintEffect = new ClipSprite(0, 0, 0, 0, faintAnimation, getVertexBufferObjectManager());
		faintEffect.startAnimation();
		faintEffect.setPosition(offsetX, -GAP_BETWEEN_BLOOD_BAND_AND_SOLDIER + offsetY - getHeight() + 20);
		getParent().attachChild(faintEffect);
		faintEffect.setZIndex(getZIndex() + 10);
		AppContext.getGameActivityInstace().gameScene.addEffect(faintEffect);
	}

	/**
	 * 狙击
	 */
	public void snipeBySniper()
	{
		// Elite resource ids lose 60% of max HP and all others lose 100%, before tech scaling, so
		// a sniped non-elite always dies.
		boolean isElite = false;
		int soldierResID = soldierType.m_nSoldierResId;
		if(soldierResID == 5|| soldierResID == 6||
				soldierResID == 12||
				soldierResID == 13||
				soldierResID == 17||
				soldierResID == 18|| soldierResID == 20||
				soldierResID == 25)
		{
			isElite = true;
		}
		float lostHp = m_nMaxHP * (isElite == true ? 0.6f : 1f);
		decreaseHP(lostHp);
	}
	
	/**
	 * 轰炸
	 */
	public void bombByBomb()
	{
		// A flat 2000 damage, before tech scaling.
		float lostHp = 2000f;
		decreaseHP(lostHp);
	}

	/**
	 * 石沙烧伤
	 */
	public void fireByRocks()
	{
		// Burns for 10.3 s at 10% of max HP per second (for example, 80 HP/s on 800 max HP). A
		// second call while burning changes nothing.
		if(!m_bFireTactics)
		{
			m_nCurrentOnFireTime = 0;
			m_nTotalOnFireTime = 10.3f;
			m_bFireTactics = true;
			m_nLoseHpPS = m_nMaxHP * 0.1f;
			m_bFire = true;
		}
	}

	/**
	 * 从石沙烧伤的效果恢复
	 */
	public void recoverFromRocksFire()
	{
		m_bFire = false;
		m_bFireTactics = false;
	}

	/**
	 * 点穴
	 */
	public void stun()
	{
		// Stuns for 2 seconds from now. Like other stuns, the timer advances only while the faint
		// effect is bound.
		m_nCurFaintTime = 0;
		m_nTotalFaintTime = 2;
		m_bFaintTactic = true;
		m_bFaint = true;
	}
	
	public void recoverFromStun()
	{
		// Clears the stun flags at once, whatever time remains on the timer.
		m_bFaint = false;
		m_bFaintTactic = false;
	}
	
	public void unbindFaintEffect()
	{
		if (faintEffect != null)
		{
			// Resumes the step straight away; only the sprite cleanup is deferred to the update
			// thread.
			MBM.setPause(false);
			AppContext.getGameActivityInstace().getEngine().runOnUpdateThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (faintEffect != null)
					{
						AppContext.getGameActivityInstace().gameScene.removeEffect(faintEffect);
						faintEffect.dispose();
						faintEffect.detachSelf();
						faintEffect = null;	
					}
				}
			});
		}
	}
	
	/**
	 * 减速效果绑定
	 */
	public void bindSlowEffect()
	{
		float offsetX = getX();
		float offsetY = getY();

		Animations slowAnimation = AnimationDecoder.instance().getAnimations("effect/slow_down");

		slowEffect = new ClipSprite(0, 0, 0, 0, slowAnimation, getVertexBufferObjectManager());
		slowEffect.startAnimation();
		slowEffect.setPosition(offsetX, offsetY);
		getParent().attachChild(slowEffect);
		slowEffect.setZIndex(getZIndex() + 10);
		AppContext.getGameActivityInstace().gameScene.addEffect(slowEffect);
	}
	
	public void unbindSlowEffect()
	{
		if (slowEffect != null)
		{
			AppContext.getGameActivityInstace().getEngine().runOnUpdateThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (slowEffect != null)
					{
						AppContext.getGameActivityInstace().gameScene.removeEffect(slowEffect);
						slowEffect.dispose();
						slowEffect.detachSelf();
						slowEffect = null;
					}
				}
			});
		}
	}
	
	/**
	 * 停止士兵活动，包括动画和移动等<br>
	 */
	private void stopSoldierActivity()
	{
		// Stops the current step, so move() is not called again and the chain ends.
		stopAnimation();

		unregisterEntityModifier(MBM);
	}

	public boolean isBoss;
	public void dieImmediately()
	{
		// Bosses lose half of their max HP and other units all of it, before tech scaling.
		float bossFactor = (isBoss ? 0.5f : 1.0f);
		
		decreaseHP((int)(m_nMaxHP * bossFactor)); 
	}
	
	private void playDeadSound()
	{
		// The race decides the sound first: air, armour or ship. The remaining types each have a
		// 3-in-10 chance (nextInt(10) <= 2) of their own sound, checked in order, before falling
		// back to a random sound.
		if (soldierType.m_nRace == 2)
		{
			SoundPlayingMgr.instance().playSound("sound_soldier_dead_plane.mp3");
		}
		else if (soldierType.m_nRace == 1)
		{
			SoundPlayingMgr.instance().playSound("sound_soldier_dead_armor.mp3");
		}
		else if (soldierType.m_nRace == 3)
		{
			SoundPlayingMgr.instance().playSound("sound_soldier_dead_ship.mp3");
		}
		else if (soldierType.m_nSoldierResId == 2 && random.nextInt(10) <= 2)
		{
			SoundPlayingMgr.instance().playSound("sound_soldier_dead_flame.mp3");
		}
		else if (soldierType.m_bIsDoctor && random.nextInt(10) <= 2)
		{
			SoundPlayingMgr.instance().playSound("sound_soldier_dead_doctor.mp3");
		}
		else if (canPretendDead && random.nextInt(10) <= 2)
		{
			SoundPlayingMgr.instance().playSound("sound_soldier_dead_pretend_to_die.mp3");
		}
		else if (soldierType.m_nSoldierResId == 1 && !canPretendDead && random.nextInt(10) <= 2)
		{
			SoundPlayingMgr.instance().playSound("sound_soldier_dead_special.mp3");
		}
		else if (soldierType.m_nSoldierResId == 4 && random.nextInt(10) <= 2)
		{
			SoundPlayingMgr.instance().playSound("sound_soldier_dead_undead.mp3");
		}
		else
		{
			// Picks one of eight generic sounds, numbered 1 to 8.
			int randomID = random.nextInt(8) + 1;
			SoundPlayingMgr.instance().playSound("sound_soldier_dead_random_" + randomID + ".mp3");
		}
		
	}
	
	public boolean canAddMoney()
	{
		return canAddMoney;
	}
	
	public void moneyAdded()
	{
		canAddMoney = false;
	}

	/**
	 * 士兵死亡，解除绑定效果并播放死亡动画<br>
	 */
	private void die()
	{
		// The reward flag and the death flag are set immediately so that later hits are ignored.
		// Stopping, unbinding and the animation happen on the update thread.
		canAddMoney = true;
		playDeadSound();
		isPlayingDead = true;
		
		AppContext.getGameActivityInstace().runOnUpdateThread(new Runnable()
		{
			@Override
			public void run()
			{
				stopSoldierActivity();
				
				unbindBloodBand();
				unbindFaintEffect();
				unbindOnFireEffect();
				unbindSlowEffect();
				unbindHealUpEffect();
				
				unbindShadow();
				
				// Without a death animation, the unit counts as dead as soon as the runnable runs.
				// With one, m_bDead is set only when the animation finishes playing.
				if (deadAnimation == null)
				{
					m_bDead = true;
				}
				else
				{
					setAlpha(1f);
					setActionIndex(0);
					setZIndex((int)getY());
					// The death animation keeps the z-order calculated from the Y at which the
					// unit died.
					setForceResetZIndex(true);
					changeAnimation(AppContext.getGameActivityInstace().getEngine(), 
							deadAnimation, new ClipSprite.ChangedAnimationListener()
					{
						@Override
						public void onPlayFinish()
						{
							m_bDead = true;
						}
					});	
				}
				
				m_nCurrHP = 0;
				m_nDirection = 0;
			}
		});
	}
	
	public boolean isPlayingDead()
	{
		return isPlayingDead;
	}

	/**
	 * 让士兵逃离<br>
	 */
	public void escape()
	{
		// Set immediately so that onManagedUpdate and move() stop at once. The cleanup runs later
		// on the update thread.
		m_bEscaped = true;
		
		AppContext.getGameActivityInstace().runOnUpdateThread(new Runnable()
		{
			@Override
			public void run()
			{
				stopAnimation();
				unbindBloodBand();
				unbindFaintEffect();
				unbindSlowEffect();
				unbindHealUpEffect();
				unbindOnFireEffect();
				unbindShadow();
			}
		});
	}
	
	public void logic(float timePassed)
	{
		// Resets the radar flag each round before the other per-round logic, so reveals last one
		// round.
		isRadarSpottedThisRound = false;
		pretendDeadLogic();
		healLogic(timePassed);
	}
	
	/** 距上次治疗行为的时间 */
	private float currentHealTime;
	
	private void healLogic(float timePassed)
	{
		// Only healer types take part. The cooldown is counted in the same units as timePassed
		// against m_nCD.
		if (!soldierType.m_bIsHealAll && !soldierType.m_bIsHealSelf)
		{
			return;
		}
		
		currentHealTime += timePassed;
		if (currentHealTime < soldierType.m_nCD)
		{
			return;
		}
		
		// Healing fires only when the unit's own HP percentage is at or below at least one of the
		// two trigger thresholds.
		if (m_nCurrHP / m_nMaxHP * 100f > soldierType.m_nHealthTriggerSingle
				&& m_nCurrHP / m_nMaxHP * 100f > soldierType.m_nHealthTriggerMultiple)
		{
			return;
		}
		
		// Self-heal takes priority when a type has both flags; for example, 0.2 restores 20% of
		// max HP.
		if (soldierType.m_bIsHealSelf)
		{
			heal(soldierType.m_nAddHealthSingle / 100f);
			currentHealTime = 0;
		}
		else if (soldierType.m_bIsHealAll)
		{
			List<Soldier> list = AppContext.getGameActivityInstace().gameScene.getEnemies();
			if (list == null || list.size() == 0)
			{
				return;
			}
			
			int count = 0;
			// m_nHealthCount caps how many enemy list entries are examined. The cooldown resets as
			// soon as any entry is examined.
			for (int index = 0; index < list.size(); index++)
			{
				if (isSoldierInRangeForHealer(list.get(index)))
				{
					list.get(index).heal(soldierType.m_nAddHealthMultiple / 100f);
				}
				
				count++;
				currentHealTime = 0;
				if (count >= soldierType.m_nHealthCount)
				{
					break;
				}
			}
		}
	}
	
	public void heal(float percent)
	{
		// Heals through a negative decreaseHP, so it is clamped at max HP and ignored for dead or
		// dying units, and then shows the heal effect.
		decreaseHP(-percent * m_nMaxHP);
		
		bindHealUpEffect();
	}
	
	public boolean isInHole()
	{
		return isInHole;
	}
	
	/**
	 * 判断士兵是否未满血且在治疗范围内
	 * 
	 * @param soldier
	 * @return
	 */
	private boolean isSoldierInRangeForHealer(Soldier soldier)
	{
		boolean inRange;
		
		// A unit at full HP is never a heal target, whatever its distance.
		if (soldier.m_nCurrHP == soldier.m_nMaxHP)
		{
			inRange = false;
		}
		else
		{
			
			float towerPosX = getX();
			// Distance is measured from a point 20 pixels above the healer.
			float towerPosY = getY() - 20f;
			
			float soldierPosX = soldier.getX();
			float soldierPosY = soldier.getY();
			
			double distanceX = Math.abs(towerPosX - soldierPosX);
			double distanceY = Math.abs(towerPosY - soldierPosY);
			
			// A cheap bounding-box rejection comes first, followed by the exact check. For
			// example, with range 100, dx = 80 and dy = 80 pass the box, but the distance of 113
			// is out of range.
			if (distanceX > soldierType.m_nHealthRange)
			{
				inRange = false;
			}
			else if (distanceY > soldierType.m_nHealthRange)
			{
				inRange = false;
			}
			else
			{
				double distance = Math.sqrt(distanceX*distanceX + distanceY*distanceY);
				inRange = distance <= soldierType.m_nHealthRange;
			}
		}
		
		return inRange;
	}
	
	private List<Bullet> bindedBulletList = new ArrayList<Bullet>();
	/**
	 * 绑定随士兵移动同步的子弹
	 * 
	 * @param bullet
	 */
	public void bindBullet(Bullet bullet)
	{
		// Bound bullets are synced on every frame of every step by calling syncWithSoldier, and
		// the list is cleared on release.
		bindedBulletList.add(bullet);
	}	
	
	public void addToEntity(Entity entity)
	{
		entity.attachChild(this);
	}
	
	public void removeFromEntity(Entity entity)
	{
		// Removal goes through the activity's thread-safe removal, followed by the deferred
		// release of this soldier and its attachments.
		AppContext.getGameActivityInstace().removeEntityThreadSafely(this);
		releaseFromUpdateThread();
	}
	
	@Override
	public void release()
	{
		// Releases attachments on the calling thread. releaseFromUpdateThread does the same work
		// queued to the update thread.
		super.release();
		if (isBloodBandBinded())
		{
			bloodBand.release();
		}	
		if (isOnFireEffectBinded())
		{
			onFireEffect.dispose();
		}
		if (isHealUpEffectBinded())
		{
			healUpEffect.dispose();
		}
		if (isFaintEffectBinded())
		{
			faintEffect.dispose();
		}
		if (isSlowEffectBinded())
		{
			slowEffect.dispose();
		}
		
		if (shadow != null)
		{
			for (int index = 0; index < shadow.length; index++)
			{
				shadow[index].dispose();
			}
		}
		bindedBulletList.clear();
	}

	@Override
	public void releaseFromUpdateThread()
	{
		// The whole release runs as one update-thread task, so it cannot interleave with a step
		// listener that is moving these sprites.
		AppContext.getGameActivityInstace().runOnUpdateThread(new Runnable()
		{	
			@Override
			public void run()
			{
				Soldier.super.releaseFromUpdateThread();	
				if (isBloodBandBinded())
				{
					bloodBand.release();
				}	
				if (isOnFireEffectBinded())
				{
					onFireEffect.dispose();
				}
				if (isHealUpEffectBinded())
				{
					healUpEffect.dispose();
				}
				if (isFaintEffectBinded())
				{
					faintEffect.dispose();
				}
				if (isSlowEffectBinded())
				{
					slowEffect.dispose();
				}
				
				if (shadow != null)
				{
					for (int index = 0; index < shadow.length; index++)
					{
						shadow[index].dispose();
					}
				}
				
				bindedBulletList.clear();
			}
		});
	}

	@Override
	public void movingHorizontal(int points)
	{
		// Each point adds SWING_LENGTH * MOVE_STEP / mapBlockSize pixels of drift per step. For
		// example, with 60-pixel blocks one point gives 1.5 pixels, and over 10 steps that is
		// exactly one 15-pixel swing.
		offsetX += points * (float) SWING_LENGTH * MOVE_STEP / GameScene.mapBlockSize;
	}

	@Override
	public void movingVertical(int points)
	{
		// Vertical counterpart of movingHorizontal, using the same per-step scaling of one swing
		// length per block.
		offsetY += points * (float) SWING_LENGTH * MOVE_STEP / GameScene.mapBlockSize;
	}
}
