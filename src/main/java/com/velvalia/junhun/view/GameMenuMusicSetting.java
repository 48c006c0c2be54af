/*
 * Builds and runs an in-game settings panel with a music slider, a sound-effect slider, an on/off
 * toggle for each, and an invisible close button. onLoadResources loads the images into one
 * texture atlas and then builds the sprite tree under mainBoard. Slider drags and toggle clicks
 * write straight into the shared SoundPlayingMgr singleton, and every widget starts from that
 * manager's current values. show and hide switch visibility across the whole tree, and the panel
 * stays non-touchable while hidden because contains returns false.
 */
package com.velvalia.junhun.view;

import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.model.SoundPlayingMgr;
import com.velvalia.junhun.tool.ChangableButtonSprite;
import com.velvalia.junhun.tool.GameMenuSwitcher;
import com.velvalia.util.debug.JTLog;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.debug.Debug;

public class GameMenuMusicSetting extends MyGameMenu implements GameMenuCommonInterface {

	/**
	 * Scene that this panel attaches itself to and on which every slider and button touch area is
	 * registered.
	 */
	private Scene parent;

	private Camera camera;

	private Engine engine;

	/**
	 * Atlas holding every image loaded in onLoadResources except the board image; it is unloaded
	 * and released in onDestroy.
	 */
	private BuildableBitmapTextureAtlas gameMenuAtlas;

	private TextureRegion gameMenuBoardteTextureRegion;

	// SOUND EFFECT

	private ChangableButtonSprite buttonSound;

	private ChangableButtonSprite buttonMusic;

	private TextureRegion settingSoundOnTextureRegion;

	private TextureRegion settingSoundOffTextureRegion;

	private TextureRegion settingTitleSoundTextureRegion;

	private TextureRegion settingTitleMusicTextureRegion;

	private TextureRegion settingButtonSoundRectTextureRegion;

	private TextureRegion settingButtonSoundRectBgTextureRegion;

	private TextureRegion settingButtonSoundControlTextureRegion;

	private TextureRegion settingButtonVirtualCloseTextureRegion;

	/**
	 * The panel covers the whole camera area from the origin and starts at alpha 0, already
	 * attached to the parent scene.
	 */
	public GameMenuMusicSetting(Engine engine, Camera camera, Scene parent) {
		super(0, 0, camera.getWidth(), camera.getHeight(), engine
				.getVertexBufferObjectManager());
		this.engine = engine;
		this.camera = camera;
		this.parent = parent;

		parent.attachChild(this);
		this.setAlpha(0.0f);
	}

	/**
	 * 每次显示菜单时，对菜单及其子菜单进行处理
	 */
	@Override
	public void show() {
		super.show();
		// Z index 10 keeps the panel drawn above siblings with lower indices once the parent sorts
		// its children.
		this.setZIndex(10);
		this.setVisible(true);
		// Visibility is pushed to each descendant one by one because setChildVisible also handles
		// buttons flagged to always keep a touch area.
		this.setChildVisible(this, true);
	}

	@Override
	public void hide() {
		super.hide();
		this.setVisible(false);
		this.setChildVisible(this, false);
	}

	@Override
	public void setAllAlpha(IEntity pEntity, float pAlpha) {
		// Rectangle entities keep their alpha, so fades leave them untouched; all children are
		// still visited recursively.
		boolean isSkip = pEntity instanceof Rectangle;
		if (!isSkip) {
			pEntity.setAlpha(pAlpha);
		}
		if (pEntity.getChildCount() != 0) {
			for (int i = 0; i < pEntity.getChildCount(); i++) {
				IEntity tmpEntity = pEntity.getChildByIndex(i);
				setAllAlpha(tmpEntity, pAlpha);
			}
		}
	}

	/**
	 * Depth-first walk that sets visibility on the entity and then on each child.
	 */
	private void setChildVisible(IEntity pEntity, boolean pVisible) {
		pEntity.setVisible(pVisible);
		if (pEntity instanceof ButtonSprite) {
			// Buttons flagged to always keep a touch area get pVisible through setShow but stay
			// drawn invisible, which is how the close button works.
			if (((ButtonSprite) pEntity).isAlwaysHasTouchArea()) {
				((ButtonSprite) pEntity).setShow(pVisible);
				((ButtonSprite) pEntity).setVisible(false);
			}
		}
		if (pEntity.getChildCount() != 0) {
			for (int i = 0; i < pEntity.getChildCount(); i++) {
				IEntity tmpEntity = pEntity.getChildByIndex(i);
				setChildVisible(tmpEntity, pVisible);
			}
		}
	}

	/*
	 * 清理所有的资源
	 */
	public void onDestroy() {
		// Any exception during release is caught and logged only, so the steps after a failing one
		// are skipped.
		try {
			// destroy all texture regions
			// board
			gameMenuBoardteTextureRegion = null;

			// textures
			settingSoundOnTextureRegion = null;
			settingSoundOffTextureRegion = null;
			settingTitleSoundTextureRegion = null;
			settingTitleMusicTextureRegion = null;
			settingButtonSoundRectTextureRegion = null;
			settingButtonSoundRectBgTextureRegion = null;
			settingButtonSoundControlTextureRegion = null;
			settingButtonVirtualCloseTextureRegion = null;
			// 原始texture 资源
			if (gameMenuAtlas != null) {
				// Texture sources are cleared before unload so the atlas no longer holds the
				// source images.
				gameMenuAtlas.clearTextureAtlasSources();
				gameMenuAtlas.unload();
				gameMenuAtlas = null;
			}

			// board
			mainBoard.dispose();
			mainBoard = null;
			if (buttonSound != null) {
				buttonSound.dispose();
				buttonSound = null;
			}
			if (buttonMusic != null) {
				buttonMusic.dispose();
				buttonMusic = null;
			}
		} catch (Exception e) {
			JTLog.e("GameMenuMusicSetting", "Release error...");
		}
	}

	/*
	 * 加载对应的资源，并且设置界面上的各种控件
	 */
	public void onLoadResources() {
		// The asset base path is global factory state, so it must be set before each group of
		// createFromAsset calls: "game/" for the close button, then "item/" for the rest.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("game/");
		// One 400 by 256 bilinear atlas holds all eight images loaded below; build must be able to
		// pack them into that size.
		gameMenuAtlas = new BuildableBitmapTextureAtlas(
				engine.getTextureManager(), 400, 256, TextureOptions.BILINEAR);

		// board: 主界面框
		gameMenuBoardteTextureRegion = GameMenuAtlas.gameMenuBoardteTextureRegion;

		// 自定义的 关闭按钮
		settingButtonVirtualCloseTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(gameMenuAtlas, AppContext
						.getGameActivityInstace(), "game_menu_button_close.png");

		// item assets
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("item/");
		settingSoundOnTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(gameMenuAtlas, AppContext
						.getGameActivityInstace(), "button_sound_open.png");
		settingSoundOffTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(gameMenuAtlas, AppContext
						.getGameActivityInstace(), "button_sound_close.png");

		settingTitleMusicTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(gameMenuAtlas, AppContext
						.getGameActivityInstace(), "title_music.png");
		settingTitleSoundTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(gameMenuAtlas, AppContext
						.getGameActivityInstace(), "title_sound.png");

		settingButtonSoundRectTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(gameMenuAtlas, AppContext
						.getGameActivityInstace(), "sound_rect.png");
		settingButtonSoundRectBgTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(gameMenuAtlas, AppContext
						.getGameActivityInstace(), "sound_rect_bg.png");
		settingButtonSoundControlTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(gameMenuAtlas, AppContext
						.getGameActivityInstace(), "button_sound_control.png");

		// buildIt
		try {
			// The BlackPawn builder packs the regions with border spacing, source spacing and
			// source padding of 1 each; if packing fails, the error is only logged and setup
			// continues.
			gameMenuAtlas.build(new BlackPawnTextureAtlasBuilder<>(
					1, 1, 1));
			gameMenuAtlas.load();
		} catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			Debug.e(e);
		}

		// Widgets are created only after the regions exist, then hidden at once so the panel
		// starts closed.
		createElementOnBoard();

		this.hide();
		// 所有的按钮保护起来（onTouchEvent 不会 翻译成onAreaTouched）
		AppContext.getGameActivityInstace().gameScene.getHUD()
				.protectTouchAreaAndAllChild(this);
	}

	// 创建元素
	private void createElementOnBoard() {
		// # Create game menu main
		mainBoard = new Sprite(85,
								85,
								gameMenuBoardteTextureRegion,
								getVertexBufferObjectManager());
		this.attachChild(mainBoard);
		// Titles and sliders sit in mainBoard's local coordinates, so they move with the board.
		Sprite titleMusic = new Sprite(53, 70, settingTitleMusicTextureRegion,
			engine.getVertexBufferObjectManager());
		mainBoard.attachChild(titleMusic);

		Sprite titleSound = new Sprite(53, 134, settingTitleSoundTextureRegion,
				engine.getVertexBufferObjectManager());
		mainBoard.attachChild(titleSound);

		// 设置滚动声音条
		final Sprite musicControl = new Sprite(	0,
												0 - settingButtonSoundRectBgTextureRegion.getHeight() / 2,
												settingButtonSoundControlTextureRegion.deepCopy(),
												engine.getVertexBufferObjectManager());

		// Each sprite gets a deepCopy of its region so changing one sprite's size does not change
		// another that shares the same image.
		final Sprite musicRect = new Sprite(10, 7,
				settingButtonSoundRectTextureRegion.deepCopy(), engine
						.getVertexBufferObjectManager());
		float volumeMusic = SoundPlayingMgr.instance().getMusicVolume();
		// Knob x is volume times the free travel, which is track width minus knob width. With a
		// 200-wide track and a 40-wide knob, volume 0.5 gives x = 0.5 * 160 = 80, and the fill bar
		// below is stretched to width 80.
		musicControl.setX(volumeMusic
				* (settingButtonSoundRectBgTextureRegion.getWidth() - musicControl
						.getWidth()));
		musicRect.setWidth(musicControl.getX());

		Sprite musicChange = new Sprite(102, 65,
				settingButtonSoundRectBgTextureRegion.deepCopy(), engine
						.getVertexBufferObjectManager()) {
			@Override
			public boolean contains(float pX, float pY) {
				// A hidden slider reports no hit, so it receives no touches while the panel is
				// closed.
				if (!this.isVisible()) {
					return false;
				}
				return super.contains(pX, pY);
			}

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// The touch x is divided by the free travel and clamped to 0..1. With 160 units of
				// travel, a touch at x 180 gives 1.125, which is clamped to 1, and the knob moves
				// to 160.
				float volume = pTouchAreaLocalX
						/ (settingButtonSoundRectBgTextureRegion.getWidth() - musicControl
								.getWidth());
				if (volume < 0f) {
					volume = 0f;
				} else if (volume > 1.0f) {
					volume = 1.0f;
				}
				musicControl.setX(volume
						* (settingButtonSoundRectBgTextureRegion.getWidth() - musicControl
								.getWidth()));
				musicRect.setWidth(musicControl.getX());
				// Each touch event on the track, down or move, updates the knob, the fill bar and
				// the manager's music volume, and returns true to consume the event.
				SoundPlayingMgr.instance().setMusicVolume(volume, volume);
				return true;
			}
		};

		musicChange.attachChild(musicRect);
		musicChange.attachChild(musicControl);
		mainBoard.attachChild(musicChange);

		// Only registered areas receive onAreaTouched from the parent scene, so each interactive
		// sprite is registered there.
		parent.registerTouchArea(musicChange);

		// 设置滚动声音条
		final Sprite soundControl = new Sprite(	0,
				0 - settingButtonSoundRectBgTextureRegion.getHeight() / 2,
				settingButtonSoundControlTextureRegion.deepCopy(), engine
						.getVertexBufferObjectManager());

		final Sprite soundRect = new Sprite(10, 7,
				settingButtonSoundRectTextureRegion.deepCopy(), engine
						.getVertexBufferObjectManager());

		float volumeSound = SoundPlayingMgr.instance().getSoundVolume();
		soundControl.setX(volumeSound
				* (settingButtonSoundRectBgTextureRegion.getWidth() - soundControl
						.getWidth()));
		soundRect.setWidth(soundControl.getX());

		Sprite soundChange = new Sprite(102, 129,
				settingButtonSoundRectBgTextureRegion.deepCopy(), engine
						.getVertexBufferObjectManager()) {
			@Override
			public boolean contains(float pX, float pY) {
				if (!this.isVisible()) {
					return false;
				}
				return super.contains(pX, pY);
			}

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				float volume = pTouchAreaLocalX
						/ (settingButtonSoundRectBgTextureRegion.getWidth() - soundControl
								.getWidth());
				if (volume < 0f) {
					volume = 0f;
				} else if (volume > 1.0f) {
					volume = 1.0f;
				}
				soundControl.setX(volume
						* (settingButtonSoundRectBgTextureRegion.getWidth() - soundControl
								.getWidth()));
				soundRect.setWidth(soundControl.getX());
				SoundPlayingMgr.instance().setSoundVolume(volume, volume);
				return true;
			}
		};

		soundChange.attachChild(soundRect);
		soundChange.attachChild(soundControl);
		mainBoard.attachChild(soundChange);

		parent.registerTouchArea(soundChange);

		// Toggle with two tiles built from the same texture: tile 0 is the "on" image and tile 1
		// the "off" image.
		buttonSound = new ChangableButtonSprite(
				379,
				119,
				new TiledTextureRegion(
						settingSoundOnTextureRegion.getTexture(),
						new ITextureRegion[] {
								settingSoundOnTextureRegion.deepCopy(),
								settingSoundOffTextureRegion.deepCopy() }),
				engine.getVertexBufferObjectManager(),
				new ButtonSprite.OnClickListener() {
					@Override
					public void onClick(ButtonSprite pButtonSprite,
							float pTouchAreaLocalX, float pTouchAreaLocalY) {
						// The click handler reads the tile index when it runs and treats tile 0 as
						// enabled, so the manager follows whatever tile is showing at that moment.
						int tileIndex = buttonSound.getTileIndex();
						boolean enable = (tileIndex == 0);
						SoundPlayingMgr.instance().setSoundEnable(enable);
					}
				});

		buttonSound.setTileIndexMax(1);
		// The initial tile mirrors the manager's current state: enabled gives 0, disabled gives 1.
		buttonSound.setCurrentTileIndex(SoundPlayingMgr.instance()
				.isSoundEnable() ? 0 : 1);
		parent.registerTouchArea(buttonSound);

		buttonMusic = new ChangableButtonSprite(
				379,
				54,
				new TiledTextureRegion(
						settingSoundOnTextureRegion.getTexture(),
						new ITextureRegion[] {
								settingSoundOnTextureRegion.deepCopy(),
								settingSoundOffTextureRegion.deepCopy() }),
				engine.getVertexBufferObjectManager(),
				new ButtonSprite.OnClickListener() {
					@Override
					public void onClick(ButtonSprite pButtonSprite,
							float pTouchAreaLocalX, float pTouchAreaLocalY) {
						int tileIndex = buttonMusic.getTileIndex();
						boolean enable = (tileIndex == 0);
						SoundPlayingMgr.instance().setMusicEnable(enable);
					}
				});

		buttonMusic.setTileIndexMax(1);
		buttonMusic.setCurrentTileIndex(SoundPlayingMgr.instance()
				.isMusicEnable() ? 0 : 1);
		parent.registerTouchArea(buttonMusic);

		mainBoard.attachChild(buttonSound);
		mainBoard.attachChild(buttonMusic);

		// The close button sits 90 units in from the board's right edge at the top. It is drawn
		// invisible but keeps a touch area, so it works as a hit zone over art in the board image.
		ButtonSprite buttonResumeGame = new ButtonSprite(mainBoard.getWidth() - 90,
				0,
				settingButtonVirtualCloseTextureRegion,
				this.getVertexBufferObjectManager(), new ButtonSprite.OnClickListener() {
					@Override
					public void onClick(ButtonSprite pButtonSprite,
										float pTouchAreaLocalX,
										float pTouchAreaLocalY) {
						proceedOnClickResumeGame();
					}
				});
		buttonResumeGame.setAlwaysHasTouchArea(true);
		buttonResumeGame.setVisible(false);
		mainBoard.attachChild(buttonResumeGame);
		parent.registerTouchArea(buttonResumeGame);
		// Protected on the HUD so its touches are not turned into area touches there, the same as
		// the whole panel in onLoadResources.
		AppContext.getGameActivityInstace().gameScene.getHUD()
				.protectTouchArea(buttonResumeGame);
	}

	 private void proceedOnClickResumeGame() {
		 // Closing goes through the shared menu switcher, which decides which menu comes back.
		 GameMenuSwitcher.instance().back();
	 }

	/**
	 * While visible, the full-screen bounds together with onAreaTouched returning true keep
	 * touches from reaching what lies beneath; while hidden, they pass through.
	 */
	@Override
	public boolean contains(float pX, float pY) {
		if (!this.isVisible()) {
			return false;
		}
		return super.contains(pX, pY);
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		/*
		 * 给界面案加这个，是为了 屏蔽 点击事件
		 */
		return true;
	}
}
