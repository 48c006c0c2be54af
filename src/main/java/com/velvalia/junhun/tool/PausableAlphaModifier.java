/*
 * An alpha fade that can be frozen. While the pause flag is set, each update consumes no time and
 * leaves the alpha untouched, so after unpausing the fade resumes from where it stopped.
 */
package com.velvalia.junhun.tool;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;

/**
 * 描述：可暂停的，进行透明度修改的modifier
 * 
 *
 */
public class PausableAlphaModifier extends AlphaModifier implements ModifierAction {

	/**
	 * 描述：是否处于暂停状态
	 * 
	 */
	protected boolean isPause;
	
	public PausableAlphaModifier(
			float pDuration,
			float pFromAlpha,
			float pToAlpha,
			IEntityModifier.IEntityModifierListener pEntityModifierListener) {
		super(pDuration, pFromAlpha, pToAlpha, pEntityModifierListener);
	}

	public PausableAlphaModifier(float pDuration, float pFromAlpha,
			float pToAlpha) {
		super(pDuration, pFromAlpha, pToAlpha);
	}
	
	@Override
	public float onUpdate(float pSecondsElapsed, IEntity pItem) {
		// Returning 0 reports that none of the elapsed seconds were used.
		if (isPause)
			return 0;
		else
			return super.onUpdate(pSecondsElapsed, pItem);
	}
	
	@Override
	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}
	
}
