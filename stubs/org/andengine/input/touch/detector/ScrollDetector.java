// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.input.touch.detector;

import org.andengine.input.touch.TouchEvent;

/**
 * DOWN arms; the first MOVE beyond the trigger distance starts the scroll, later MOVEs report the
 * distance since the last reported point; UP or CANCEL finishes a started scroll.
 */
public class ScrollDetector extends BaseDetector {
	private final float mTriggerScrollMinimumDistance;
	private final IScrollDetectorListener mScrollDetectorListener;
	private int mPointerID = -1;
	private boolean mTriggering;
	private float mLastX, mLastY;

	public ScrollDetector(final float pTriggerScrollMinimumDistance, final IScrollDetectorListener pScrollDetectorListener) {
		this.mTriggerScrollMinimumDistance = pTriggerScrollMinimumDistance;
		this.mScrollDetectorListener = pScrollDetectorListener;
	}

	@Override
	protected boolean onManagedTouchEvent(final TouchEvent pTouchEvent) {
		final float x = this.getX(pTouchEvent), y = this.getY(pTouchEvent);
		final int pointerID = pTouchEvent.getPointerID();
		switch (pTouchEvent.getAction()) {
			case TouchEvent.ACTION_DOWN:
				this.arm(pointerID, x, y);
				return true;
			case TouchEvent.ACTION_MOVE:
				if (this.mPointerID == -1) {
					this.arm(pointerID, x, y);
				} else if (this.mPointerID == pointerID) {
					final float dx = x - this.mLastX, dy = y - this.mLastY;
					if (this.mTriggering) {
						this.mScrollDetectorListener.onScroll(this, pointerID, dx, dy);
					} else if (Math.abs(dx) > this.mTriggerScrollMinimumDistance || Math.abs(dy) > this.mTriggerScrollMinimumDistance) {
						this.mTriggering = true;
						this.mScrollDetectorListener.onScrollStarted(this, pointerID, dx, dy);
					} else {
						return true;
					}
					this.mLastX = x;
					this.mLastY = y;
				}
				return true;
			case TouchEvent.ACTION_UP:
			case TouchEvent.ACTION_CANCEL:
				if (this.mPointerID == pointerID) {
					if (this.mTriggering) {
						this.mScrollDetectorListener.onScrollFinished(this, pointerID, x - this.mLastX, y - this.mLastY);
					}
					this.mPointerID = -1;
					this.mTriggering = false;
				}
				return true;
			default:
				return false;
		}
	}

	private void arm(final int pPointerID, final float pX, final float pY) {
		this.mPointerID = pPointerID;
		this.mLastX = pX;
		this.mLastY = pY;
		this.mTriggering = false;
	}

	protected float getX(final TouchEvent pTouchEvent) {
		return pTouchEvent.getX();
	}

	protected float getY(final TouchEvent pTouchEvent) {
		return pTouchEvent.getY();
	}

	public interface IScrollDetectorListener {
		void onScrollStarted(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY);

		void onScroll(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY);

		void onScrollFinished(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY);
	}
}
