/*
 * Scene contract that adds touch-area protection and two ways to clear registered touch areas.
 */
package com.velvalia.junhun.view;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.ITouchArea;

public interface IMyScene extends IEntity {
	public void protectTouchArea(ITouchArea pTouchArea);
	
	public void clearTouchAreas();
	
	public void clearTouchAreasForced();
}
