// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.audio.music;

import org.andengine.audio.BaseAudioEntity;

/** A music track's player state (a device without output: nothing is heard). */
public class Music extends BaseAudioEntity {
	private boolean mLooping;
	private int mPositionMillis;

	Music(final String pAssetPath) {
		super(pAssetPath);
	}

	public boolean isPlaying() { return this.mPlaying; }

	public void stop() {
		this.assertNotReleased();
		this.mPlaying = false;
		this.mPositionMillis = 0;
	}

	public void seekTo(final int pMilliseconds) {
		this.mPositionMillis = pMilliseconds;
	}

	public void setLooping(final boolean pLooping) {
		this.mLooping = pLooping;
	}

	/** Back to the idle state of a freshly made player. */
	public void reset() {
		this.mPlaying = false;
		this.mPositionMillis = 0;
	}

	public void prepareAsync() {
	}
}
