// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

/** Tiles of a texture; as a region it stands for its first tile. */
public class TiledTextureRegion extends BaseTextureRegion implements ITiledTextureRegion {
	private final ITextureRegion[] mTextureRegions;

	public TiledTextureRegion(final ITexture pTexture, final ITextureRegion... pTextureRegions) {
		super(pTexture);
		this.mTextureRegions = pTextureRegions;
	}

	/** pTileColumns x pTileRows tiles of (width / columns) x (height / rows), tile index = row * columns + column. */
	public static TiledTextureRegion create(final ITexture pTexture, final int pTextureX, final int pTextureY, final int pTextureWidth, final int pTextureHeight, final int pTileColumns, final int pTileRows) {
		final ITextureRegion[] regions = new ITextureRegion[pTileColumns * pTileRows];
		final int tileWidth = pTextureWidth / pTileColumns, tileHeight = pTextureHeight / pTileRows;
		for (int row = 0; row < pTileRows; row++) {
			for (int column = 0; column < pTileColumns; column++) {
				regions[row * pTileColumns + column] = new TextureRegion(pTexture, pTextureX + column * tileWidth, pTextureY + row * tileHeight, tileWidth, tileHeight);
			}
		}
		return new TiledTextureRegion(pTexture, regions);
	}

	@Override public int getTileCount() { return this.mTextureRegions.length; }
	@Override public float getWidth() { return this.mTextureRegions[0].getWidth(); }
	@Override public float getHeight() { return this.mTextureRegions[0].getHeight(); }

	@Override
	public void set(final float pTextureX, final float pTextureY, final float pWidth, final float pHeight) {
		this.mTextureRegions[0].set(pTextureX, pTextureY, pWidth, pHeight);
	}

	@Override
	public TiledTextureRegion deepCopy() {
		final ITextureRegion[] regions = new ITextureRegion[this.mTextureRegions.length];
		for (int i = 0; i < regions.length; i++) {
			regions[i] = this.mTextureRegions[i].deepCopy();
		}
		return new TiledTextureRegion(this.mTexture, regions);
	}
}
