/*
 * An AndEngine BitmapTextureAtlas carrying a name, which TextureResMgr matches to find an existing
 * atlas for an animation file and to skip duplicates.
 */
package com.velvalia.animationdecoder.version2;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class BitmapTextureAtlasWithName extends BitmapTextureAtlas{
	protected String name;
	/**
	 * @param name
	 * @param pTextureManager
	 * @param pWidth
	 * @param pHeight
	 * @param pTextureOptions
	 * @throws IllegalArgumentException
	 */
	public BitmapTextureAtlasWithName(String name, TextureManager pTextureManager, int pWidth, int pHeight,
			TextureOptions pTextureOptions) throws IllegalArgumentException {
		// The trailing null is the texture state listener, so no listener is registered.
		super(pTextureManager, pWidth, pHeight, pTextureOptions, null);
		this.name = name;
	}

}
