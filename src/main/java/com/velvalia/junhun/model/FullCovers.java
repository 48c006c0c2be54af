/*
 * Dims the screen around a rectangular opening with black, semi-transparent strips and later
 * removes them. Each setCover call adds four strips to the shared list, so calls can stack, and
 * clearCovers detaches and disposes every strip at once.
 */
package com.velvalia.junhun.model;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.util.color.Color;

public class FullCovers {
	private List<Rectangle> blackCoverList = new ArrayList<Rectangle>();
	private Engine engine;

	/**
	 * The four strips tile everything outside the rectangle without overlapping. The top strip
	 * spans the full width above it. The left strip runs from its top to the screen bottom. The
	 * right strip covers only the rectangle's own height. The bottom strip starts at its left
	 * edge. Because nothing overlaps, one alpha value gives an even shade.
	 */
	public void setCover(Engine engine, IEntity parent, float screenWidth , float screenHeight, Rectangle rectangle, float alpha, int zIndex) {
		this.engine = engine;

		float rectL = rectangle.getX();
		float rectT = rectangle.getY();

		float rectR = rectangle.getX() + rectangle.getWidth();
		float rectB = rectangle.getY() + rectangle.getHeight();

		// 上面
		Rectangle borderRectangle = new Rectangle(0, 0, screenWidth, rectT,
				engine.getVertexBufferObjectManager());
		blackCoverList.add(borderRectangle);
		// 左面
		borderRectangle = new Rectangle(0, rectT, rectL, screenHeight - rectT,
				engine.getVertexBufferObjectManager());
		blackCoverList.add(borderRectangle);
		// 右面
		borderRectangle = new Rectangle(rectR, rectT, screenWidth - rectR, rectB - rectT,
				engine.getVertexBufferObjectManager());
		blackCoverList.add(borderRectangle);
		// 下面
		borderRectangle = new Rectangle(rectL, rectB, screenWidth - rectL, screenHeight - rectB,
				engine.getVertexBufferObjectManager());
		blackCoverList.add(borderRectangle);

		// Styling only the last four entries leaves strips from earlier calls unchanged.
		for (int i = blackCoverList.size() - 4; i < blackCoverList.size(); i++) {
			borderRectangle = blackCoverList.get(i);
			borderRectangle.setColor(Color.BLACK);
			borderRectangle.setAlpha(alpha);
			borderRectangle.setZIndex(zIndex);
			parent.attachChild(borderRectangle);
		}
	}

	public void clearCovers() {
		// engine is set only by setCover, so before the first call this does nothing and the list
		// stays as it is.
		if (engine != null) {
			Rectangle borderRectangle;
			for (int i = 0; i < blackCoverList.size(); i++) {
				borderRectangle = blackCoverList.get(i);
				borderRectangle.detachSelf();
				borderRectangle.dispose();
			}
			blackCoverList.clear();
		}
	}
}
