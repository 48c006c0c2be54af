// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.opengl.texture.atlas.source;

public interface ITextureAtlasSource {
	int getTextureX();

	int getTextureY();

	void setTextureX(int pTextureX);

	void setTextureY(int pTextureY);

	int getTextureWidth();

	int getTextureHeight();

	ITextureAtlasSource deepCopy();
}
