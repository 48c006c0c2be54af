// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.entity.scene.background;

/** A scene background; drawing only. */
public interface IBackground {
}
