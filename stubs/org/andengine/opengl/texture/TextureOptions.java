// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.opengl.texture;

/** Filtering and alpha options; without drawing they only name a choice. */
public class TextureOptions {
	public static final TextureOptions DEFAULT = new TextureOptions();
	public static final TextureOptions BILINEAR = new TextureOptions();
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions();
	public static final TextureOptions MODE_BILINEAR = BILINEAR;
	public static final TextureOptions MODE_BILINEAR_PREMULTIPLYALPHA = BILINEAR_PREMULTIPLYALPHA;

	private static TextureOptions sForcedTextureOptions;

	/** Options every texture made afterwards uses instead of its own (null: its own). */
	public static void setForcedTextureOptions(final TextureOptions pTextureOptions) {
		sForcedTextureOptions = pTextureOptions;
	}

	static TextureOptions choose(final TextureOptions pTextureOptions) {
		return sForcedTextureOptions != null ? sForcedTextureOptions : pTextureOptions;
	}
}
