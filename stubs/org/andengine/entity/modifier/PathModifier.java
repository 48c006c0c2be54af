// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.BaseDurationModifier;
import org.andengine.util.modifier.ease.EaseLinear;
import org.andengine.util.modifier.ease.IEaseFunction;

/** Moves along the path's points; time on each segment is proportional to its length. */
public class PathModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {
	private final Path mPath;
	private final IEaseFunction mEaseFunction;

	public PathModifier(final float pDuration, final Path pPath, final IEntityModifierListener pListener) {
		this(pDuration, pPath, pListener, null, null);
	}

	/**
	 * pPathModifierListener is ignored, so no path or waypoint callbacks are made; AndEngine
	 * reports path start, each waypoint start and finish, and path finish to it.
	 */
	public PathModifier(final float pDuration, final Path pPath, final IEntityModifierListener pListener, final IPathModifierListener pPathModifierListener, final IEaseFunction pEaseFunction) {
		super(pDuration, pListener);
		this.mPath = pPath;
		this.mEaseFunction = pEaseFunction == null ? EaseLinear.getInstance() : pEaseFunction;
	}

	@Override
	public IEntityModifier deepCopy() {
		return (IEntityModifier) super.deepCopy();
	}

	@Override
	protected void onManagedInitialize(final IEntity pItem) {
		pItem.setPosition(this.mPath.mXs[0], this.mPath.mYs[0]);
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final IEntity pItem) {
		final Path path = this.mPath;
		// One ease curve spans the whole path here, whereas AndEngine eases each segment's move on
		// its own, so a non-linear ease gives other positions.
		final float p = this.mDuration <= 0 ? 1 : this.mEaseFunction.getPercentage(this.getSecondsElapsed(), this.mDuration);
		float distance = p * path.getLength();
		int segment = 0;
		while (segment < path.mCount - 2 && distance > path.segmentLength(segment)) {
			distance -= path.segmentLength(segment);
			segment++;
		}
		final float length = path.segmentLength(segment);
		final float t = length == 0 ? 1 : distance / length;
		final float x0 = path.mXs[segment], y0 = path.mYs[segment];
		final int next = Math.min(segment + 1, path.mCount - 1);
		pItem.setPosition(x0 + (path.mXs[next] - x0) * t, y0 + (path.mYs[next] - y0) * t);
	}

	/** Only ever passed as null by the game. */
	public interface IPathModifierListener {
	}

	public static class Path {
		private final float[] mXs, mYs;
		private int mCount;

		public Path(final int pCapacity) {
			this.mXs = new float[pCapacity];
			this.mYs = new float[pCapacity];
		}

		public Path(final float[] pXs, final float[] pYs) {
			this.mXs = pXs.clone();
			this.mYs = pYs.clone();
			this.mCount = pXs.length;
		}

		public Path to(final float pX, final float pY) {
			this.mXs[this.mCount] = pX;
			this.mYs[this.mCount] = pY;
			this.mCount++;
			return this;
		}

		private float segmentLength(final int pIndex) {
			if (pIndex + 1 >= this.mCount) {
				return 0;
			}
			return (float) Math.hypot(this.mXs[pIndex + 1] - this.mXs[pIndex], this.mYs[pIndex + 1] - this.mYs[pIndex]);
		}

		private float getLength() {
			float length = 0;
			for (int i = 0; i < this.mCount - 1; i++) {
				length += this.segmentLength(i);
			}
			return length;
		}
	}
}
