// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.entity.sprite.batch;

import org.andengine.entity.shape.Shape;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** Draws up to its capacity of sprites of one texture in one go; it only counts them here. */
public class SpriteBatch extends Shape {
	private final ITexture mTexture;
	private final int mCapacity;
	private int mIndex;

	public SpriteBatch(final ITexture pTexture, final int pCapacity, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(0, 0, pVertexBufferObjectManager);
		this.mTexture = pTexture;
		this.mCapacity = pCapacity;
	}

	public void draw(final Sprite pSprite) {
		if (this.mIndex >= this.mCapacity) {
			throw new IllegalStateException("SpriteBatch capacity of " + this.mCapacity + " exceeded");
		}
		this.mIndex++;
	}

	public void submit() {
	}

	@Override
	public void reset() {
		super.reset();
		this.mIndex = 0;
	}
}
