/*
 * A Sprite whose drawing depends on its parent. With no parent nothing is drawn. Under a
 * TacticChildScene or HUD it always draws. Under any other parent it draws only while its position
 * lies near the camera view.
 */
package com.velvalia.animationdecoder.version2;

import com.velvalia.junhun.view.TacticChildScene;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class CullableSprite extends Sprite {
	// ===========================================================
	// Constants
	// ===========================================================
	private final int CULLING_EXTENSION_LENGTH = 150;

	// ===========================================================
	// Constructors
	// ===========================================================

	public CullableSprite(final float pX, final float pY, final float pWidth,
			final float pHeight, final ITextureRegion pTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTextureRegion,
				pVertexBufferObjectManager);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected void onManagedDraw(final GLState pGLState, final Camera pCamera) {
		if(getParent() != null){
			if(getParent() instanceof TacticChildScene ||
					getParent() instanceof HUD){		// 判断能否被绘制
				super.onManagedDraw(pGLState, pCamera);
			} else{
				// The checks reduce to XMin - 150 <= mX <= XMax + 150, and the same for Y. For a
				// camera spanning x 0..800 the sprite draws for mX from -150 to 950. Only the
				// position is tested, not the sprite's size.
				if (getParent() != null
						&& (((pCamera.getXMax() + CULLING_EXTENSION_LENGTH - mX) >= 0)
								&& ((pCamera.getXMax() + CULLING_EXTENSION_LENGTH - mX) <= (pCamera
										.getWidth() + 2 * CULLING_EXTENSION_LENGTH))
								&& ((pCamera.getYMax() + CULLING_EXTENSION_LENGTH - mY) >= 0) && ((pCamera
								.getYMax() + CULLING_EXTENSION_LENGTH - mY) <= (pCamera
								.getHeight() + 2 * CULLING_EXTENSION_LENGTH)))) {
					super.onManagedDraw(pGLState, pCamera);
				}
			}
		}
	}

}
