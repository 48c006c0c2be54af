// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.input.touch.detector;

import android.content.Context;
import android.os.Handler;

import org.andengine.input.touch.TouchEvent;

/**
 * Swipe detection in view (surface) pixels: a DOWN followed by an UP whose horizontal travel
 * exceeds the minimum distance and the vertical travel fires onSwipeLeft/onSwipeRight, and the
 * event counts as used when that handler returns true.
 */
public class SurfaceGestureDetectorAdapter extends BaseDetector {
	private static final float SWIPE_MIN_DISTANCE_DEFAULT = 120;

	private final float mSwipeMinDistance;
	private boolean mDown;
	private float mDownX, mDownY;

	public SurfaceGestureDetectorAdapter(final Context pContext, final Handler pHandler) {
		this(pContext, SWIPE_MIN_DISTANCE_DEFAULT, pHandler);
	}

	public SurfaceGestureDetectorAdapter(final Context pContext, final float pSwipeMinDistance, final Handler pHandler) {
		this.mSwipeMinDistance = pSwipeMinDistance;
	}

	@Override
	protected boolean onManagedTouchEvent(final TouchEvent pTouchEvent) {
		final float x = pTouchEvent.getMotionEvent() == null ? pTouchEvent.getX() : pTouchEvent.getMotionEvent().getX();
		final float y = pTouchEvent.getMotionEvent() == null ? pTouchEvent.getY() : pTouchEvent.getMotionEvent().getY();
		if (pTouchEvent.isActionDown()) {
			this.mDown = true;
			this.mDownX = x;
			this.mDownY = y;
		} else if (pTouchEvent.isActionUp() && this.mDown) {
			this.mDown = false;
			final float dx = x - this.mDownX, dy = y - this.mDownY;
			if (Math.abs(dx) > this.mSwipeMinDistance && Math.abs(dx) > Math.abs(dy)) {
				return dx < 0 ? this.onSwipeLeft() : this.onSwipeRight();
			}
		} else if (pTouchEvent.isActionCancel()) {
			this.mDown = false;
		}
		return false;
	}

	protected boolean onSwipeLeft() {
		return false;
	}

	protected boolean onSwipeRight() {
		return false;
	}
}
