// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.engine.options;

/** Rendering settings; kept for the calls, nothing renders. */
public class RenderOptions {
	public RenderOptions setDithering(final boolean pDithering) {
		return this;
	}
}
