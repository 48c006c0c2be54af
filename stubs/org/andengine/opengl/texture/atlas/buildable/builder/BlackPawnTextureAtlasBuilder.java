// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.opengl.texture.atlas.buildable.builder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.andengine.opengl.texture.atlas.ITextureAtlas;
import org.andengine.opengl.texture.atlas.source.ITextureAtlasSource;

/** Packs the sources, largest first, by splitting free rectangles in a binary tree. */
public class BlackPawnTextureAtlasBuilder<T extends ITextureAtlasSource, A> implements ITextureAtlasBuilder<T, A> {
	private final int mBorderSpacing, mSourceSpacing, mSourcePadding;

	public BlackPawnTextureAtlasBuilder(final int pTextureAtlasBorderSpacing, final int pTextureAtlasSourceSpacing, final int pTextureAtlasSourcePadding) {
		this.mBorderSpacing = pTextureAtlasBorderSpacing;
		this.mSourceSpacing = pTextureAtlasSourceSpacing;
		this.mSourcePadding = pTextureAtlasSourcePadding;
	}

	@Override
	public void build(final ITextureAtlas<T> pTextureAtlas, final List<T> pTextureAtlasSources) throws TextureAtlasBuilderException {
		// Sorts a copy by the longer side, largest first, so the caller's list keeps its order;
		// AndEngine's own builder orders by width and then by height, so the two can place the
		// same sources differently.
		final ArrayList<T> sources = new ArrayList<T>(pTextureAtlasSources);
		Collections.sort(sources, new Comparator<T>() {
			@Override
			public int compare(final T pA, final T pB) {
				return Integer.compare(Math.max(pB.getTextureWidth(), pB.getTextureHeight()), Math.max(pA.getTextureWidth(), pA.getTextureHeight()));
			}
		});
		final int border = this.mBorderSpacing, extra = 2 * this.mSourcePadding + this.mSourceSpacing;
		final Node root = new Node(border, border, pTextureAtlas.getWidth() - 2 * border + this.mSourceSpacing, pTextureAtlas.getHeight() - 2 * border + this.mSourceSpacing);
		for (final T source : sources) {
			final Node node = root.insert(source.getTextureWidth() + extra, source.getTextureHeight() + extra);
			if (node == null) {
				throw new TextureAtlasBuilderException("Could not build: " + source + " does not fit into the " + pTextureAtlas.getWidth() + "x" + pTextureAtlas.getHeight() + " atlas.");
			}
			pTextureAtlas.addTextureAtlasSource(source, node.mX + this.mSourcePadding, node.mY + this.mSourcePadding);
		}
	}

	private static class Node {
		private final int mX, mY, mWidth, mHeight;
		private Node mChildA, mChildB;
		private boolean mUsed;

		Node(final int pX, final int pY, final int pWidth, final int pHeight) {
			this.mX = pX;
			this.mY = pY;
			this.mWidth = pWidth;
			this.mHeight = pHeight;
		}

		Node insert(final int pWidth, final int pHeight) {
			if (this.mChildA != null) {
				final Node node = this.mChildA.insert(pWidth, pHeight);
				return node != null ? node : this.mChildB.insert(pWidth, pHeight);
			}
			if (this.mUsed || pWidth > this.mWidth || pHeight > this.mHeight) {
				return null;
			}
			if (pWidth == this.mWidth && pHeight == this.mHeight) {
				this.mUsed = true;
				return this;
			}
			if (this.mWidth - pWidth > this.mHeight - pHeight) {
				this.mChildA = new Node(this.mX, this.mY, pWidth, this.mHeight);
				this.mChildB = new Node(this.mX + pWidth, this.mY, this.mWidth - pWidth, this.mHeight);
			} else {
				this.mChildA = new Node(this.mX, this.mY, this.mWidth, pHeight);
				this.mChildB = new Node(this.mX, this.mY + pHeight, this.mWidth, this.mHeight - pHeight);
			}
			return this.mChildA.insert(pWidth, pHeight);
		}
	}
}
