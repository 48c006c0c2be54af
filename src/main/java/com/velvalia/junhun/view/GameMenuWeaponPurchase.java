/*
 * Runs an in-game dialog for buying a chosen super weapon. The player sets a quantity in steps of
 * 5, sees the price and presses a pay button, which starts a charge through DoChargeMgr. The
 * expected order is: construct, onLoadResources (loads fonts and the atlas, builds the board,
 * hides it), setWeaponIndex, then show. The fields weaponIndex and weaponNumber are shared between
 * the UI callbacks, the charge listener and checkPurchasingFinish, which adds the bought count to
 * SuperWeaponMgr. Success or failure of a charge closes the menu through proceedOnClickResumeGame,
 * and onDestroy releases the textures, fonts and entities.
 */
package com.velvalia.junhun.view;

import android.graphics.Typeface;

import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.main.ChannelSpecialConfig;
import com.velvalia.junhun.main.DoChargeMgr;
import com.velvalia.junhun.main.MmSdkConst;
import com.velvalia.junhun.main.UMengData;
import com.velvalia.junhun.tool.GameMenuSwitcher;
import com.velvalia.junhun.tool.SuperWeaponMgr;
import com.velvalia.junhun.tool.TextAnimation;
import com.velvalia.util.debug.JTLog;
import com.umeng.analytics.game.UMGameAgent;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.debug.Debug;

/**
 * Full-screen menu entity that holds the purchase board and every control on it; most fields stay
 * null until onLoadResources runs.
 */
public class GameMenuWeaponPurchase extends MyGameMenu implements GameMenuCommonInterface {

	private Engine engine;
	private Camera camera;
	private Scene parent;

	private BuildableBitmapTextureAtlas gameMenuAtlas;

	private TextureRegion gameMenuBoardteTextureRegion;
	private TextureRegion settingButtonVirtualCloseTextureRegion;

	/**
	 * These arrays are static, so every instance shares them, and onDestroy on any instance nulls
	 * them for all. Slot i holds the icon or name image for weapon i, from 0 to 4.
	 */
	protected static TextureRegion[] iconTextureRegions;
	protected static TextureRegion[] iconTextTextureRegions;
	private TextureRegion weaponNumberBoardTextureRegion;
	private TextureRegion dazheTextureRegion;
	private TextureRegion yijianTextureRegion;
	private TextureRegion yijianPressTextureRegion;
	private TextureRegion buttonAddTextureRegion;
	private TextureRegion buttonAddPressTextureRegion;
	private TextureRegion buttonDecTextureRegion;
	private TextureRegion buttonDecPressTextureRegion;
	private TextureRegion smsTextTextureRegion;
	private TextureRegion alipayTextTextureRegion;

	/**
	 * Three tiles in order normal, pressed, disabled, which ButtonSprite shows for its states, so
	 * setEnabled(false) switches to the third image.
	 */
	private TiledTextureRegion commonButtonTiledTextureRegion;

	private Text title;
	private Text weaponCountText;
	private Text needPayMoneyText;

	private Font titleFont;
	private Font countFont;
	private Font needPayMoneyFont;
	private Font descFont;

	private TiledSprite weaponIcon;

	private TiledSprite weaponTitle;

	private TextAnimation descAnimation;

	/**
	 * Selected weapon, 0 to 4; it indexes the icon tiles, DESC_STRING and UMengData.ITEM_WEAPONS.
	 */
	private int weaponIndex;
	/**
	 * Quantity to buy, kept between 0 and the channel cap by weaponCountChange.
	 */
	private int weaponNumber;

	/**
	 * Both buttons exist in every layout because weaponCountChange calls setEnabled on them
	 * without a null check.
	 */
	private ButtonSprite purchaseBySMS;
	private ButtonSprite purchaseByAlipay;

	private Sprite dazhe;
	private ButtonSprite yijian;

	/**
	 * One description per weapon, in the same order as the icon tiles; setWeaponIndex picks one by
	 * weaponIndex.
	 */
	private final String[] DESC_STRING = {
			"投掷燃烧弹，10秒内全部敌人受到每秒总血量10%的火焰伤害",
			"呼叫航空大队，使全部敌人受到2000血的伤害",
			"随机消灭1个敌人，精英单位受到当前生命值60%的伤害",
			"投掷照明弹，进行照明和侦测全部隐形敌人，持续30秒",
			"使全地图敌人自乱阵脚，指挥系统瘫痪20秒" 
		};

	/**
	 * Covers the whole camera area and attaches itself to parent at once, so it is in the scene
	 * graph before any resources exist; it starts fully transparent.
	 */
	public GameMenuWeaponPurchase(Engine engine, Camera camera, Scene parent) {
		super(0, 0, camera.getWidth(), camera.getHeight(), engine
				.getVertexBufferObjectManager());
		this.engine = engine;
		this.camera = camera;
		this.parent = parent;

		this.parent.attachChild(this);

		this.setAlpha(0);
	}

	/**
	 * Puts the menu above siblings with z-index 10, makes the whole subtree visible, then resets
	 * the quantity to 3 and refreshes the price text and button states through
	 * weaponCountChange(0). onLoadResources must have run first, or needPayMoneyText is null.
	 */
	@Override
	public void show() {
		super.show();
		this.setZIndex(10);
		this.setVisible(true);
		setChildVisible(this, true);
		weaponNumber = 3;
		weaponCountChange(0);
		if (dazhe != null) {
			dazhe.setVisible(false);
		}
	}

	@Override
	public void hide() {
		super.hide();
		this.setVisible(false);
		setChildVisible(this, false);
	}

	/**
	 * Sets alpha recursively through the subtree; a Rectangle keeps its own alpha but its children
	 * are still visited.
	 */
	@Override
	public void setAllAlpha(IEntity parent, float pAlpha) {
		boolean isSkip = parent instanceof Rectangle;
		if (!isSkip) {
			parent.setAlpha(pAlpha);
		}
		if (parent.getChildCount() != 0) {
			for (int index = 0; index < parent.getChildCount(); index++) {
				setAllAlpha(parent.getChildByIndex(index), pAlpha);
			}
		}
	}

	/**
	 * Applies visibility to the entity and then to all descendants, depth first.
	 */
	private void setChildVisible(IEntity parent, boolean pVisible) {
		parent.setVisible(pVisible);
		if (parent instanceof ButtonSprite) {
			// A button with an always-on touch area gets the flag through setShow while its own
			// visibility is forced to false. The close button is built this way, so showing the
			// menu never makes it visible.
			if (((ButtonSprite) parent).isAlwaysHasTouchArea()) {
				((ButtonSprite) parent).setShow(pVisible);
				((ButtonSprite) parent).setVisible(false);
			}
		}
		if (parent.getChildCount() != 0) {
			for (int index = 0; index < parent.getChildCount(); index++) {
				setChildVisible(parent.getChildByIndex(index), pVisible);
			}
		}
	}

	/**
	 * A hidden menu reports no hit, so it cannot catch touches while closed.
	 */
	@Override
	public boolean contains(float pX, float pY) {
		return this.isVisible() ? super.contains(pX, pY) : false;
	}

	/**
	 * Every touch delivered to the menu is reported as handled, which stops it from passing to
	 * entities below.
	 */
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		return true;
	}
	
	/**
	 * Drops texture references, then clears and unloads the atlas, then disposes the entities and
	 * unloads the fonts. All of this sits in one try, so the first exception is logged and every
	 * later step is skipped.
	 */
	public void onDestroy() {
		try {
			gameMenuBoardteTextureRegion = null;
			settingButtonVirtualCloseTextureRegion = null;
			buttonAddTextureRegion = null;
			buttonAddPressTextureRegion = null;
			buttonDecTextureRegion = null;
			buttonDecPressTextureRegion = null;
			weaponNumberBoardTextureRegion = null;
			smsTextTextureRegion = null;
			alipayTextTextureRegion = null;
			iconTextureRegions = null;
			iconTextTextureRegions = null;
			commonButtonTiledTextureRegion = null;
			if (gameMenuAtlas != null) {
				gameMenuAtlas.clearTextureAtlasSources();
				gameMenuAtlas.unload();
				gameMenuAtlas = null;
			}
			// mainBoard is disposed without a null check.
			mainBoard.dispose();
			mainBoard = null;
			if (title != null) {
				title.dispose();
				title = null;
			}
			if (weaponCountText != null) {
				weaponCountText.dispose();
				weaponCountText = null;
			}
			if (needPayMoneyText != null) {
				needPayMoneyText.dispose();
				needPayMoneyText = null;
			}
			if (weaponIcon != null) {
				weaponIcon.dispose();
				weaponIcon = null;
			}
			if (weaponTitle != null) {
				weaponTitle.dispose();
				weaponTitle = null;
			}
			if (descAnimation != null) {
				descAnimation.hide();
				descAnimation.release();
				descAnimation = null;
			}
			if (descFont != null) {
				descFont.unload();
				descFont = null;
			}
			if (titleFont != null) {
				titleFont.unload();
				titleFont = null;
			}
			if (countFont != null) {
				countFont.unload();
				countFont = null;
			}
			if (needPayMoneyFont != null) {
				needPayMoneyFont.unload();
				needPayMoneyFont = null;
			}
			if (purchaseBySMS != null) {
				purchaseBySMS.dispose();
				purchaseBySMS = null;
			}
			if (purchaseByAlipay != null) {
				purchaseByAlipay.dispose();
				purchaseByAlipay = null;
			}
			if (yijian != null) {
				yijian.dispose();
				yijian = null;
			}
			if (dazhe != null) {
				dazhe.dispose();
				dazhe = null;
			}
		} catch (Exception e) {
			JTLog.e("GameMenuWeaponPurchase", "Release error...");
		}
	}

	/**
	 * Must run before setWeaponIndex or show. Order matters: the fonts and Text objects must exist
	 * before createElementOnBoard attaches them, and each asset group is loaded after its base
	 * path is set.
	 */
	public void onLoadResources() {
		titleFont = FontFactory.create(engine.getFontManager(),
				engine.getTextureManager(), 128, 64, TextureOptions.BILINEAR,
				Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 16,
				0xFFDAD08B);
		titleFont.load();

		countFont = FontFactory.create(engine.getFontManager(),
				engine.getTextureManager(), 128, 128, TextureOptions.BILINEAR,
				Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 17,
				0xFF000000);
		countFont.load();

		needPayMoneyFont = FontFactory.create(engine.getFontManager(),
				engine.getTextureManager(), 128, 128, TextureOptions.BILINEAR,
				Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 24,
				0xFFFCFF00);
		needPayMoneyFont.load();

		descFont = FontFactory.create(engine.getFontManager(),
				engine.getTextureManager(), 256, 256, TextureOptions.BILINEAR,
				Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 16,
				0xFFFFFFFF);
		descFont.load();

		title = new Text(23, 35, titleFont, "您即将购买：" + MmSdkConst.CHARGE_POINT_NAME[4], engine.getVertexBufferObjectManager());
		weaponCountText = new Text(45, 14, countFont, "03", engine.getVertexBufferObjectManager());
		// The 10 is the character capacity of this Text. The longest price string, "需要支付19元" at
		// the 95 cap, is 7 characters, so it fits.
		needPayMoneyText = new Text(162, 157, needPayMoneyFont, "需要支付1元", 10, engine.getVertexBufferObjectManager());
		needPayMoneyText.setVisible(false);

		// createFromAsset resolves file names against the base path current at the call, so each
		// setAssetBasePath must precede its own group of loads.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("game/");
		gameMenuAtlas = new BuildableBitmapTextureAtlas(
				engine.getTextureManager(), 400, 450, TextureOptions.BILINEAR);

		// The board image comes from GameMenuAtlas, not from this menu's atlas, so unloading
		// gameMenuAtlas here does not free it.
		gameMenuBoardteTextureRegion = GameMenuAtlas.gameMenuBoardteTextureRegion;

		settingButtonVirtualCloseTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(gameMenuAtlas, AppContext
						.getGameActivityInstace(),
						"game_menu_button_close.png");

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("main_menu_pic/");

		buttonAddTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(gameMenuAtlas, AppContext
						.getGameActivityInstace(), "increase_button.png");
		buttonAddPressTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(gameMenuAtlas, AppContext
						.getGameActivityInstace(), "increase_button_press.png");
		buttonDecTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(gameMenuAtlas, AppContext
						.getGameActivityInstace(), "decrease_button.png");
		buttonDecPressTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(gameMenuAtlas, AppContext
						.getGameActivityInstace(), "decrease_button_press.png");
		dazheTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(gameMenuAtlas, AppContext.getGameActivityInstace(), "dazhe.png");
		yijianTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(gameMenuAtlas, AppContext.getGameActivityInstace(), "yijianzhifu.png");
		yijianPressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(gameMenuAtlas, AppContext.getGameActivityInstace(), "yijianzhifu_press.png");

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("item/");
		// Loads jn001.png to jn005.png and jn_text_1.png to jn_text_5.png. Index 0 maps to file 1,
		// so tile i matches weapon i.
		iconTextureRegions = new TextureRegion[5];
		iconTextTextureRegions = new TextureRegion[5];
		for (int index = 0; index < iconTextureRegions.length; index++) {
			iconTextureRegions[index] = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(gameMenuAtlas, AppContext
							.getGameActivityInstace(), "jn00" + (index + 1)
							+ ".png");
			iconTextTextureRegions[index] = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(gameMenuAtlas, AppContext
							.getGameActivityInstace(), "jn_text_" + (index + 1) + ".png");
		}

		weaponNumberBoardTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(gameMenuAtlas, AppContext
						.getGameActivityInstace(), "number_board.png");

		TextureRegion commonButtonNormalTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(gameMenuAtlas, AppContext
						.getGameActivityInstace(), "common_button_normal.png");
		TextureRegion commonButtonPressTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(gameMenuAtlas, AppContext
						.getGameActivityInstace(), "common_button_press.png");
		TextureRegion commonButtonDisableTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(gameMenuAtlas, AppContext
						.getGameActivityInstace(), "common_button_disable.png");

		// All three regions live in gameMenuAtlas, so they share one texture, which the tiled
		// region takes from the normal image.
		commonButtonTiledTextureRegion = new TiledTextureRegion(
				commonButtonNormalTextureRegion.getTexture(),
				new ITextureRegion[] {
						commonButtonNormalTextureRegion,
						commonButtonPressTextureRegion,
						commonButtonDisableTextureRegion });

		smsTextTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(gameMenuAtlas, AppContext.getGameActivityInstace(), "duanxinzhifu.png");
		alipayTextTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(gameMenuAtlas, AppContext.getGameActivityInstace(), "zhifubao.png");

		try {
			// Packs all the sources into the 400x450 atlas with 1 pixel of border spacing, source
			// spacing and padding. If the images do not fit, the exception is only logged and the
			// atlas is not loaded.
			gameMenuAtlas.build(new BlackPawnTextureAtlasBuilder<>(1, 1, 1));
			gameMenuAtlas.load();
		} catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			Debug.e(e);
		}

		// The board and its controls can only be built after the regions above exist.
		createElementOnBoard();

		// Built hidden; show makes it visible.
		this.hide();
	}

	/**
	 * index must be 0 to 4. Icon and name tiles change at once, but the description animation is
	 * rebuilt on the engine update thread so it is attached and detached outside the render pass.
	 * The runnable reads the weaponIndex field when it runs, so two quick calls both end up with
	 * the later weapon's text.
	 */
	public void setWeaponIndex(int index) {
		weaponIndex = index;
		weaponIcon.setCurrentTileIndex(index);
		weaponTitle.setCurrentTileIndex(index);
		
		engine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// Any old animation is hidden and released before it is replaced, so only one
				// description sits on mainBoard.
				if (descAnimation != null) {
					descAnimation.hide();
					descAnimation.release();
				}
				descAnimation = new TextAnimation(engine, mainBoard, 112, 73, descFont, 55, DESC_STRING[weaponIndex], 190, 1.0f, 1.0f, 75, 30, 0);
				descAnimation.show(true);
			}
		});
	}

	/**
	 * Builds the board and attaches every control to it, so each position is relative to
	 * mainBoard, or to numberBoard for the count controls. Every button is registered on parent,
	 * since a ButtonSprite only gets touches through a registered touch area.
	 */
	private void createElementOnBoard() {
		mainBoard = new Sprite(85, 85, gameMenuBoardteTextureRegion, getVertexBufferObjectManager());
		this.attachChild(mainBoard);
		mainBoard.attachChild(title);

		// Five tiles from the icon regions, all in one atlas texture; setWeaponIndex selects the
		// tile.
		weaponIcon = new TiledSprite(26, 67, new TiledTextureRegion(
				iconTextureRegions[0].getTexture(), new ITextureRegion[] {
						iconTextureRegions[0], iconTextureRegions[1],
						iconTextureRegions[2], iconTextureRegions[3],
					iconTextureRegions[4] }), engine
				.getVertexBufferObjectManager());

		weaponTitle = new TiledSprite(105, 69, new TiledTextureRegion(
				iconTextTextureRegions[0].getTexture(), new ITextureRegion[] {
						iconTextTextureRegions[0], iconTextTextureRegions[1],
						iconTextTextureRegions[2], iconTextTextureRegions[3],
					iconTextTextureRegions[4] }), engine
				.getVertexBufferObjectManager());

		mainBoard.attachChild(weaponIcon);
		mainBoard.attachChild(weaponTitle);
		mainBoard.attachChild(needPayMoneyText);

		final Sprite numberBoard = new Sprite(305, 85,
				weaponNumberBoardTextureRegion, engine
				.getVertexBufferObjectManager());
		mainBoard.attachChild(numberBoard);

		// The plus and minus buttons move the quantity by 5, so from the start value of 3 it runs
		// 3, 8, 13 and so on, and weaponCountChange clamps it.
		final ButtonSprite increaseButtons = new ButtonSprite(75, 7,
				buttonAddTextureRegion, buttonAddPressTextureRegion, engine
				.getVertexBufferObjectManager());
		increaseButtons
				.setOnClickListener(new ButtonSprite.OnClickListener() {
					@Override
					public void onClick(ButtonSprite pButtonSprite,
							float pTouchAreaLocalX, float pTouchAreaLocalY) {
						weaponCountChange(5);
					}
				});

		final ButtonSprite decreaseButtons = new ButtonSprite(5, 7,
				buttonDecTextureRegion, buttonDecPressTextureRegion, engine
				.getVertexBufferObjectManager());
		decreaseButtons
				.setOnClickListener(new ButtonSprite.OnClickListener() {
					@Override
					public void onClick(ButtonSprite pButtonSprite,
							float pTouchAreaLocalX, float pTouchAreaLocalY) {
						weaponCountChange(-5);
					}
				});
		
		numberBoard.attachChild(weaponCountText);
		numberBoard.attachChild(increaseButtons);
		numberBoard.attachChild(decreaseButtons);
		parent.registerTouchArea(increaseButtons);
		parent.registerTouchArea(decreaseButtons);

		createPurchaseButtonByChannelType();

		// Close button placed 90 pixels left of the board's right edge. It is built with an
		// always-on touch area and kept invisible, and is also passed to the HUD's
		// protectTouchArea.
		final ButtonSprite buttonResumeGame = new ButtonSprite(mainBoard.getWidth() - 90, 0,
				settingButtonVirtualCloseTextureRegion,
				this.getVertexBufferObjectManager(),
				new ButtonSprite.OnClickListener() {
					@Override
					public void onClick(ButtonSprite pButtonSprite,
							float pTouchAreaLocalX, float pTouchAreaLocalY) {
						proceedOnClickResumeGame();
					}
				});
		buttonResumeGame.setAlwaysHasTouchArea(true);
		buttonResumeGame.setVisible(false);
		mainBoard.attachChild(buttonResumeGame);
		parent.registerTouchArea(buttonResumeGame);
		AppContext.getGameActivityInstace().gameScene.getHUD().protectTouchArea(buttonResumeGame);		
	}

	/**
	 * Channel types 2, 3 and 4 get the single-button layout; every other value gets the two-button
	 * layout.
	 */
	private void createPurchaseButtonByChannelType() {
		switch (ChannelSpecialConfig.channelType) {
		case 2:
		case 3:
		case 4:
			createOneButtonVersion();
			break;
		default:
			createDefaultVersion();
			break;
		}
	}

	/**
	 * The button shown here calls startPurchasing(0). dazhe starts hidden and is shown later by
	 * weaponCountChange.
	 */
	private void createOneButtonVersion() {
		dazhe = new Sprite(186, 212, dazheTextureRegion, engine.getVertexBufferObjectManager());
		mainBoard.attachChild(dazhe);
		dazhe.setVisible(false);
		
		//一键支付
		yijian = new ButtonSprite(176, 209, yijianTextureRegion, yijianPressTextureRegion, engine.getVertexBufferObjectManager());
		yijian.setOnClickListener(new ButtonSprite.OnClickListener() {
			
			@Override
			public void onClick(ButtonSprite pButtonSprite,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				startPurchasing(0);
				
			}
		});
		mainBoard.attachChild(yijian);
		
		parent.registerTouchArea(yijian);
		
		// These two buttons are never attached, registered or given listeners in this layout; they
		// exist only so weaponCountChange can toggle them.
		purchaseBySMS = new ButtonSprite(171, 213, commonButtonTiledTextureRegion, engine.getVertexBufferObjectManager());
		purchaseByAlipay = new ButtonSprite(258, 213, commonButtonTiledTextureRegion, engine.getVertexBufferObjectManager());
		
	}

	/**
	 * Two buttons on the board, each with a text image as its child: the first calls
	 * startPurchasing(0) and the second startPurchasing(1).
	 */
	private void createDefaultVersion() {
		purchaseBySMS = new ButtonSprite(84, 213, commonButtonTiledTextureRegion, engine.getVertexBufferObjectManager());
		purchaseBySMS
				.setOnClickListener(new ButtonSprite.OnClickListener() {
					@Override
					public void onClick(ButtonSprite pButtonSprite,
							float pTouchAreaLocalX, float pTouchAreaLocalY) {
						startPurchasing(0);
					}
				});

		Sprite smsText = new Sprite(7, 10, smsTextTextureRegion, engine
				.getVertexBufferObjectManager());
		purchaseBySMS.attachChild(smsText);
		purchaseBySMS.setEnabled(true);
		mainBoard.attachChild(purchaseBySMS);
		parent.registerTouchArea(purchaseBySMS);

		purchaseByAlipay = new ButtonSprite(258, 213, commonButtonTiledTextureRegion, engine.getVertexBufferObjectManager());
		purchaseByAlipay.setOnClickListener(new ButtonSprite.OnClickListener() {
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				startPurchasing(1);
			}
		});

		Sprite alipayText = new Sprite(17, 10, alipayTextTextureRegion, engine.getVertexBufferObjectManager());
		purchaseByAlipay.attachChild(alipayText);
		purchaseByAlipay.setEnabled(true);
		mainBoard.attachChild(purchaseByAlipay);
		parent.registerTouchArea(purchaseByAlipay);
		
	}

	/**
	 * Both layouts reach this method. The charge always uses charge point 4 of MmSdkConst. On
	 * success the purchase is reported to UMGameAgent with the item name for weaponIndex and the
	 * quantity weaponNumber, then the activity's success callback runs and the menu closes. On
	 * failure the failure callback runs and the menu closes.
	 */
	private void startPurchasing(int type) {
		DoChargeMgr.instance().doChargeCmcc(
				AppContext.getGameActivityInstace(),
				new DoChargeMgr.DoChargeListener() {
					@Override
					public void succeed() {
						//进行道具购买统计
						UMGameAgent.pay(1.0, UMengData.ITEM_WEAPONS[GameMenuWeaponPurchase.this.weaponIndex], GameMenuWeaponPurchase.this.weaponNumber, 1.0, 30);
						
						AppContext.getGameActivityInstace()
								.purchaseSucceedCallback();
						proceedOnClickResumeGame();
					}

					@Override
					public void failed() {
						AppContext.getGameActivityInstace()
								.purchaseFailedCallback();
						proceedOnClickResumeGame();
					}

				}, MmSdkConst.CHARGE_POINT_SMS_CODE[4]);
	}

	/**
	 * Adds weaponNumber to the stored count for weaponIndex, then passes the new total to the game
	 * scene so its weapon display can update.
	 */
	public void checkPurchasingFinish() {
		SuperWeaponMgr.instance().countChange(weaponIndex, weaponNumber);
		AppContext.getGameActivityInstace().gameScene.notifySuperWeaponStateChange(weaponIndex, SuperWeaponMgr.instance().getCount(weaponIndex));
	}

	/**
	 * Applies a quantity change, then clamps it, reprices, and enables or disables the pay
	 * buttons.
	 */
	private void weaponCountChange(int num) {
		weaponNumber = weaponNumber + num;
		// The cap is 95, or 45 for channel type 4.
		int MAX_COUNT_DEFAULT = 95;
		if (ChannelSpecialConfig.channelType == 4) {
			MAX_COUNT_DEFAULT = 45;
		}
		// For example, 3 - 5 = -2 is clamped to 0, and 93 + 5 = 98 is clamped to 95.
		if (weaponNumber < 0) {
			weaponNumber = 0;
		}
		if (weaponNumber >= MAX_COUNT_DEFAULT) {
			weaponNumber = MAX_COUNT_DEFAULT;
		}
		
		// Price is one unit per full group of 5, using integer division. When that count is a
		// non-zero multiple of 5 it becomes 80% of itself, and dazhe is shown. For example, 28
		// gives 5, then 4; 53 gives 10, then 8; 78 gives 15, then 12; 95 gives 19 with no cut.
		// Under the 45 cap only 5 can reach the cut.
		int SUM = weaponNumber / 5;
		if (SUM != 0 && SUM % 5 == 0) {
			//打8折
			SUM = (int) (SUM * 0.8f);
			if (dazhe != null) {
				dazhe.setVisible(true);
			}
		} else if (dazhe != null) {
			dazhe.setVisible(false);
		}
		
		needPayMoneyText.setText("需要支付" + SUM + "元");

		// At zero the price text is hidden and every pay button is disabled, showing the third
		// tile, so an empty order cannot be sent.
		if (weaponNumber > 0) {
			needPayMoneyText.setVisible(true);
			purchaseByAlipay.setEnabled(true);
			purchaseBySMS.setEnabled(true);
			if (yijian != null) {
				yijian.setEnabled(true);
			}
		} else {
			purchaseByAlipay.setEnabled(false);
			purchaseBySMS.setEnabled(false);
			needPayMoneyText.setVisible(false);
			if (yijian != null) {
				yijian.setEnabled(false);
			}
		}

		// weaponCountText was created with "03", so it holds two characters. The 0 to 95 range
		// keeps the padded value within that, for example 8 becomes "08".
		weaponCountText.setText(intTo2BitsString(weaponNumber));
	}

	/** src为0~99时最后返回两位的对应整数的字符串，如"04"*/
	private String intTo2BitsString(int src) {
		// Left-pads a single digit with "0". Values from 10 upward are returned unchanged.
		return src < 10 ? "0" + src : src + "";
	}

	/**
	 * Closes this menu through GameMenuSwitcher, then resumes the game scene's tactic child scene.
	 */
	private void proceedOnClickResumeGame() {
		GameMenuSwitcher.instance().back();
		AppContext.getGameActivityInstace().gameScene.tacticChildScene.resume();
	}

}
