// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.opengl.font;

public class FontUtils {
	/** The advances of all but the last character, plus the last one's offset and width. */
	public static float measureText(final IFont pFont, final CharSequence pText) {
		float width = 0;
		for (int i = 0; i < pText.length(); i++) {
			final Letter letter = pFont.getLetter(pText.charAt(i));
			width += i == pText.length() - 1 ? letter.mOffsetX + letter.mWidth : letter.mAdvance;
		}
		return width;
	}
}
