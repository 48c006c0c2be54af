// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.opengl.texture.bitmap;

public enum BitmapTextureFormat {
	RGB_565
}
