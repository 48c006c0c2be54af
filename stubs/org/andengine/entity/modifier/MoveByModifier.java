// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.BaseDurationModifier;

/** Moves relative to wherever the entity is: each tick adds the share of (dx, dy) for the time used. */
public class MoveByModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {
	private final float mX, mY;

	public MoveByModifier(final float pDuration, final float pX, final float pY) {
		this(pDuration, pX, pY, null);
	}

	public MoveByModifier(final float pDuration, final float pX, final float pY, final IEntityModifierListener pListener) {
		super(pDuration, pListener);
		this.mX = pX;
		this.mY = pY;
	}

	protected MoveByModifier(final MoveByModifier pMoveByModifier) {
		super(pMoveByModifier);
		this.mX = pMoveByModifier.mX;
		this.mY = pMoveByModifier.mY;
	}

	@Override
	public MoveByModifier deepCopy() {
		return new MoveByModifier(this);
	}

	@Override
	protected void onManagedInitialize(final IEntity pItem) {
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final IEntity pItem) {
		final float share = this.mDuration <= 0 ? 1 : pSecondsElapsed / this.mDuration;
		pItem.setPosition(pItem.getX() + this.mX * share, pItem.getY() + this.mY * share);
	}
}
