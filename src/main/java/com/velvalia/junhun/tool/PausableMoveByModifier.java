/*
 * A relative move that freezes when its own pause flag is set and also when the shared game speed
 * is 0, consuming no time in either case. Otherwise it behaves as a plain MoveByModifier.
 */
package com.velvalia.junhun.tool;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveByModifier;

/**
 * 描述： 可以根据游戏速度控制移动的移动修改器
 * 
 */
public class PausableMoveByModifier extends MoveByModifier
{

	protected boolean isPause;
	public PausableMoveByModifier(
			float pDuration,
			float pX,
			float pY,
			IEntityModifier.IEntityModifierListener pEntityModifierListener)
	{
		super(pDuration, pX, pY, pEntityModifierListener);
	}

	public PausableMoveByModifier(MoveByModifier mbm)
	{
		super(mbm);
	}

	@Override
	public float onUpdate(float pSecondsElapsed, IEntity pItem)
	{
		// 游戏速度为 0 时视为停止
		if (GameSpeedMgr.instance().getGameSpeed() == 0 || isPause)
		{
			return 0;
		}
		else
		{
			return super.onUpdate(pSecondsElapsed, pItem);
		}
	}

	/**
	 * The copy is built through the copy constructor, so its pause flag starts false rather than
	 * matching this one.
	 */
	@Override
	public PausableMoveByModifier deepCopy()
	{
		return new PausableMoveByModifier(this);
	}
	
	public void setPause(boolean isPause)
	{
		this.isPause = isPause;
	}
}
