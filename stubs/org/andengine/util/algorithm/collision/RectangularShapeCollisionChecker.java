// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.util.algorithm.collision;

import org.andengine.entity.shape.RectangularShape;

public class RectangularShapeCollisionChecker {
	/** Whether the scene point lies in the shape's (transformed) rectangle. */
	public static boolean checkContains(final RectangularShape pShape, final float pX, final float pY) {
		final float[] local = pShape.convertSceneToLocalCoordinates(pX, pY);
		return local[0] >= 0 && local[0] <= pShape.getWidth() && local[1] >= 0 && local[1] <= pShape.getHeight();
	}

	/** Overlap of two convex outlines (x,y pairs) by the separating axis test. */
	public static boolean checkCollision(final float[] pA, final float[] pB) {
		if (pA.length == 0 || pB.length == 0) {
			return false;
		}
		return !hasSeparatingAxis(pA, pB) && !hasSeparatingAxis(pB, pA);
	}

	private static boolean hasSeparatingAxis(final float[] pEdges, final float[] pOther) {
		final int n = pEdges.length / 2;
		for (int i = 0; i < n; i++) {
			final int j = (i + 1) % n;
			final float axisX = pEdges[2 * i + 1] - pEdges[2 * j + 1], axisY = pEdges[2 * j] - pEdges[2 * i];
			float minA = Float.MAX_VALUE, maxA = -Float.MAX_VALUE, minB = Float.MAX_VALUE, maxB = -Float.MAX_VALUE;
			for (int k = 0; k < pEdges.length; k += 2) {
				final float d = pEdges[k] * axisX + pEdges[k + 1] * axisY;
				minA = Math.min(minA, d);
				maxA = Math.max(maxA, d);
			}
			for (int k = 0; k < pOther.length; k += 2) {
				final float d = pOther[k] * axisX + pOther[k + 1] * axisY;
				minB = Math.min(minB, d);
				maxB = Math.max(maxB, d);
			}
			if (maxA < minB || maxB < minA) {
				return true;
			}
		}
		return false;
	}
}
