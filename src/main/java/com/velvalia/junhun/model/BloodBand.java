/*
 * Joins a background sprite and a tiled HP bar so that they move, layer, animate, attach and
 * detach as one health bar. The constructor measures once how far the bar sits inside the
 * background on each side, and the bar's full width. setHPWidth scales the bar from that full
 * width and picks a colour tile from the ratio. setPosition re-applies the measured inset so the
 * bar stays centred on the background.
 */
package com.velvalia.junhun.model;

import com.velvalia.junhun.main.AppContext;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;

public class BloodBand 
{
	private final String TAG = "BloodBand";
	
	/**
	 * Tile indices into the bar's tiled texture, so the tile order in that texture must be green,
	 * yellow, red.
	 */
	private final int COLOR_GREEN = 0;
	private final int COLOR_YELLOW = 1;
	private final int COLOR_RED = 2;
	
	public Sprite bloodBg;
	public TiledSprite blood;
	
	private float bloodXIndentFromBg;
	private float bloodYIndentFromBg;
	private float initialHPWidth;
	
	public BloodBand(Sprite bloodBg, TiledSprite blood)
	{
		this.bloodBg = bloodBg;
		this.blood = blood;
		// Centres the bar: a 100-wide background and a 90-wide bar give an inset of 5 on each
		// side.
		bloodXIndentFromBg = (bloodBg.getWidth() - blood.getWidth())/2;
		bloodYIndentFromBg = (bloodBg.getHeight() - blood.getHeight())/2;
		// Captured once here, so every later ratio is measured against the width at construction,
		// not the current width.
		initialHPWidth = blood.getWidth();
	}
	
	public float getWidth()
	{
		return bloodBg.getWidth();
	}
	
	/**
	 * 
	 * @param ratio 当前HP宽度与initialHPWidth的比例
	 */
	public void setHPWidth(float ratio)
	{
		// Example: 0.6 shows green, 0.3 yellow, 0.1 red. The ratio is not clamped, so 1.2 draws a
		// bar 20% wider than at start.
		if(ratio >= 0.5f)
		{
			blood.setCurrentTileIndex(COLOR_GREEN);// 绿
		}
		else if(ratio < 0.5f && ratio >= 0.25f)
		{
			blood.setCurrentTileIndex(COLOR_YELLOW);// 黄
		}
		else if(ratio < 0.25f)
		{
			blood.setCurrentTileIndex(COLOR_RED);// 红
		}
		blood.setWidth(initialHPWidth*ratio);
	}
	
	public void setPosition(float pX, float pY)
	{
		bloodBg.setX(pX);
		bloodBg.setY(pY);
		blood.setX(bloodXIndentFromBg + pX);
		blood.setY(bloodYIndentFromBg + pY);
	}
	
	public void registerEntityModifier(IEntityModifier pEntityModifier)
	{
		// Each sprite gets its own deep copy because a modifier keeps its own elapsed state, and
		// one instance shared by two entities would advance twice.
		bloodBg.registerEntityModifier(pEntityModifier.deepCopy());
		blood.registerEntityModifier(pEntityModifier.deepCopy());
	}
	
	public void setZIndex(int pZIndex)
	{
		bloodBg.setZIndex(pZIndex);
		blood.setZIndex(pZIndex);
	}
	
	public void addToEntity(IEntity pEntity)
	{
		pEntity.attachChild(bloodBg);
		pEntity.attachChild(blood);
	}
	
	public void removeFromEntity()
	{
		// Removal goes through the activity's thread-safe removal rather than detaching directly,
		// so it can be called off the update thread.
		AppContext.getGameActivityInstace().removeEntityThreadSafely(bloodBg);
		AppContext.getGameActivityInstace().removeEntityThreadSafely(blood);
	}
	
	public void release()
	{
		bloodBg.dispose();
		blood.dispose();
	}
}
