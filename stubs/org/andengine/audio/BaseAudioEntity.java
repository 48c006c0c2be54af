// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.audio;

/** A player's state shared by sounds and music (a device without output: nothing is heard). */
public abstract class BaseAudioEntity {
	private final String mAssetPath;
	protected boolean mPlaying;
	private boolean mReleased;
	private float mLeftVolume = 1, mRightVolume = 1;

	protected BaseAudioEntity(final String pAssetPath) {
		this.mAssetPath = pAssetPath;
	}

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

	public void setVolume(final float pLeftVolume, final float pRightVolume) {
		this.mLeftVolume = pLeftVolume;
		this.mRightVolume = pRightVolume;
	}

	public void release() {
		this.mPlaying = false;
		this.mReleased = true;
	}

	protected void assertNotReleased() {
		if (this.mReleased) {
			throw new IllegalStateException(this.mAssetPath + " was already released");
		}
	}
}
