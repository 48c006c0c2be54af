// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.entity.scene;

import java.util.HashMap;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.background.IBackground;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.adt.list.SmartList;

/**
 * Root of an entity tree. A child scene (setChildScene) is updated and touched before this scene
 * and may hold back its update and touch (modal). Touches go to the bound area, the child scene,
 * the registered touch areas in registration order, then the scene touch listener.
 */
public class Scene extends Entity {
	protected SmartList<ITouchArea> mTouchAreas = new SmartList<ITouchArea>();
	private final HashMap<Integer, ITouchArea> mTouchAreaBindings = new HashMap<Integer, ITouchArea>();
	private boolean mTouchAreaBindingOnActionDownEnabled;
	private IOnSceneTouchListener mOnSceneTouchListener;
	private Scene mParentScene, mChildScene;
	private boolean mChildSceneModalUpdate, mChildSceneModalTouch;
	private IBackground mBackground;
	private boolean mBackgroundEnabled = true;

	public void setBackground(final IBackground pBackground) {
		// The background is only stored; AndEngine's Scene also updates the background each frame
		// while it is enabled, and this stub never touches it.
		this.mBackground = pBackground;
	}

	public void setBackgroundEnabled(final boolean pEnabled) {
		this.mBackgroundEnabled = pEnabled;
	}

	// Child scenes

	public void setChildScene(final Scene pChildScene, final boolean pModalDraw, final boolean pModalUpdate, final boolean pModalTouch) {
		// pModalDraw is ignored, since nothing is drawn here; in AndEngine a child scene set with
		// modal draw keeps its parent scene from being drawn.
		this.clearChildScene();
		pChildScene.mParentScene = this;
		this.mChildScene = pChildScene;
		this.mChildSceneModalUpdate = pModalUpdate;
		this.mChildSceneModalTouch = pModalTouch;
	}

	public boolean hasChildScene() {
		return this.mChildScene != null;
	}

	public void clearChildScene() {
		if (this.mChildScene != null) {
			this.mChildScene.mParentScene = null;
			this.mChildScene = null;
		}
	}

	/** Drops this scene's child scene and takes this scene off its parent scene. */
	public void back() {
		this.clearChildScene();
		if (this.mParentScene != null) {
			this.mParentScene.clearChildScene();
		}
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		final Scene childScene = this.mChildScene;
		if (childScene == null || !this.mChildSceneModalUpdate) {
			super.onManagedUpdate(pSecondsElapsed);
		}
		if (childScene != null) {
			childScene.onUpdate(pSecondsElapsed);
		}
	}

	// Touch

	public void setOnSceneTouchListener(final IOnSceneTouchListener pOnSceneTouchListener) {
		this.mOnSceneTouchListener = pOnSceneTouchListener;
	}

	public void setTouchAreaBindingOnActionDownEnabled(final boolean pEnabled) {
		this.mTouchAreaBindingOnActionDownEnabled = pEnabled;
		if (!pEnabled) {
			this.mTouchAreaBindings.clear();
		}
	}

	public void registerTouchArea(final ITouchArea pTouchArea) {
		this.mTouchAreas.add(pTouchArea);
	}

	public boolean unregisterTouchArea(final ITouchArea pTouchArea) {
		return this.mTouchAreas.remove(pTouchArea);
	}

	public void clearTouchAreas() {
		this.mTouchAreas.clear();
	}

	public SmartList<ITouchArea> getTouchAreas() {
		return this.mTouchAreas;
	}

	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final int pointerID = pSceneTouchEvent.getPointerID();
		final boolean down = pSceneTouchEvent.isActionDown();
		final float x = pSceneTouchEvent.getX(), y = pSceneTouchEvent.getY();

		if (this.mTouchAreaBindingOnActionDownEnabled && !down) {
			final ITouchArea boundTouchArea = this.mTouchAreaBindings.get(pointerID);
			if (boundTouchArea != null) {
				if (pSceneTouchEvent.isActionUp() || pSceneTouchEvent.isActionCancel()) {
					this.mTouchAreaBindings.remove(pointerID);
				}
				if (onAreaTouchEvent(pSceneTouchEvent, x, y, boundTouchArea)) {
					return true;
				}
			}
		}

		final Scene childScene = this.mChildScene;
		if (childScene != null) {
			if (childScene.onSceneTouchEvent(pSceneTouchEvent)) {
				return true;
			} else if (this.mChildSceneModalTouch) {
				return false;
			}
		}

		final SmartList<ITouchArea> touchAreas = this.mTouchAreas;
		for (int i = 0; i < touchAreas.size(); i++) {
			final ITouchArea touchArea = touchAreas.get(i);
			if (touchArea.contains(x, y) && onAreaTouchEvent(pSceneTouchEvent, x, y, touchArea)) {
				if (this.mTouchAreaBindingOnActionDownEnabled && down) {
					this.mTouchAreaBindings.put(pointerID, touchArea);
				}
				return true;
			}
		}

		return this.mOnSceneTouchListener != null && this.mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
	}

	private static boolean onAreaTouchEvent(final TouchEvent pSceneTouchEvent, final float pX, final float pY, final ITouchArea pTouchArea) {
		final float[] local = pTouchArea.convertSceneToLocalCoordinates(pX, pY);
		return pTouchArea.onAreaTouched(pSceneTouchEvent, local[0], local[1]);
	}
}
