// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.opengl.vbo;

/** A token handed to every shape; there are no vertex buffers without drawing. */
public class VertexBufferObjectManager {
}
