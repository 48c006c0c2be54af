// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.extension.tmx;

import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** A layer of the map: an entity holding the global tile id of each cell (row by row). */
public class TMXLayer extends SpriteBatch {
	private final String mName;
	private final int mTileColumns, mTileRows;
	private final int[] mGlobalTileIDs;

	TMXLayer(final ITexture pTexture, final String pName, final int pTileColumns, final int pTileRows, final int[] pGlobalTileIDs, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pTexture, pTileColumns * pTileRows, pVertexBufferObjectManager);
		this.mName = pName;
		this.mTileColumns = pTileColumns;
		this.mTileRows = pTileRows;
		this.mGlobalTileIDs = pGlobalTileIDs;
	}

	/** Drawing only. */
	public void setCulling(final boolean pCulling) {
	}
}
