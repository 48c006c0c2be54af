/*
 * Passes every argument unchanged to AndEngine's ButtonSprite and then turns on
 * setAlwaysHasTouchArea. Apart from that one flag, it is built and behaves exactly like a plain
 * ButtonSprite.
 */
package com.velvalia.junhun.model;

import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class MyTacticButtonSprite extends ButtonSprite {
	public MyTacticButtonSprite(final float pX, final float pY, final ITextureRegion pNormalTextureRegion, final ITextureRegion pPressedTextureRegion, final ITextureRegion pDisabledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager, final OnClickListener pOnClickListener){
		super(pX, pY, pNormalTextureRegion, pPressedTextureRegion, pDisabledTextureRegion, pVertexBufferObjectManager, pOnClickListener);
		/** 锁定总是可以接收触摸块*/
		this.setAlwaysHasTouchArea(true);
	}
	
}
