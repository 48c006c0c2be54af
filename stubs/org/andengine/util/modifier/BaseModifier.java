// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.util.modifier;

import java.util.ArrayList;

public abstract class BaseModifier<T> implements IModifier<T>, Cloneable {
	protected boolean mFinished;
	private boolean mAutoUnregisterWhenFinished = true;
	private ArrayList<IModifierListener<T>> mModifierListeners = new ArrayList<IModifierListener<T>>();

	public BaseModifier(final IModifierListener<T> pModifierListener) {
		if (pModifierListener != null) {
			this.mModifierListeners.add(pModifierListener);
		}
	}

	protected BaseModifier(final BaseModifier<T> pBaseModifier) {
		this.mModifierListeners.addAll(pBaseModifier.mModifierListeners);
		this.mAutoUnregisterWhenFinished = pBaseModifier.mAutoUnregisterWhenFinished;
	}

	@Override
	public boolean isFinished() {
		return this.mFinished;
	}

	@Override
	public boolean isAutoUnregisterWhenFinished() {
		return this.mAutoUnregisterWhenFinished;
	}

	@Override
	public void setAutoUnregisterWhenFinished(final boolean pAutoUnregisterWhenFinished) {
		this.mAutoUnregisterWhenFinished = pAutoUnregisterWhenFinished;
	}

	/** An independent, unstarted copy with the same listeners. */
	@SuppressWarnings("unchecked")
	@Override
	public IModifier<T> deepCopy() {
		try {
			// Unlike AndEngine, where each subclass makes its copy through a copy constructor,
			// this stub copies with Object.clone, so subclass fields are copied shallowly before
			// reset.
			final BaseModifier<T> copy = (BaseModifier<T>) this.clone();
			copy.mModifierListeners = new ArrayList<IModifierListener<T>>(this.mModifierListeners);
			copy.reset();
			return copy;
		} catch (final CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	// Listeners are told last-added-first.
	protected void onModifierStarted(final T pItem) {
		for (int i = this.mModifierListeners.size() - 1; i >= 0; i--) {
			this.mModifierListeners.get(i).onModifierStarted(this, pItem);
		}
	}

	protected void onModifierManagedUpdate(final T pItem) {
		for (int i = this.mModifierListeners.size() - 1; i >= 0; i--) {
			this.mModifierListeners.get(i).onManagedUpdate(this, pItem);
		}
	}

	protected void onModifierFinished(final T pItem) {
		for (int i = this.mModifierListeners.size() - 1; i >= 0; i--) {
			this.mModifierListeners.get(i).onModifierFinished(this, pItem);
		}
	}
}
