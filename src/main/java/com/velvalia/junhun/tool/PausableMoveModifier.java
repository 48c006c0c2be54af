/*
 * An absolute from-to move that can be frozen through setPause. While paused, each update reports
 * 0 seconds used and the entity stays in place. Once the flag is cleared, the movement continues
 * from the same point.
 */
package com.velvalia.junhun.tool;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;

/**
 * 描述：可暂停的移动Modifier
 * 
 *
 */
public class PausableMoveModifier extends MoveModifier implements ModifierAction
{
	
	//是否处于暂停状态
	protected boolean isPause;
	
	public PausableMoveModifier(
			float pDuration,
			float pFromX,
			float pToX,
			float pFromY,
			float pToY,
			IEntityModifier.IEntityModifierListener pEntityModifierListener) {
		super(pDuration, pFromX, pToX, pFromY, pToY, pEntityModifierListener);
	}

	public PausableMoveModifier(float pDuration, float pFromX, float pToX,
			float pFromY, float pToY) {
		super(pDuration, pFromX, pToX, pFromY, pToY);
	}

	@Override
	public float onUpdate(float pSecondsElapsed, IEntity pItem)
	{
		if (isPause)
			return 0;
		else
			return super.onUpdate(pSecondsElapsed, pItem);
	}
	
	/**
	 * Takes effect on the next update; the modifier does not need to be registered again.
	 */
	@Override
	public void setPause(boolean isPause)
	{
		this.isPause = isPause;
	}

}
