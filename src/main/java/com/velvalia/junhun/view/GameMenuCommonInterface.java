/*
 * Contract for in-game menus: show, hide, and expose the main board sprite.
 */
package com.velvalia.junhun.view;

import org.andengine.entity.sprite.Sprite;

public interface GameMenuCommonInterface
{
	/**
	 * 显示菜单
	 */
	public void show();
	
	/**
	 * 隐藏菜单
	 */
	public void hide();
	
	public Sprite getMainBoard();
	
}
