// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.util.modifier;

public interface IModifier<T> {
	void reset();

	boolean isFinished();

	boolean isAutoUnregisterWhenFinished();

	void setAutoUnregisterWhenFinished(boolean pAutoUnregisterWhenFinished);

	IModifier<T> deepCopy();

	float getSecondsElapsed();

	float getDuration();

	/** Advances by up to pSecondsElapsed and returns the seconds used. */
	float onUpdate(float pSecondsElapsed, T pItem);

	interface IModifierListener<T> {
		void onModifierStarted(IModifier<T> pModifier, T pItem);

		void onModifierFinished(IModifier<T> pModifier, T pItem);

		/** Called on every tick the modifier advances, after its values are applied. */
		void onManagedUpdate(IModifier<T> pModifier, T pItem);
	}
}
