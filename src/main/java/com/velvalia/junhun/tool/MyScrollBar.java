/*
 * Builds a thin vertical scroll indicator from two rectangles: a grey background bar and a
 * lighter, wider thumb attached to it as a child. The bar starts hidden and detached. A
 * showScrollBar call attaches it to the parent once, shows it and moves the thumb. hide only turns
 * visibility off.
 */
package com.velvalia.junhun.tool;

import org.andengine.engine.Engine;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;

/**
 * 用于背包等面板的滚动条
 */
public class MyScrollBar
{
	private IEntity parent;
	private Engine engine;
	/** 背景条 */
	private Rectangle bgBar;
	/** 进程条 */
	private Rectangle progressBar;
	/** 背景条 的透明度 */
	private float ALPHA_BG = 0.7f;
	/** 进程条 的透明度 */
	private float ALPHA_PROGRESS = 1f;
	/** 背景条宽度 */
	private float WIDTH_BG = 5f;
	/** 进程条宽度 */
	private float WIDTH_PROGRESS = 9f;
	private float bgBarHeight;
	private float progressBarHeight;

	public MyScrollBar(Engine engine, float bgBarHeight, float progressBarHeight)
	{
		this.engine = engine;
		this.bgBarHeight = bgBarHeight;
		this.progressBarHeight = progressBarHeight;

		initScrollBar();

	}

	private void initScrollBar()
	{
		bgBar = new Rectangle(0, 0, WIDTH_BG, bgBarHeight, engine.getVertexBufferObjectManager());
		bgBar.setColor(0.43f, 0.43f, 0.43f);
		bgBar.setAlpha(ALPHA_BG);
		bgBar.setVisible(false);

		// The thumb is 9 wide and the bar 5, so an x of -(9 - 5) / 2 = -2 centres the thumb over
		// the bar.
		progressBar = new Rectangle(-(WIDTH_PROGRESS - WIDTH_BG) / 2f, 0, WIDTH_PROGRESS, progressBarHeight, engine.getVertexBufferObjectManager());
		bgBar.attachChild(progressBar);
		progressBar.setColor(0.81f, 0.81f, 0.81f);
		progressBar.setAlpha(ALPHA_PROGRESS);
	}

	public void setParent(IEntity parent)
	{
		this.parent = parent;
	}

	public void setPosition(float posX, float posY)
	{
		bgBar.setPosition(posX, posY);
	}

	public void showScrollBar(float percent)
	{
		// Keeps the bar where it already is and only moves the thumb.
		showScrollBar(percent, bgBar.getX(), bgBar.getY());
	}

	public void showScrollBar(float percent, float posX, float posY)
	{
		showScrollBar(parent, percent, posX, posY);
	}

	public void showScrollBar(IEntity parent, float percent, float posX, float posY)
	{
		// A parent passed here is adopted only when none was set through setParent. If both are
		// null, nothing is shown.
		if (this.parent == null)
		{
			this.parent = parent;
		}

		if (this.parent != null)
		{
			if (bgBar.getParent() == null)
			{
				this.parent.attachChild(bgBar);
			}
			bgBar.setVisible(true);
			bgBar.setX(posX);
			bgBar.setY(posY);

			// The thumb moves from y 0 at percent 0 to the bar's bottom at percent 1. For example,
			// bar 200, thumb 40 and percent 0.5 give y 80.
			progressBar.setY((bgBarHeight - progressBarHeight) * percent);
		}
	}

	public void hide()
	{
		bgBar.setVisible(false);
	}

	/**
	 * The child thumb is disposed before the bar, and any exception during disposal is ignored.
	 */
	public void onDestroy()
	{
		try
		{
			if (progressBar != null)
			{
				progressBar.dispose();
				progressBar = null;
			}

			if (bgBar != null)
			{
				bgBar.dispose();
				bgBar = null;
			}
		}
		catch (Exception e)
		{
		}
	}
}
