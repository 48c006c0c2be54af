// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.util.modifier.ease;

public interface IEaseFunction {
	/** Progress (0..1, may overshoot) after pSecondsElapsed of pDuration. */
	float getPercentage(float pSecondsElapsed, float pDuration);
}
