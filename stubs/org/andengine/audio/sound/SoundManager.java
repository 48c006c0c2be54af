// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.audio.sound;

import java.util.ArrayList;

public class SoundManager {
	private final ArrayList<Sound> mSounds = new ArrayList<Sound>();

	synchronized void add(final Sound pSound) {
		this.mSounds.add(pSound);
	}

	public synchronized void releaseAll() {
		for (final Sound sound : this.mSounds) {
			sound.release();
		}
		this.mSounds.clear();
	}
}
