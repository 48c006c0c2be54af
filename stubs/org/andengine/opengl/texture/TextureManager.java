// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.opengl.texture;

/** A token handed to textures and fonts; there is no GPU memory to manage. */
public class TextureManager {
}
