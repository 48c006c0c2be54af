// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.audio.sound;

import org.andengine.audio.BaseAudioEntity;

/** A sound's player state (a device without output: nothing is heard). */
public class Sound extends BaseAudioEntity {
	Sound(final String pAssetPath) {
		super(pAssetPath);
	}
}
