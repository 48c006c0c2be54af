// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.engine.camera;

/**
 * setCenter only sets the target; each update moves the centre toward it by at most the maximum
 * velocity (per axis) times the seconds elapsed. setCenterDirect jumps.
 */
public class SmoothCamera extends BoundCamera {
	private float mMaxVelocityX, mMaxVelocityY;
	private float mTargetCenterX, mTargetCenterY;

	public SmoothCamera(final float pX, final float pY, final float pWidth, final float pHeight, final float pMaxVelocityX, final float pMaxVelocityY, final float pMaxZoomFactorChange) {
		super(pX, pY, pWidth, pHeight);
		this.mMaxVelocityX = pMaxVelocityX;
		this.mMaxVelocityY = pMaxVelocityY;
		this.mTargetCenterX = this.getCenterX();
		this.mTargetCenterY = this.getCenterY();
	}

	public void setMaxVelocity(final float pMaxVelocityX, final float pMaxVelocityY) {
		this.mMaxVelocityX = pMaxVelocityX;
		this.mMaxVelocityY = pMaxVelocityY;
	}

	@Override
	public void setCenter(final float pCenterX, final float pCenterY) {
		this.mTargetCenterX = pCenterX;
		this.mTargetCenterY = pCenterY;
	}

	public void setCenterDirect(final float pCenterX, final float pCenterY) {
		super.setCenter(pCenterX, pCenterY);
		this.mTargetCenterX = pCenterX;
		this.mTargetCenterY = pCenterY;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		super.onUpdate(pSecondsElapsed);
		final float centerX = this.getCenterX(), centerY = this.getCenterY();
		if (centerX != this.mTargetCenterX || centerY != this.mTargetCenterY) {
			final float maxX = this.mMaxVelocityX * pSecondsElapsed, maxY = this.mMaxVelocityY * pSecondsElapsed;
			final float dx = Math.max(-maxX, Math.min(maxX, this.mTargetCenterX - centerX));
			final float dy = Math.max(-maxY, Math.min(maxY, this.mTargetCenterY - centerY));
			super.setCenter(centerX + dx, centerY + dy);
		}
	}
}
