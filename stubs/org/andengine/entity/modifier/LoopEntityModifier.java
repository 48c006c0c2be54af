// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.BaseModifier;

/** Restarts its modifier whenever it finishes, forever (never finishes itself). */
public class LoopEntityModifier extends BaseModifier<IEntity> implements IEntityModifier {
	private final IEntityModifier mModifier;
	private float mSecondsElapsed;

	public LoopEntityModifier(final IEntityModifier pModifier) {
		super((IEntityModifierListener) null);
		this.mModifier = pModifier;
	}

	@Override
	public IEntityModifier deepCopy() {
		return new LoopEntityModifier(this.mModifier.deepCopy());
	}

	@Override
	public float getSecondsElapsed() {
		return this.mSecondsElapsed;
	}

	@Override
	public float getDuration() {
		return -1;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		float left = pSecondsElapsed;
		while (left > 0) {
			final float used = this.mModifier.onUpdate(left, pItem);
			left -= used;
			if (this.mModifier.isFinished()) {
				this.mModifier.reset();
			}
			if (used <= 0) {
				break;
			}
		}
		this.mSecondsElapsed += pSecondsElapsed - left;
		return pSecondsElapsed - left;
	}

	@Override
	public void reset() {
		this.mSecondsElapsed = 0;
		this.mModifier.reset();
	}
}
