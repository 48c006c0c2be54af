// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.util.debug;

import android.util.Log;

public class Debug {
	public enum DebugLevel { NONE, ERROR, ALL }

	private static DebugLevel sDebugLevel = DebugLevel.ALL;

	public static void setDebugLevel(final DebugLevel pDebugLevel) {
		sDebugLevel = pDebugLevel;
	}

	public static void e(final Throwable pThrowable) {
		e(String.valueOf(pThrowable), pThrowable);
	}

	public static void e(final String pMessage, final Throwable pThrowable) {
		if (sDebugLevel != DebugLevel.NONE) {
			Log.e("AndEngine", pMessage, pThrowable);
		}
	}
}
