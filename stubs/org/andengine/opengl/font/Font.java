// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.opengl.font;

import java.util.HashMap;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.andengine.opengl.texture.ITexture;

/**
 * Letters measured with android.graphics.Paint for the typeface and size. Where the host gives no
 * real metrics (Robolectric's legacy graphics), letters are size-based instead: full width for
 * CJK characters, 0.55 of the size otherwise, and lines 1.2 times the size.
 */
public class Font implements IFont {
	private final ITexture mTexture;
	private final Paint mPaint = new Paint();
	private final float mSize, mLineHeight;
	private final boolean mPaintMeasures;
	private final HashMap<Character, Letter> mLetters = new HashMap<Character, Letter>();

	Font(final ITexture pTexture, final Typeface pTypeface, final float pSize, final int pColor) {
		this.mTexture = pTexture;
		this.mSize = pSize;
		this.mPaint.setTypeface(pTypeface);
		this.mPaint.setTextSize(pSize);
		this.mPaint.setAntiAlias(true);
		this.mPaint.setColor(pColor);
		final Paint.FontMetrics metrics = this.mPaint.getFontMetrics();
		this.mPaintMeasures = this.mPaint.measureText("MMMMMMMMMM") >= pSize && metrics.descent - metrics.ascent > 0;
		this.mLineHeight = this.mPaintMeasures ? (float) Math.ceil(metrics.descent - metrics.ascent) : (float) Math.ceil(pSize * 1.2f);
	}

	public void load() {
		this.mTexture.load();
	}

	public void unload() {
		this.mTexture.unload();
	}

	@Override
	public float getLineHeight() {
		return this.mLineHeight;
	}

	@Override
	public synchronized Letter getLetter(final char pCharacter) {
		Letter letter = this.mLetters.get(pCharacter);
		if (letter == null) {
			final float advance;
			if (this.mPaintMeasures) {
				advance = this.mPaint.measureText(String.valueOf(pCharacter));
			} else {
				advance = Character.isWhitespace(pCharacter) ? this.mSize * 0.3f : pCharacter >= 0x2E80 ? this.mSize : this.mSize * 0.55f;
			}
			letter = new Letter(pCharacter, advance, 0, advance);
			this.mLetters.put(pCharacter, letter);
		}
		return letter;
	}
}
