/*
 * A button sprite that steps through the tiles of a tiled texture, one per completed click,
 * instead of showing pressed and normal tiles. onAreaTouched sets the state to PRESSED on touch
 * down and back to NORMAL on cancel or when the touch leaves the sprite. On release while pressed,
 * it advances the tile and then calls the click listener. changeState here only records the state,
 * so the shown tile comes from setCurrentTileIndex or tileIndexRounder alone.
 */
package com.velvalia.junhun.tool;

import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ChangableButtonSprite extends ButtonSprite{
	
	private int currentTileIndex = 0;
	private int tileIndexMax = 2;

	public ChangableButtonSprite(float pX, float pY,
			ITiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager,
			OnClickListener pOnClickListener) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager,
				pOnClickListener);
	}

	public ChangableButtonSprite(float pX, float pY,
			ITiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager, null);
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		// While TeachModeMgr is in teach mode or reports canTriggerOneTime, or GameSpeedMgr is
		// locked, the touch is refused by returning false and no state changes.
		if(TeachModeMgr.instance().isInTeachMode()||TeachModeMgr.instance().canTriggerOneTime()||GameSpeedMgr.instance().isLock()){
			return false;
		}
		if(this.isEnabled()){
			if(pSceneTouchEvent.isActionDown()){
				changeState(State.PRESSED);
			}else if(pSceneTouchEvent.isActionCancel()||!this.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())){
				changeState(State.NORMAL);
			}else if(pSceneTouchEvent.isActionUp()) {
				if(mState==State.PRESSED){
					changeState(State.NORMAL);
					tileIndexRounder();
					if(mOnClickListener != null){
						this.mOnClickListener.onClick(this, pTouchAreaLocalX, pTouchAreaLocalY);
					}
				}
			}
		}
		return true;
	}
	
	@Override
	protected void changeState(final State pState){
		if(pState!=this.mState){
			this.mState = pState;
		}
	}
	
	public void setTileIndexMax(int max){
		this.tileIndexMax = max;
	}
	
	public int getTileIndex(){
		return currentTileIndex;
	}
	
	@Override
	public void setCurrentTileIndex(int index){
		// Keeps the counter in step with an index set from outside, so the next click continues
		// from that tile.
		currentTileIndex = index;
		super.setCurrentTileIndex(index);
	}
	
	private void tileIndexRounder(){
		currentTileIndex ++;
		// The cycle includes tileIndexMax itself, so with the default of 2 the tiles go 0, 1, 2,
		// 0.
		if(currentTileIndex > tileIndexMax){
			currentTileIndex =0;
		}
		super.setCurrentTileIndex(currentTileIndex);
	}
}
