// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.engine.options.resolutionpolicy;

/** How the surface fills the screen; touches are mapped by the view's actual size. */
public interface IResolutionPolicy {
}
