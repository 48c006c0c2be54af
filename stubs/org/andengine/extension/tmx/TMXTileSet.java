// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.extension.tmx;

import org.andengine.opengl.texture.ITexture;

/** A tile set: its first global tile id, tile size and the (loaded) texture of its image. */
public class TMXTileSet {
	private final int mFirstGlobalTileID, mTileWidth, mTileHeight;
	private final ITexture mTexture;

	TMXTileSet(final int pFirstGlobalTileID, final int pTileWidth, final int pTileHeight, final ITexture pTexture) {
		this.mFirstGlobalTileID = pFirstGlobalTileID;
		this.mTileWidth = pTileWidth;
		this.mTileHeight = pTileHeight;
		this.mTexture = pTexture;
	}

	public ITexture getTexture() {
		return this.mTexture;
	}
}
