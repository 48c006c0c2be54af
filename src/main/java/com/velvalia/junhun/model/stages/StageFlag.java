/*
 * A stage-selection flag button that shows three paired mission markers from saved completion
 * data, dims them when unselected, and widens its touch area. Call setMissionSprite before
 * setSelected so the alpha change reaches the markers. Drawing and touch both depend on isShow.
 */
package com.velvalia.junhun.model.stages;

import android.text.TextUtils;

import com.velvalia.junhun.tool.DataMgr;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.algorithm.collision.RectangularShapeCollisionChecker;

/**
 * 关卡旗帜
 * 
 */
public class StageFlag extends ButtonSprite {

	public StageFlag(float pX, float pY, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
		// A single rectangle is reused and resized on every contains call instead of allocating a
		// new one per touch.
		touchArea = new Rectangle(0, 0, 1, 1, this.getVertexBufferObjectManager());
	}

	/**
	 * 任务状态标识图
	 * 
	 * @param engine
	 *            游戏引擎
	 * @param src
	 *            任务标识图
	 */
	public void setMissionSprite(int stageIndex, Engine engine, TextureRegion... src) {
		// src needs at least six regions or indexing throws. src[0], src[1] and src[2] show
		// unfinished main, side and difficulty missions, and src[5], src[4] and src[3] show the
		// finished ones.
		Sprite s1 = new Sprite(0, 0, src[0], engine.getVertexBufferObjectManager());
		Sprite s2 = new Sprite(0, 0, src[1], engine.getVertexBufferObjectManager());
		Sprite s3 = new Sprite(0, 0, src[2], engine.getVertexBufferObjectManager());
		Sprite s4 = new Sprite(0, 0, src[3], engine.getVertexBufferObjectManager());
		Sprite s5 = new Sprite(0, 0, src[4], engine.getVertexBufferObjectManager());
		Sprite s6 = new Sprite(0, 0, src[5], engine.getVertexBufferObjectManager());
		
		// 任务完成情况
		boolean mMain = false, mSide = false, mDiff = false;
		for (int i = 0; i < 3; i++) {
			// Each stage has three keys, ending in 0 for main, 1 for side and 2 for difficulty. A
			// missing or empty value becomes "0", and only the exact string "1" counts as done.
			String ret = DataMgr.instance().loadData("JunHun_Android_Data_Mission_" + stageIndex + "_" + i);
			if (TextUtils.isEmpty(ret)) {
				ret = "0";
			}
			if (i == 0) {
				mMain = ret.equals("1");
			}
			if (i == 1) {
				mSide = ret.equals("1");
			}
			if (i == 2) {
				mDiff = ret.equals("1");
			}
		}
		
		// Each unfinished and finished pair shares one position, so the visibility switches below
		// make them swap in place.
		s1.setPosition(-4, 20);
		s6.setPosition(-4, 20);
		
		s2.setPosition(8, 26);
		s5.setPosition(8, 26); 
		
		s3.setPosition(19, 20); 
		s4.setPosition(19, 20);
		
		
		if (mMain) {
			s6.setVisible(true);
			s1.setVisible(false);
		} else {
			s6.setVisible(false);
			s1.setVisible(true);
		}
		if (mSide) {
			s5.setVisible(true);
			s2.setVisible(false);
		} else {
			s5.setVisible(false);
			s2.setVisible(true);
		}
		if (mDiff) {
			s4.setVisible(true);
			s3.setVisible(false);
		} else {
			s4.setVisible(false);
			s3.setVisible(true);
		}

		this.attachChild(s1);
		this.attachChild(s2);
		this.attachChild(s3);
		this.attachChild(s6);
		this.attachChild(s5);
		this.attachChild(s4);
	}

	private Rectangle touchArea;
	private final int EXTEND_TOUCHABLE_AREA_HORIZONTAL = 9;
	private final int EXTEND_TOUCHABLE_AREA_VERTICAL = 9;

	@Override
	public boolean contains(float pX, float pY) {
		// Returns false only when the flag is both invisible and not shown, so a shown flag stays
		// touchable even while invisible.
		if (!(isVisible() || isShow)) {
			return false;
		}
		// 容易被点击
		touchArea.setX(mX - EXTEND_TOUCHABLE_AREA_HORIZONTAL);
		touchArea.setY(mY - EXTEND_TOUCHABLE_AREA_VERTICAL);
		touchArea.setWidth(mWidth + EXTEND_TOUCHABLE_AREA_HORIZONTAL * 2);
		touchArea.setHeight(mHeight + EXTEND_TOUCHABLE_AREA_VERTICAL * 2);
		return RectangularShapeCollisionChecker.checkContains(touchArea, pX, pY);
	}

	private Stage bindedStage;

	public void bindStage(Stage stage) {
		bindedStage = stage;
	}

	public Stage getBindedStage() {
		return bindedStage;
	}

	private boolean isSelected;

	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * Only children attached at call time are dimmed to 0.5 or restored to 1. Hidden markers are
	 * changed too, so a swap keeps the same alpha.
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
		for (int i = 0; i < this.getChildCount(); i++) {
			if (isSelected) {
				this.getChildByIndex(i).setAlpha(1);
			} else {
				this.getChildByIndex(i).setAlpha(0.5F);
			}
		}
	}

	/**
	 * Left empty so the flag's own texture is never rendered, and only its attached children
	 * appear.
	 */
	@Override
	protected void draw(GLState pGLState, Camera pCamera) {

	}

	@Override
	public final void onDraw(GLState pGLState, Camera pCamera) {
		if (isShow) {
			onManagedDraw(pGLState, pCamera);
		}
	}
}
