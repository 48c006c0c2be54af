// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.opengl.texture.atlas.buildable;

import java.util.ArrayList;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.atlas.ITextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder.TextureAtlasBuilderException;
import org.andengine.opengl.texture.atlas.source.ITextureAtlasSource;

/** Collects sources, then lets a builder place them in the wrapped atlas. */
public class BuildableTextureAtlas<S extends ITextureAtlasSource, T extends ITextureAtlas<S>> implements ITexture {
	private final T mTextureAtlas;
	private final ArrayList<S> mTextureAtlasSources = new ArrayList<S>();

	public BuildableTextureAtlas(final T pTextureAtlas) {
		this.mTextureAtlas = pTextureAtlas;
	}

	public void addTextureAtlasSource(final S pTextureAtlasSource) {
		this.mTextureAtlasSources.add(pTextureAtlasSource);
	}

	public void clearTextureAtlasSources() {
		this.mTextureAtlas.clearTextureAtlasSources();
		this.mTextureAtlasSources.clear();
	}

	/**
	 * Unlike AndEngine, which builds without clearing the atlas and then empties its list of
	 * sources to place, this stub clears the atlas first and keeps the list, so each later build
	 * places every source added so far again.
	 */
	public BuildableTextureAtlas<S, T> build(final ITextureAtlasBuilder<S, T> pTextureAtlasBuilder) throws TextureAtlasBuilderException {
		this.mTextureAtlas.clearTextureAtlasSources();
		pTextureAtlasBuilder.build(this.mTextureAtlas, this.mTextureAtlasSources);
		return this;
	}

	@Override public int getWidth() { return this.mTextureAtlas.getWidth(); }
	@Override public int getHeight() { return this.mTextureAtlas.getHeight(); }
	@Override public void load() { this.mTextureAtlas.load(); }
	@Override public void unload() { this.mTextureAtlas.unload(); }
	@Override public boolean isLoadedToHardware() { return this.mTextureAtlas.isLoadedToHardware(); }
}
