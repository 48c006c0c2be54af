// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.audio.music;

/** A music track's player state (a device without output: nothing is heard). */
public class Music {
	private final String mAssetPath;
	private boolean mPlaying, mLooping, mReleased;
	private float mLeftVolume = 1, mRightVolume = 1;
	private int mPositionMillis;

	Music(final String pAssetPath) {
		this.mAssetPath = pAssetPath;
	}

	public boolean isPlaying() { return this.mPlaying; }
	public boolean isReleased() { return this.mReleased; }

	public void play() {
		this.assertNotReleased();
		this.mPlaying = true;
	}

	public void resume() {
		this.play();
	}

	public void pause() {
		this.assertNotReleased();
		this.mPlaying = false;
	}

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

	public void setVolume(final float pLeftVolume, final float pRightVolume) {
		this.mLeftVolume = pLeftVolume;
		this.mRightVolume = pRightVolume;
	}

	/** Back to the idle state of a freshly made player. */
	public void reset() {
		this.mPlaying = false;
		this.mPositionMillis = 0;
	}

	public void prepareAsync() {
	}

	public void release() {
		this.mPlaying = false;
		this.mReleased = true;
	}

	private void assertNotReleased() {
		if (this.mReleased) {
			throw new IllegalStateException("Music " + this.mAssetPath + " was already released");
		}
	}
}
