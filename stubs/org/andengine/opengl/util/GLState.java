// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.opengl.util;

/** Passed to the drawing hooks only; nothing draws. */
public class GLState {
}
