// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.opengl.font;

/** A token handed to fonts; there is no GPU memory to manage. */
public class FontManager {
}
