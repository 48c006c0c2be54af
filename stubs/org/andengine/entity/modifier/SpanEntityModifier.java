// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.BaseDurationModifier;
import org.andengine.util.modifier.ease.EaseLinear;
import org.andengine.util.modifier.ease.IEaseFunction;

/** Duration modifier moving one or two values from their start to their end through an ease function. */
public abstract class SpanEntityModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {
	private final float mFromA, mToA, mFromB, mToB;
	private final IEaseFunction mEaseFunction;

	protected SpanEntityModifier(final float pDuration, final float pFromA, final float pToA, final float pFromB, final float pToB, final IEntityModifierListener pListener, final IEaseFunction pEaseFunction) {
		super(pDuration, pListener);
		this.mFromA = pFromA;
		this.mToA = pToA;
		this.mFromB = pFromB;
		this.mToB = pToB;
		this.mEaseFunction = pEaseFunction == null ? EaseLinear.getInstance() : pEaseFunction;
	}

	@Override
	public IEntityModifier deepCopy() {
		return (IEntityModifier) super.deepCopy();
	}

	@Override
	protected void onManagedInitialize(final IEntity pItem) {
		this.onSetValues(pItem, this.mFromA, this.mFromB);
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final IEntity pItem) {
		final float p = this.mDuration <= 0 ? 1 : this.mEaseFunction.getPercentage(this.getSecondsElapsed(), this.mDuration);
		this.onSetValues(pItem, this.mFromA + (this.mToA - this.mFromA) * p, this.mFromB + (this.mToB - this.mFromB) * p);
	}

	protected abstract void onSetValues(IEntity pItem, float pValueA, float pValueB);
}
