// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.engine.camera.hud;

import org.andengine.entity.scene.Scene;

/** A scene in camera (screen) coordinates, updated and touched with the camera before the engine's scene. */
public class HUD extends Scene {
	public HUD() {
		this.setBackgroundEnabled(false);
	}
}
