/*
 * Pairs a texture region with the name that TextureResMgr looks it up by.
 */
package com.velvalia.animationdecoder.version2;

import org.andengine.opengl.texture.region.TextureRegion;

public class TextureRegionWithName {
	protected String name;
	protected TextureRegion textureRegion;
}
