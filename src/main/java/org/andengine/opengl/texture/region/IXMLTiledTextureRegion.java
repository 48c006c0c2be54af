/*
 * Declares a texture region whose image is described by three int[][] animation tables: actions,
 * frames and chunks. Besides getters for those tables and a tile count, it exposes current action,
 * frame, tile and chunk indices. Each chunk's position, size, scale, orientation and texture
 * coordinates are addressed through an (action, frame, chunk) index triple, and the getters and
 * setters come in matching sets over that triple.
 */
package org.andengine.opengl.texture.region;

/**
 * Extends ITextureRegion, so an implementation also answers the ordinary single-region calls.
 */
public interface IXMLTiledTextureRegion extends ITextureRegion {
	// ===========================================================
	// Methods
	// ===========================================================
	
	@Override
	public IXMLTiledTextureRegion deepCopy();
	
	// ===========================================================
	// 赋予动作、动画帧数数组获取接口
	// ===========================================================
	public int[][] getActionArray();
	public int[][] getFrameArray();
	public int[][] getChunkArray();
	public int     getTileCount();

	/*
	 * 获取当前动作的下标
	 */
	public int getCurrentActionIndex();

	/*
	 * 获取当前帧的下标
	 */
	public int getCurrentFrameIndex();

	/*
	 * 获取当前贴图信息的下标；
	 */
	public int getCurrentTileIndex();

	/**
	 * 设置当前贴图信息的下标；
	 * @param pActionIndex 当前的动作
	 */
	public void setCurrentTileIndex(final int pActionIndex, int pFrameIndex, final int pTileIndex);

	/**
	 * 根据动作和动画帧数取得当前贴图信息的下标
	 * @param pActionIndex 动作
	 * @param pFrameIndex 帧数下标
	 * @return 当前贴图数的下标
	 */	
	public int getTileIndex(final int pActionIndex, int pFrameIndex, final int pTileIndex);
	
	/*
	 * 获取当前贴图块的下标
	 */
	public int getCurrentChunkIndex();
	
	/**
	 * Takes only an action and a frame index and returns an array; it is the one indexed accessor
	 * that does not select a single chunk.
	 */
	public ITextureRegion[] getTextureRegions(final int pActionIndex, int pFrameIndex);
	
	public float getTextureX(final int pActionIndex, int pFrameIndex, final int pTextureChunkIndex);

	public float getTextureY(final int pActionIndex, int pFrameIndex, final int pTextureChunkIndex);

	public float getWidth(final int pActionIndex, int pFrameIndex, final int pTextureChunkIndex);

	public float getHeight(final int pActionIndex, int pFrameIndex, final int pTextureChunkIndex);
	
	public float getScale(final int pActionIndex, int pFrameIndex, final int pTextureChunkIndex);

	public boolean isRotated(final int pActionIndex, int pFrameIndex, final int pTextureChunkIndex);

	public boolean isScaled(final int pActionIndex, int pFrameIndex, final int pTextureChunkIndex);

	/**
	 * These two setters each change two values at once; the single-value setters that follow
	 * change one of them.
	 */
	public void setTexturePosition(final int pActionIndex, final int pFrameIndex, final int pTextureChunkIndex, final float pTextureX, final float pTextureY);

	public void setTextureSize(final int pActionIndex, final int pFrameIndex, final int pTextureChunkIndex, final float pWidth, final float pHeight);
	
	public void setTextureX(final int pActionIndex, final int pFrameIndex, final int pTextureChunkIndex, float pTextureX);

	public void setTextureY(final int pActionIndex, final int pFrameIndex, final int pTextureChunkIndex, float pTextureY);

	public void setTextureWidth(final int pActionIndex, final int pFrameIndex, final int pTextureChunkIndex, final float pWidth);

	public void setTextureHeight(final int pActionIndex, final int pFrameIndex, final int pTextureChunkIndex, final float pHeight);
	
	/**
	 * Overloads of ITextureRegion's getU, getV, getU2 and getV2 that add the action, frame and
	 * chunk indices.
	 */
	public float getU(final int pActionIndex, final int pFrameIndex, final int pTextureChunkIndex);

	public float getV(final int pActionIndex, final int pFrameIndex, final int pTextureChunkIndex);

	public float getU2(final int pActionIndex, final int pFrameIndex, final int pTextureChunkIndex);

	public float getV2(final int pActionIndex, final int pFrameIndex, final int pTextureChunkIndex);
	
	/**
	 * Takes in one call the position and size that setTexturePosition and setTextureSize take
	 * separately.
	 */
	public void set(final int pActionIndex, final int pFrameIndex, final int pTextureChunkIndex, final float pTextureX, final float pTextureY, final float pWidth, final float pHeight);

	public ITextureRegion getTextureRegion(final int pActionIndex, final int pFrameIndex, final int pTextureChunkIndex);
	
	
}
