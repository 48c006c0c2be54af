// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.entity.sprite;

import java.util.ArrayList;

import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A button: tile 0 normal, 1 pressed, 2 disabled (tile 0 where missing). DOWN presses; UP while
 * pressed and inside clicks; CANCEL or leaving the button releases. A disabled button takes the
 * touch (and an OnClickListenerWithDisabledCallback hears onDisabled on the UP). An invisible
 * button is not hit unless it is shown with setShow(true).
 */
public class ButtonSprite extends TiledSprite {
	protected State mState;
	protected OnClickListener mOnClickListener;
	protected boolean isShow;
	private boolean mEnabled = true;
	private boolean mAlwaysHasTouchArea;

	public ButtonSprite(final float pX, final float pY, final ITextureRegion pNormalTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pNormalTextureRegion, null, null, pVertexBufferObjectManager, null);
	}

	public ButtonSprite(final float pX, final float pY, final ITextureRegion pNormalTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager, final OnClickListener pOnClickListener) {
		this(pX, pY, pNormalTextureRegion, null, null, pVertexBufferObjectManager, pOnClickListener);
	}

	public ButtonSprite(final float pX, final float pY, final ITextureRegion pNormalTextureRegion, final ITextureRegion pPressedTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pNormalTextureRegion, pPressedTextureRegion, null, pVertexBufferObjectManager, null);
	}

	public ButtonSprite(final float pX, final float pY, final ITextureRegion pNormalTextureRegion, final ITextureRegion pPressedTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager, final OnClickListener pOnClickListener) {
		this(pX, pY, pNormalTextureRegion, pPressedTextureRegion, null, pVertexBufferObjectManager, pOnClickListener);
	}

	public ButtonSprite(final float pX, final float pY, final ITextureRegion pNormalTextureRegion, final ITextureRegion pPressedTextureRegion, final ITextureRegion pDisabledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pNormalTextureRegion, pPressedTextureRegion, pDisabledTextureRegion, pVertexBufferObjectManager, null);
	}

	public ButtonSprite(final float pX, final float pY, final ITextureRegion pNormalTextureRegion, final ITextureRegion pPressedTextureRegion, final ITextureRegion pDisabledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager, final OnClickListener pOnClickListener) {
		this(pX, pY, tiles(pNormalTextureRegion, pPressedTextureRegion, pDisabledTextureRegion), pVertexBufferObjectManager, pOnClickListener);
	}

	public ButtonSprite(final float pX, final float pY, final ITiledTextureRegion pTiledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager, null);
	}

	public ButtonSprite(final float pX, final float pY, final ITiledTextureRegion pTiledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager, final OnClickListener pOnClickListener) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
		this.mOnClickListener = pOnClickListener;
		this.changeState(State.NORMAL);
	}

	private static ITiledTextureRegion tiles(final ITextureRegion... pTextureRegions) {
		final ArrayList<ITextureRegion> regions = new ArrayList<ITextureRegion>();
		for (final ITextureRegion region : pTextureRegions) {
			if (region != null) {
				regions.add(region);
			}
		}
		return new TiledTextureRegion(pTextureRegions[0].getTexture(), regions.toArray(new ITextureRegion[regions.size()]));
	}

	public boolean isEnabled() {
		return this.mEnabled;
	}

	public void setEnabled(final boolean pEnabled) {
		this.mEnabled = pEnabled;
		if (!pEnabled) {
			this.changeState(State.DISABLED);
		} else if (this.mState == State.DISABLED) {
			this.changeState(State.NORMAL);
		}
	}

	public void setOnClickListener(final OnClickListener pOnClickListener) {
		this.mOnClickListener = pOnClickListener;
	}

	public void setShow(final boolean pShow) {
		this.isShow = pShow;
	}

	public boolean isAlwaysHasTouchArea() {
		return this.mAlwaysHasTouchArea;
	}

	public void setAlwaysHasTouchArea(final boolean pAlwaysHasTouchArea) {
		this.mAlwaysHasTouchArea = pAlwaysHasTouchArea;
	}

	protected void changeState(final State pState) {
		if (pState != this.mState) {
			this.mState = pState;
			this.setCurrentTileIndex(pState.mTileIndex < this.getTileCount() ? pState.mTileIndex : 0);
		}
	}

	@Override
	public boolean contains(final float pX, final float pY) {
		// AndEngine's ButtonSprite does not override contains, so there an invisible button is
		// still hit; here it is skipped unless setShow(true) was called.
		if (!this.isVisible() && !this.isShow) {
			return false;
		}
		return super.contains(pX, pY);
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		if (!this.isEnabled()) {
			this.changeState(State.DISABLED);
			// AndEngine's ButtonSprite makes no callback for a tap on a disabled button; this stub
			// calls onDisabled on UP when the listener implements
			// OnClickListenerWithDisabledCallback.
			if (pSceneTouchEvent.isActionUp() && this.mOnClickListener instanceof OnClickListenerWithDisabledCallback) {
				((OnClickListenerWithDisabledCallback) this.mOnClickListener).onDisabled();
			}
		} else if (pSceneTouchEvent.isActionDown()) {
			this.changeState(State.PRESSED);
		} else if (pSceneTouchEvent.isActionCancel() || !this.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
			this.changeState(State.NORMAL);
		} else if (pSceneTouchEvent.isActionUp() && this.mState == State.PRESSED) {
			this.changeState(State.NORMAL);
			// AndEngine's ButtonSprite always calls the plain onClick; handing the touch event to
			// an OnClickListenerWithTouchEvent is extra in this stub.
			if (this.mOnClickListener instanceof OnClickListenerWithTouchEvent) {
				((OnClickListenerWithTouchEvent) this.mOnClickListener).onClick(this, pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			} else if (this.mOnClickListener != null) {
				this.mOnClickListener.onClick(this, pTouchAreaLocalX, pTouchAreaLocalY);
			}
		}
		return true;
	}

	public enum State {
		NORMAL(0), PRESSED(1), DISABLED(2);

		private final int mTileIndex;

		State(final int pTileIndex) {
			this.mTileIndex = pTileIndex;
		}
	}

	public interface OnClickListener {
		void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}

	/** Told the touch event with the click (instead of the plain onClick). */
	public interface OnClickListenerWithTouchEvent extends OnClickListener {
		void onClick(ButtonSprite pButtonSprite, TouchEvent pTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}

	/** Also told when a disabled button is tapped. */
	public interface OnClickListenerWithDisabledCallback extends OnClickListener {
		void onDisabled();
	}
}
