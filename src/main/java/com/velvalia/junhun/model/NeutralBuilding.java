/*
 * Models a stationary healer on the map that, once its cooldown has passed, restores a share of
 * max HP to a random number of damaged units near its center. The constructor fixes the per-type
 * figures and the center point. setIconAndRadiusImg must run before the range ring can flash,
 * since healingFlash does nothing while that sprite is null. healing adds the elapsed time passed
 * on each call, then filters the given list by life state, race (isInCanHealingRange) and distance
 * (isSoldierInRangeForHealer). It heals up to the drawn count and then flashes the ring.
 */
package com.velvalia.junhun.model;

import com.velvalia.junhun.view.GameScene;

import java.util.Random;
import java.util.Vector;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.modifier.IModifier;

public class NeutralBuilding {
	
 	//Hospital具体参数
	public final float HOSPITAL_CD_TIME = 4f;//执行回血所需要的CD时间(四秒)
	public final static int HOSPITAL_MAX_EFFECTIVE = 10;//一次性能拯救的最大单位数;
	public final int HOSPITAL_MIN_EFFECTIVE = 1;//一次性能拯救的最小单位数;
	public final int HOSPITAL_CLOSE_MONEY = 50;//关闭功能所需的经济或点数50
	public final int HOSPITAL_HP_ADD_PERCENT = 25;//每次拯救单位所恢复的生命值25%
	public final int HOSPITAL_HP_ADD_RANGE = 170;//Hospital一次性能的半径范围170像素
	
 	//Factory具体参数
	public final float FACTORY_CD_TIME = 6f;//执行回血所需要的CD时间(六秒)
	public final int FACTORY_MAX_EFFECTIVE = 5;//一次性能拯救的最大单位数;
	public final int FACTORY_MIN_EFFECTIVE = 1;//一次性能拯救的最小单位数;
	public final int FACTORY_CLOSE_MONEY = 40;//关闭功能所需的经济或点数
	public final int FACTORY_HP_ADD_PERCENT = 15;//每次拯救单位所恢复的生命值15%
	public final int FACTORY_HP_ADD_RANGE = 170;//Factory一次性能的半径范围170像素
	
	public final static int TYPE_HOSPITAL = 0;
	public final static int TYPE_FACTORY = 1;
	
	/**
	 * Whole percent of max HP per heal; healing divides it by 100 before calling Soldier.heal, so
	 * 25 becomes 0.25f.
	 */
	private int hpRecoverPercent;
	private int radius;
	private int hpRecoverEffectCountMin, hpRecoverEffectCountMax;
	private float centerX, centerY;
	private float interval;
	private int closeOneNeedMoney;
	private Random random;
	private int type;
	final int BUILDING_WIDTH = GameScene.mapBlockSize;
	final int BUILDING_HEIGHT = GameScene.mapBlockSize;
	private AnimatedSprite icon;
	
	private Sprite radiusSprite;
	
	/**
	 * Seconds gathered since the last heal cycle.
	 */
	private float curTimer;
	
	/**
	 * Unit figures are set only for TYPE_HOSPITAL and TYPE_FACTORY. The stored center is the given
	 * position shifted by half a map block on each axis.
	 */
	public NeutralBuilding(int t, float posX, float posY){

		random = new Random();
		
		if(t == TYPE_HOSPITAL){
			
			this.hpRecoverEffectCountMin = 1;
			this.hpRecoverEffectCountMax = 10;
			this.interval = 4f;
			this.closeOneNeedMoney = 50;
			this.hpRecoverPercent = 25;
			this.radius = 170;
			
		}else if(t == TYPE_FACTORY){
			this.hpRecoverEffectCountMin = 1;
			this.hpRecoverEffectCountMax = 5;
			this.interval = 6f;
			this.closeOneNeedMoney = 40;
			this.hpRecoverPercent = 15;
			this.radius = 170;
		}
		this.type = t;
		centerX = posX + GameScene.mapBlockSize/2;
		centerY = posY + GameScene.mapBlockSize/2;
		
	}

	
	public void setIconAndRadiusImg(AnimatedSprite icon, Sprite iconBg){
		
		this.icon = icon;
		this.radiusSprite = iconBg;
		
		// Both sprites are centered on the building center by subtracting half their own size. The
		// icon gets the higher z-index so it draws over the ring, which stays hidden until a heal
		// fires.
		icon.setPosition(centerX - icon.getWidth()/2, centerY - icon.getHeight()/2);
		icon.setZIndex(10);
		icon.animate(100);
		
		radiusSprite.setPosition(centerX - radiusSprite.getWidth()/2, centerY - radiusSprite.getHeight()/2);
		radiusSprite.setZIndex(9);
		radiusSprite.setVisible(false);
	}
	
	private boolean isSoldierInRangeForHealer(Soldier soldier){
		
		// Units already at full HP never qualify, so they don't use up one of the heals drawn in
		// healing.
		if(soldier.m_nCurrHP==soldier.m_nMaxHP)
			return false;
		
		float currTowerPosX = centerX;
		float currTowerPosY = centerY;
		
		float currSoldierPosX = soldier.getX();
		float currSoldierPosY = soldier.getY();
		
		double dx=Math.abs(currTowerPosX-currSoldierPosX);
		double dy=Math.abs(currTowerPosY-currSoldierPosY);
		
		// Cheap box test first: if either axis gap exceeds the radius, the unit is out without a
		// square root. Inside the box the true distance still decides; for example, dx 120 and dy
		// 130 pass the box but give about 176.9, beyond a radius of 170.
		if(dx>radius||dy>radius){
			return false;
		}
		else{
			double distance = Math.sqrt(dx*dx+dy*dy);
			if(distance<=radius)
				return true;
			else
				return false;
		}
	}
	
	public void healing(Vector<Soldier> enemies, float timePassed)
	{
		curTimer += timePassed;
		if(curTimer < interval)
			return;
		// nextInt(max) yields 0 to max-1, so with a min of 1 the count runs from 1 to max: 1 to 10
		// for a hospital, 1 to 5 for a factory.
		int COUNT = random.nextInt(hpRecoverEffectCountMax)+hpRecoverEffectCountMin;
		int tempCount = 0;
		// Units are taken in list order, so earlier entries in the vector are healed first when
		// more qualify than the drawn count.
		for(int soldierIndex=0;soldierIndex<enemies.size();soldierIndex++){
			Soldier soldier = enemies.get(soldierIndex);
			if(soldier.isPlayingDead() || soldier.getIsDead())
				continue;
			if(!isInCanHealingRange(soldier))
				continue;
			if(!isSoldierInRangeForHealer(soldier)) continue;
			soldier.heal(hpRecoverPercent/100.0f);
			tempCount++;
			if (tempCount >= COUNT) {
				break;
			}
		}
		// The ring flashes and the timer resets whether or not any unit was healed.
		healingFlash();
		// The timer is set to zero rather than reduced by interval, so overshoot is dropped: with
		// interval 4, calls of 3.9 and 0.2 reach 4.1, and the next cycle starts again from 0.
		curTimer = 0;
	}
	
	private void healingFlash(){
		if(radiusSprite != null){
			radiusSprite.setVisible(true);
			radiusSprite.setAlpha(1.0f);
			
			// Fades from fully opaque to transparent over 0.8 seconds, then hides the ring again.
			AlphaModifier am = new AlphaModifier(0.8f, 1.0f, 0.0f, new IEntityModifier.IEntityModifierListener(){

				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier,
						IEntity pItem) {
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier,
						IEntity pItem) {
					radiusSprite.setVisible(false);
				}

				@Override
				public void onManagedUpdate(
						IModifier<IEntity> pModifier, IEntity pItem) {
				}
				
			});
			am.setAutoUnregisterWhenFinished(true);
			// Clearing first drops a fade still running from an earlier heal, so two modifiers
			// don't compete over the alpha.
			radiusSprite.clearEntityModifiers();
			radiusSprite.registerEntityModifier(am);
			
		}
	}
	
	/**
	 * The factory serves armor, navy and air force units, and the hospital serves only footmen.
	 * RACE_MIX and any other race match neither.
	 */
	private boolean isInCanHealingRange(Soldier soldier){
		if((type == TYPE_FACTORY && soldier.m_nUnitRace == SoldierType.RACE_ARMOR ))
			return true;
		else if((type == TYPE_FACTORY && soldier.m_nUnitRace == SoldierType.RACE_NAVY))
			return true;
		else if((type == TYPE_HOSPITAL && soldier.m_nUnitRace == SoldierType.RACE_FOOTMAN))
			return true;
		else if((type == TYPE_FACTORY && soldier.m_nUnitRace == SoldierType.RACE_AIRFORCE))
			return true;
		
		return false;
	}
	

}
