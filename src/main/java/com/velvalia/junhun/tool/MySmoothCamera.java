/*
 * A smooth-scrolling camera that clamps a requested centre so a view of the given size stays
 * inside the camera bounds, and reports which axes were clamped as a bit mask. After every update
 * it notifies a move listener. That listener must be set before the first update, because it is
 * called without a null check.
 */
package com.velvalia.junhun.tool;

import org.andengine.engine.camera.SmoothCamera;

/**
 * 描述： 带碰撞的Camera，相机在X方向碰到边界的话不会在X方向移动。
 * 
 */
public class MySmoothCamera extends SmoothCamera
{

	public static final int TYPE_HIT_BOUNDS_X = 1;
	public static final int TYPE_HIT_BOUNDS_Y = 1 << 1;
	public static final int TYPE_HIT_BOUNDS_NONE = 0;

	private CameraMoveListener cameraMoveListener;

	public MySmoothCamera(float pX, float pY, float pWidth, float pHeight,
			float pMaxVelocityX, float pMaxVelocityY)
	{
		// The final 0 is passed as SmoothCamera's maximum zoom-factor change.
		super(pX, pY, pWidth, pHeight, pMaxVelocityX, pMaxVelocityY, 0);
	}

	@Override
	public void onUpdate(float pSecondsElapsed)
	{
		super.onUpdate(pSecondsElapsed);

		cameraMoveListener.cameraMove();
	}

	/**
	 * Clamps X, then Y, against half of wid and hei. For example, bounds X from 0, wid 800 and
	 * centre X 100 give centre 400 and bit 1, and clamping on both axes returns 3. If the view is
	 * wider than the bounds, both checks fire and the max-side value wins.
	 */
	public int setCenter(float pCenterX, float pCenterY, float wid, float hei)
	{

		int ret = TYPE_HIT_BOUNDS_NONE;
		float halfWid = wid / 2;
		float halfHei = hei / 2;

		if (pCenterX < this.getBoundsXMin() + halfWid)
		{
			pCenterX = this.getBoundsXMin() + halfWid;
			ret |= TYPE_HIT_BOUNDS_X;
		}

		if (pCenterX > this.getBoundsXMax() - halfWid)
		{
			pCenterX = this.getBoundsXMax() - halfWid;
			ret |= TYPE_HIT_BOUNDS_X;
		}

		if (pCenterY < this.getBoundsYMin() + halfHei)
		{
			pCenterY = this.getBoundsYMin() + halfHei;
			ret |= TYPE_HIT_BOUNDS_Y;
		}

		if (pCenterY > this.getBoundsYMax() - halfHei)
		{
			pCenterY = this.getBoundsYMax() - halfHei;
			ret |= TYPE_HIT_BOUNDS_Y;
		}

		super.setCenter(pCenterX, pCenterY);
		return ret;
	}

	public void setCameraMoveListener(CameraMoveListener cameraMoveListener)
	{
		this.cameraMoveListener = cameraMoveListener;
	}

	public static interface CameraMoveListener
	{
		void cameraMove();
	}
}
