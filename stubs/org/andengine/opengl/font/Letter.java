// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.opengl.font;

public class Letter {
	public final char mCharacter;
	public final float mAdvance, mOffsetX, mWidth;

	Letter(final char pCharacter, final float pAdvance, final float pOffsetX, final float pWidth) {
		this.mCharacter = pCharacter;
		this.mAdvance = pAdvance;
		this.mOffsetX = pOffsetX;
		this.mWidth = pWidth;
	}
}
