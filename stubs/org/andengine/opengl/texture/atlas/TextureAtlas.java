// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.opengl.texture.atlas;

import java.util.ArrayList;

import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.source.ITextureAtlasSource;

public abstract class TextureAtlas<T extends ITextureAtlasSource> extends Texture implements ITextureAtlas<T> {
	private final int mWidth, mHeight;
	private final ArrayList<T> mTextureAtlasSources = new ArrayList<T>();

	public TextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
		super(pTextureManager, pTextureOptions);
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	@Override public int getWidth() { return this.mWidth; }
	@Override public int getHeight() { return this.mHeight; }

	@Override
	public void addTextureAtlasSource(final T pTextureAtlasSource, final int pTextureX, final int pTextureY) {
		pTextureAtlasSource.setTextureX(pTextureX);
		pTextureAtlasSource.setTextureY(pTextureY);
		this.mTextureAtlasSources.add(pTextureAtlasSource);
	}

	@Override
	public void clearTextureAtlasSources() {
		this.mTextureAtlasSources.clear();
	}

	/** A source whose image could not be read (size 0, logged when it was made) fails the load, as the upload would. */
	@Override
	protected void onLoad() {
		for (final T source : this.mTextureAtlasSources) {
			if (source.getTextureWidth() <= 0 || source.getTextureHeight() <= 0) {
				throw new IllegalStateException("Cannot load texture: no bitmap for " + source);
			}
		}
	}
}
