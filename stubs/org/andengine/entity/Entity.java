// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.entity;

import java.util.ArrayList;
import java.util.Comparator;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.opengl.util.GLState;
import org.andengine.util.color.Color;

/**
 * Entity tree node. Visibility and alpha are the entity's own (not inherited); setPosition writes
 * mX/mY without going through setX/setY; setZIndex only stores until sortChildren().
 */
public class Entity implements IEntity {
	private static final Comparator<IEntity> Z_INDEX_COMPARATOR = new Comparator<IEntity>() {
		@Override
		public int compare(final IEntity pA, final IEntity pB) {
			return Integer.compare(pA.getZIndex(), pB.getZIndex());
		}
	};

	protected float mX, mY;
	protected float mRotation, mRotationCenterX, mRotationCenterY;
	protected float mScaleX = 1, mScaleY = 1, mScaleCenterX, mScaleCenterY;
	protected float mRed = 1, mGreen = 1, mBlue = 1, mAlpha = 1;
	protected boolean mVisible = true, mChildrenVisible = true, mIgnoreUpdate, mDisposed;
	protected int mZIndex;
	protected IEntity mParent;
	private boolean mLastVisible, mChildrenSortPending;
	private final ArrayList<IEntity> mChildren = new ArrayList<IEntity>();
	private final ArrayList<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();

	public Entity() {
	}

	public Entity(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	// Tree

	@Override public boolean hasParent() { return this.mParent != null; }
	@Override public IEntity getParent() { return this.mParent; }
	@Override public void setParent(final IEntity pEntity) { this.mParent = pEntity; }

	@Override
	public void attachChild(final IEntity pEntity) {
		if (pEntity.hasParent()) {
			throw new IllegalStateException("Entity " + pEntity + " already has a parent (" + pEntity.getParent() + "); cannot attach it to " + this);
		}
		// Unlike AndEngine, attaching and detaching here call no onAttached or onDetached callback
		// on the child.
		this.mChildren.add(pEntity);
		pEntity.setParent(this);
	}

	@Override
	public boolean detachChild(final IEntity pEntity) {
		if (!this.mChildren.remove(pEntity)) {
			return false;
		}
		pEntity.setParent(null);
		return true;
	}

	@Override
	public boolean detachSelf() {
		final IEntity parent = this.mParent;
		return parent != null && parent.detachChild(this);
	}

	@Override
	public void detachChildren() {
		for (int i = 0; i < this.mChildren.size(); i++) {
			this.mChildren.get(i).setParent(null);
		}
		this.mChildren.clear();
	}

	@Override public int getChildCount() { return this.mChildren.size(); }
	@Override public IEntity getChildByIndex(final int pIndex) { return this.mChildren.get(pIndex); }

	@Override
	public void sortChildren() {
		this.sortChildren(true);
	}

	/**
	 * Stable insertion sort by z-index, in place, as the engine's (the game's own threads attach
	 * children meanwhile: no concurrent-modification check); when not immediate it happens before
	 * the next update of the children.
	 */
	@Override
	public void sortChildren(final boolean pImmediate) {
		if (pImmediate) {
			for (int i = 1; i < this.mChildren.size(); i++) {
				final IEntity child = this.mChildren.get(i);
				int j = i - 1;
				for (; j >= 0 && Z_INDEX_COMPARATOR.compare(this.mChildren.get(j), child) > 0; j--) {
					this.mChildren.set(j + 1, this.mChildren.get(j));
				}
				this.mChildren.set(j + 1, child);
			}
			this.mChildrenSortPending = false;
		} else {
			this.mChildrenSortPending = true;
		}
	}

	// Transform

	@Override public float getX() { return this.mX; }
	@Override public float getY() { return this.mY; }
	@Override public void setX(final float pX) { this.mX = pX; }
	@Override public void setY(final float pY) { this.mY = pY; }

	@Override
	public void setPosition(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	@Override public float getRotation() { return this.mRotation; }
	@Override public void setRotation(final float pRotation) { this.mRotation = pRotation; }
	@Override public void setRotationCenterX(final float pRotationCenterX) { this.mRotationCenterX = pRotationCenterX; }
	@Override public void setRotationCenterY(final float pRotationCenterY) { this.mRotationCenterY = pRotationCenterY; }

	@Override
	public void setRotationCenter(final float pRotationCenterX, final float pRotationCenterY) {
		this.mRotationCenterX = pRotationCenterX;
		this.mRotationCenterY = pRotationCenterY;
	}

	@Override public float getScaleX() { return this.mScaleX; }
	@Override public void setScaleX(final float pScaleX) { this.mScaleX = pScaleX; }
	@Override public void setScaleY(final float pScaleY) { this.mScaleY = pScaleY; }

	@Override
	public void setScale(final float pScale) {
		this.mScaleX = pScale;
		this.mScaleY = pScale;
	}

	@Override
	public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY) {
		this.mScaleCenterX = pScaleCenterX;
		this.mScaleCenterY = pScaleCenterY;
	}

	@Override public int getZIndex() { return this.mZIndex; }
	@Override public void setZIndex(final int pZIndex) { this.mZIndex = pZIndex; }

	// Local transform: scale about the scale centre, rotate (degrees, clockwise on screen) about
	// the rotation centre, then translate by (mX, mY).
	@Override
	public float[] convertLocalToSceneCoordinates(final float pX, final float pY) {
		float x = this.mScaleCenterX + (pX - this.mScaleCenterX) * this.mScaleX;
		float y = this.mScaleCenterY + (pY - this.mScaleCenterY) * this.mScaleY;
		if (this.mRotation != 0) {
			final double r = Math.toRadians(this.mRotation);
			final float cos = (float) Math.cos(r), sin = (float) Math.sin(r);
			final float dx = x - this.mRotationCenterX, dy = y - this.mRotationCenterY;
			x = this.mRotationCenterX + dx * cos - dy * sin;
			y = this.mRotationCenterY + dx * sin + dy * cos;
		}
		x += this.mX;
		y += this.mY;
		// Each conversion here returns a new array, whereas AndEngine's Entity fills and returns a
		// shared temporary array that the next conversion overwrites.
		return this.mParent == null ? new float[] { x, y } : this.mParent.convertLocalToSceneCoordinates(x, y);
	}

	@Override
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		final float[] parent = this.mParent == null ? new float[] { pX, pY } : this.mParent.convertSceneToLocalCoordinates(pX, pY);
		float x = parent[0] - this.mX, y = parent[1] - this.mY;
		if (this.mRotation != 0) {
			final double r = Math.toRadians(-this.mRotation);
			final float cos = (float) Math.cos(r), sin = (float) Math.sin(r);
			final float dx = x - this.mRotationCenterX, dy = y - this.mRotationCenterY;
			x = this.mRotationCenterX + dx * cos - dy * sin;
			y = this.mRotationCenterY + dx * sin + dy * cos;
		}
		parent[0] = this.mScaleCenterX + (x - this.mScaleCenterX) / this.mScaleX;
		parent[1] = this.mScaleCenterY + (y - this.mScaleCenterY) / this.mScaleY;
		return parent;
	}

	// Appearance

	@Override public boolean isVisible() { return this.mVisible; }
	@Override public void setVisible(final boolean pVisible) { this.mVisible = pVisible; }
	@Override public void setChildrenVisible(final boolean pChildrenVisible) { this.mChildrenVisible = pChildrenVisible; }
	@Override public boolean isLastVisible() { return this.mLastVisible; }
	@Override public void setLastVisible(final boolean pLastVisible) { this.mLastVisible = pLastVisible; }
	@Override public float getAlpha() { return this.mAlpha; }
	@Override public void setAlpha(final float pAlpha) { this.mAlpha = pAlpha; }

	@Override
	public void setColor(final float pRed, final float pGreen, final float pBlue) {
		this.mRed = pRed;
		this.mGreen = pGreen;
		this.mBlue = pBlue;
	}

	@Override
	public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		this.setColor(pRed, pGreen, pBlue);
		this.mAlpha = pAlpha;
	}

	@Override
	public void setColor(final Color pColor) {
		this.setColor(pColor.getRed(), pColor.getGreen(), pColor.getBlue(), pColor.getAlpha());
	}

	// Update

	@Override public boolean isIgnoreUpdate() { return this.mIgnoreUpdate; }
	@Override public void setIgnoreUpdate(final boolean pIgnoreUpdate) { this.mIgnoreUpdate = pIgnoreUpdate; }
	@Override public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) { this.mUpdateHandlers.add(pUpdateHandler); }
	@Override public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) { return this.mUpdateHandlers.remove(pUpdateHandler); }
	@Override public void clearUpdateHandlers() { this.mUpdateHandlers.clear(); }
	@Override public void registerEntityModifier(final IEntityModifier pEntityModifier) { this.mEntityModifiers.add(pEntityModifier); }
	@Override public boolean unregisterEntityModifier(final IEntityModifier pEntityModifier) { return this.mEntityModifiers.remove(pEntityModifier); }
	@Override public void clearEntityModifiers() { this.mEntityModifiers.clear(); }

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		if (!this.mIgnoreUpdate) {
			this.onManagedUpdate(pSecondsElapsed);
		}
	}

	/** Modifiers (last to first), then update handlers (last to first), then the children in order. */
	protected void onManagedUpdate(final float pSecondsElapsed) {
		final ArrayList<IEntityModifier> modifiers = this.mEntityModifiers;
		for (int i = modifiers.size() - 1; i >= 0; i--) {
			if (i < modifiers.size()) {
				final IEntityModifier modifier = modifiers.get(i);
				modifier.onUpdate(pSecondsElapsed, this);
				// Checked after the finish callback, which may have reset (restarted) the modifier.
				if (modifier.isFinished() && modifier.isAutoUnregisterWhenFinished()) {
					modifiers.remove(modifier);
				}
			}
		}
		final ArrayList<IUpdateHandler> handlers = this.mUpdateHandlers;
		for (int i = handlers.size() - 1; i >= 0; i--) {
			if (i < handlers.size()) {
				handlers.get(i).onUpdate(pSecondsElapsed);
			}
		}
		if (this.mChildrenSortPending) {
			this.sortChildren();
		}
		for (int i = 0; i < this.mChildren.size(); i++) {
			this.mChildren.get(i).onUpdate(pSecondsElapsed);
		}
	}

	@Override
	public void reset() {
		this.mVisible = true;
		this.mIgnoreUpdate = false;
		this.mChildrenVisible = true;
		this.mRotation = 0;
		this.mScaleX = this.mScaleY = 1;
		this.setColor(1, 1, 1, 1);
		for (int i = this.mEntityModifiers.size() - 1; i >= 0; i--) {
			this.mEntityModifiers.get(i).reset();
		}
		for (int i = this.mUpdateHandlers.size() - 1; i >= 0; i--) {
			this.mUpdateHandlers.get(i).reset();
		}
		for (int i = 0; i < this.mChildren.size(); i++) {
			this.mChildren.get(i).reset();
		}
	}

	@Override public boolean isDisposed() { return this.mDisposed; }

	/**
	 * Marks this entity (not its children) disposed. A repeated call does nothing: the game
	 * disposes again what release() or onDestroyAuto() has already disposed (Tower, GameScene).
	 */
	@Override
	public void dispose() {
		this.mDisposed = true;
	}

	// Drawing hooks: nothing draws in the stand-in.
	public void onDraw(final GLState pGLState, final Camera pCamera) { }
	protected void onManagedDraw(final GLState pGLState, final Camera pCamera) { }
	protected void preDraw(final GLState pGLState, final Camera pCamera) { }
	protected void draw(final GLState pGLState, final Camera pCamera) { }
	protected void postDraw(final GLState pGLState, final Camera pCamera) { }
}
