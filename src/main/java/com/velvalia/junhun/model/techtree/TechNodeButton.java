/*
 * A button sprite for a tech node shows a centred number sprite and a column of five level
 * squares, one lit per tech level. The square texture and its atlas are static. The first
 * constructor call builds them once, and every button then shares them. setTextTextureRegion must
 * run before setTechLevel or addTechLevel, since both use the text sprite. The button and its text
 * stay hidden at level -1.
 */
package com.velvalia.junhun.model.techtree;

import com.velvalia.junhun.main.AppContext;
import com.velvalia.util.debug.JTLog;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * 科技点上的数字按钮
 * 
 */
public class TechNodeButton extends ButtonSprite {

	private final String TAG = "TechNodeButton";
	private final static int OFFSET = 0;
	private static final int OFFSET_X = 60;
	private static final int OFFSET_Y = 26;
	private static final int SPACING = 2;
	private int level = TechNode.TECH_LEVEL_UNAVAILABLE;
	/**
	 * 数字
	 */
	private TextureRegion text;
	private Sprite textSprite;
	/**
	 * 等级格子
	 */
	private List<Sprite> rectList = new ArrayList<Sprite>();

	private static BuildableBitmapTextureAtlas atlas;
	private static TextureRegion levelRectTextureRegion;

	public TechNodeButton(Engine engine, float pX, float pY, ITextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);

		if (atlas == null) {
			// The asset base path is set globally on the factory before the region is created from
			// tech_level_rect.png.
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("main_menu_pic/");
			atlas = new BuildableBitmapTextureAtlas(engine.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		}

		if (levelRectTextureRegion == null) {
			try {
				levelRectTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas,
						AppContext.getGameActivityInstace(), "tech_level_rect.png");
				// Building places the added region in the atlas, and load sends the atlas to the
				// GPU. A build failure is only logged.
				atlas.build(new BlackPawnTextureAtlasBuilder<>(1, 1, 1));
				atlas.load();
			} catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
				JTLog.e(TAG, "Fatal error : " + e.getLocalizedMessage());
			}
		}

		for (int i = 0; i < 5; i++) {
			Sprite levelRect = new Sprite(0, 0, levelRectTextureRegion.deepCopy(), getVertexBufferObjectManager());
			levelRect.setX(OFFSET_X);
			// The squares stack upward from OFFSET_Y, each one texture height plus 3 pixels above
			// the last. With a 10-pixel texture, the y values are 26, 13, 0, -13 and -26.
			levelRect.setY(OFFSET_Y - i * (levelRectTextureRegion.getHeight() + 1 + SPACING));
			levelRect.setVisible(false);
			rectList.add(levelRect);
			this.attachChild(levelRect);
		}

		setAlwaysHasTouchArea(true);

		setVisible(false);
	}

	public void setTextTextureRegion(TextureRegion pTextureRegion) {
		this.text = pTextureRegion;
		// This centres the number in the button; for example, a 20-wide text in a 60-wide button
		// sits at x 20.
		textSprite = new Sprite((getWidth() - text.getWidth()) / 2, (getHeight() - text.getHeight()) / 2,
				pTextureRegion, getVertexBufferObjectManager());
		this.attachChild(textSprite);
		textSprite.setVisible(false);
	}

	/**
	 * 设置科技等级
	 * 
	 * @param level
	 */
	public void setTechLevel(int level) {
		this.level = level;
		setVisible(level > TechNode.TECH_LEVEL_UNAVAILABLE);
		textSprite.setVisible(level > TechNode.TECH_LEVEL_UNAVAILABLE);

		resetLevelRect();
		// All squares are hidden first, so that lowering the level also turns squares off. Then
		// squares 0 to level-1 are shown, so level 0 shows none and level 5 shows all five.
		setRectVisible(level);
	}

	/**
	 * 等级+1
	 */
	public boolean addTechLevel() {
		// The level is capped at 5; at the cap this returns false and changes nothing.
		if (level >= TechNode.TECH_LEVEL_AVAILABLE_LEVEL_5) {
			return false;
		}

		level++;
		setTechLevel(level);
		return true;
	}

	/**
	 * 重设等级格子
	 */
	private void resetLevelRect() {
		for (Sprite sprite : rectList) {
			sprite.setVisible(false);
		}
	}

	/**
	 * 设置需要显示的等级格子
	 */
	private void setRectVisible(int level) {
		for (int i = 0; i < level; i++) {
			rectList.get(i).setVisible(true);
		}
	}
}
