// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.entity.primitive;

import org.andengine.entity.shape.Shape;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** A line from (x1, y1), its position, to (x2, y2). */
public class Line extends Shape {
	private final float mDX, mDY;

	public Line(final float pX1, final float pY1, final float pX2, final float pY2, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX1, pY1, pVertexBufferObjectManager);
		this.mDX = pX2 - pX1;
		this.mDY = pY2 - pY1;
	}

	@Override
	public float[] getSceneVertices() {
		final float[] a = this.convertLocalToSceneCoordinates(0, 0), b = this.convertLocalToSceneCoordinates(this.mDX, this.mDY);
		return new float[] { a[0], a[1], b[0], b[1] };
	}
}
