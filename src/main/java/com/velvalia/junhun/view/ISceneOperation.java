/*
 * Lifecycle callbacks for a scene: loading resources with an Engine, show, resume, pause, hide,
 * two destroy paths that may throw, and back-key handling.
 */
package com.velvalia.junhun.view;

import org.andengine.engine.Engine;
import org.andengine.entity.IEntity;

public interface ISceneOperation {
	public void onLoadResource(Engine pEngine);
	
	public void onShow();
	
	public void onResume();
	
	public void onPause();
	
	public void onHide();
	
	public void onDestroyAuto() throws Exception;
	
	public void onDestroy() throws Exception;
	
	public void autoDestroyObj(IEntity pItem);
	
	public void onKeyBack();
}
