// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.engine.camera;

/** A camera whose centre, when bounds are enabled, is set so that the view stays inside them. */
public class BoundCamera extends Camera {
	private boolean mBoundsEnabled;
	private float mBoundsXMin, mBoundsXMax, mBoundsYMin, mBoundsYMax;

	public BoundCamera(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}

	public void setBoundsEnabled(final boolean pBoundsEnabled) {
		this.mBoundsEnabled = pBoundsEnabled;
	}

	public void setBounds(final float pBoundsXMin, final float pBoundsYMin, final float pBoundsXMax, final float pBoundsYMax) {
		this.mBoundsXMin = pBoundsXMin;
		this.mBoundsYMin = pBoundsYMin;
		this.mBoundsXMax = pBoundsXMax;
		this.mBoundsYMax = pBoundsYMax;
	}

	public float getBoundsXMin() { return this.mBoundsXMin; }
	public float getBoundsXMax() { return this.mBoundsXMax; }
	public float getBoundsYMin() { return this.mBoundsYMin; }
	public float getBoundsYMax() { return this.mBoundsYMax; }

	@Override
	public void setCenter(final float pCenterX, final float pCenterY) {
		if (this.mBoundsEnabled) {
			super.setCenter(clamp(pCenterX, this.mBoundsXMin, this.mBoundsXMax, this.getWidth()), clamp(pCenterY, this.mBoundsYMin, this.mBoundsYMax, this.getHeight()));
		} else {
			super.setCenter(pCenterX, pCenterY);
		}
	}

	private static float clamp(final float pCenter, final float pMin, final float pMax, final float pSize) {
		if (pMax - pMin < pSize) {
			return (pMin + pMax) / 2;
		}
		return Math.max(pMin + pSize / 2, Math.min(pMax - pSize / 2, pCenter));
	}
}
