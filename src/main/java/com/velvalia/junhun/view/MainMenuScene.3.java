package com.velvalia.junhun.view;
import android.graphics.Typeface;
import com.velvalia.animationdecoder.version2.AnimationDecoder;
import com.velvalia.animationdecoder.version2.Animations;
import com.velvalia.animationdecoder.version2.ClipSprite;
import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.model.SoundPlayingMgr;
import com.velvalia.junhun.model.stages.StageMgr;
import com.velvalia.junhun.tool.TeachModeMgr;
import com.velvalia.util.debug.JTLog;
import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceScrollDetector;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.util.color.Color;

/**
 * 主菜单场景管理类
 */
public class MainMenuScene extends MyScene implements ScrollDetector.IScrollDetectorListener
{
	/** 是否需要重新加载必要资源 */
	private boolean isNeedLoadRes = true;

	/** 背景HUD */
	private MyHUD backgroundHUD;
	/** Camera对象 */
	private Camera camera;
	/** 战场锁定状态数组 */
	private boolean[] battleFieldLocks;
	/** 动画*/
	private List<ClipSprite> effectList;
	/** 引擎引用 */
	private Engine engine;
	/** 主菜单背景Sprite */
	private Sprite backgroundSprite;
	/** 场景Touch锁定 */
	private Rectangle touchLockRectangle;

	/** 载入完成后执行的任务 */
	private Runnable runAfterLoadingFinish;

	/*** 拖动检测器 */
	private SurfaceScrollDetector scrollDetector;
	/** 手势处理器 */
	private GestureImpl gestureDetectorAdapter;
	/** 是否在翻动 */
	private boolean isScrolling = false;
	/** 是否正在翻页 */
	private boolean isFlipping = false;
	/** 是否正在切换小场景 */
	private boolean isToggling = false;
	/** 是否正在拖动战场选择界面 */
	private boolean isBattleFieldScrolling = false;

	/*** 主小场景 */
	private SmallScene battleFieldSmallScene;
	/** 当前的小场景 */
	private SmallScene currentSmallScene;
	/**  封面锁*/
	private Sprite combatLockForExpect;
	private Sprite combatLock;
	/*** 是否有礼品可领取缓存 */
	private boolean presentCanTakeCache;
	/** 是否可升级科技树缓存 */
	private boolean techCanUpgradeCache;

	/** 上方排行榜 */
	private Sprite rankingBoard;
	/** 上方欢迎牌 */
	private Sprite rankingWelcomeBoard;
	/** 战场选择文字 */
	private Text selectBattleFieldText;
	/** 战役选择文字 */
	private Text selectCombatText;
	/** 超级武器文字 */
	private Text superWeaponText;
	/** 科技树文字 */
	private Text techTreeText;
	/** 设置文字 */
	private Text settingText;
	/** 帮助关于文字 */
	private Text helpAndAboutText;
	/** 标题文字 */
	private Text titleText;
	/** 荣誉文字 */
	private Text honorText;

	/**标题选择文字字体**/
	private Font selectFont;
	/**科技树描述文字字体**/
	private Font techNodeDescFont;
	/** 欢迎文字字体 */
	private Font welcomeFont;
	/**荣誉文字字体**/
	private Font honorFont;



	/** 背景精灵图片 */
	private BuildableBitmapTextureAtlas mainMenuTextureAtlas;
	private TextureRegion mainMenuBackgroundTextureRegion;
	private TextureRegion rankingBoardTextureRegion;
	private TextureRegion rankingWelcomeBoardTextureRegion;
	private TextureRegion honourRankTextureRegion;
	private TextureRegion rankingIconTextureRegion;
	private TextureRegion mainMenuBackButtonTextureRegion;
	private TextureRegion mainMenuBackButtonPressTextureRegion;
	private TextureRegion commonBoardBg;
	private TextureRegion gengduoTextureRegion;
	private TextureRegion gengduoPressTextureRegion;
	private TextureRegion lordOfWarTextureRegion;
	private TextureRegion lordOfWarPressTextureRegion;
	private TextureRegion reportSuggestionTextureRegion;
	/** 欢迎文字图片数组 */
	private TextureRegion[] welcomTextTextureRegions;
	/** 军衔等级图片数组 */
	private TextureRegion[] rankTextureRegions;
	/** 军衔等级文字图片数组 */
	private TextureRegion[] rankTextTextureRegions;
	private BuildableBitmapTextureAtlas africaCoverTextureAtlas;
	private TextureRegion africaCoverTextureRegion;
	private TextureRegion europeanCoverTextureRegion;
	private TextureRegion pacificCoverTextureRegion;
	/** 描述语 */
	private TextureRegion wordAsianBattleFieldTextureRegion;
	private TextureRegion wordEuropeanBattleFieldTextureRegion;
	private TextureRegion wordExpectTextureRegion;
	private TextureRegion wordPacificBattleFieldTextureRegion;
	private Sprite[] wordExpect;
	/** 战场标志 */
	private TextureRegion combatFlagTextureRegion;
	private TextureRegion combatLockTextureRegion;
	private TextureRegion presentCanTakeTextureRegion;
	private TextureRegion techCanUpgradeTextureRegion;

	private BuildableBitmapTextureAtlas otherTextureAtlas;
	/**	 * 科技树按钮图片  */
	private TextureRegion buttonScienceTextureRegion;
	/** 攻城略地按钮图片 */
	private TextureRegion buttonSuperWeaponTextureRegion;
	/** 设置按钮图片 */
	private TextureRegion buttonSettingTextureRegion;
	/** 帮助关于按钮图片 */
	private TextureRegion buttonHelpTextureRegion;
	private TextureRegion buttonLeftTextureRegion;
	private TextureRegion buttonRightTextureRegion;
	/** 右侧副本按钮介绍图片 */
	private TextureRegion rightIntroBoardTextureRegion;
	private TextureRegion honorRectTextureRegion;

	/** 荣誉头像*/
	private Sprite honorRect;
	/** 军衔头像*/
	private Sprite honorRank;
	/** 用于显示荣誉 */
	private SpriteBatch honorSpriteBatch;
	/** 科技树按钮 */
	private ButtonSprite buttonScience;
	/** 攻城略地按钮 */
	private ButtonSprite buttonSuperWeapon;
	/** 设置按钮 */
	private ButtonSprite buttonSetting;
	/** 帮助关于按钮 */
	private ButtonSprite buttonHelp;
	/** 更多按钮 */
	private ButtonSprite gengduo;
	private Sprite presentCanTake;
	private Sprite techCanUpgrade;
	/** 返回按钮 */
	private ButtonSprite buttonBack;
	/** 向前 */
	private ButtonSprite buttonLeft;
	/** 向后  */
	private ButtonSprite buttonRight;
	/** 购买大手笔  */
	private ButtonSprite lordOfWar;
	/** 右侧区域介绍 */
	private Sprite rightIntroBoard;
	private float coverWidth;
	private int currentBattleFieldIndex;
	private float coverStartX;
	private float coverEndX;

	@Override
	public void onLoadResource(Engine engine)
	{
		JTLog.e("MainMenuScene", "onLoadResource");
		// With binding on, move and up events go to the area that received the down, even if the
		// finger leaves it. The HUD gets the same setting at the end.
		setTouchAreaBindingOnActionDownEnabled(true);

		// The decoder must be initialised before the decodeFromAssets calls that follow.
		AnimationDecoder.instance().init(AppContext.getGameActivityInstace(), engine);
		// Loading progress goes 0.1, 0.25, 0.5, 0.9, 0.95, then 1.
		AppContext.getGameActivityInstace().setLoadingPercent(0.1f);

		AnimationDecoder.instance().decodeFromAssets("main_menu_pic/flag_green", 259, 33);
		AnimationDecoder.instance().decodeFromAssets("main_menu_pic/flag_white", 259, 33);
		AnimationDecoder.instance().decodeFromAssets("main_menu_pic/flag_fire", 130, 130);
		// The flag animations above are decoded on every call. Everything from here on is built
		// once, since the flag is cleared after a full load.
		if (isNeedLoadRes)
		{
			this.engine = engine;

			// The asset base path is a static, shared setting. Every createFromAsset resolves
			// against the last value set, so each group of files must set its folder first.
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("main_menu_pic/");
			// All regions added below must fit in 900×1200, or build() throws.
			mainMenuTextureAtlas = new BuildableBitmapTextureAtlas(engine.getTextureManager(), 900, 1200, TextureOptions.BILINEAR);

			mainMenuBackgroundTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainMenuTextureAtlas,
					AppContext.getGameActivityInstace(), "main_border.png");

			rankingBoardTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainMenuTextureAtlas,
					AppContext.getGameActivityInstace(), "main_bg_top_side.png");
			rankingWelcomeBoardTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainMenuTextureAtlas,
					AppContext.getGameActivityInstace(), "main_bg_top_side.png");

			honourRankTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainMenuTextureAtlas, 
					AppContext.getGameActivityInstace(), "military_rank.png");
			rankingIconTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainMenuTextureAtlas, 
					AppContext.getGameActivityInstace(), "honour.png");


			mainMenuBackButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(mainMenuTextureAtlas, AppContext.getGameActivityInstace(),
							"main_menu_back.png");
			mainMenuBackButtonPressTextureRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(mainMenuTextureAtlas, AppContext.getGameActivityInstace(),
							"main_menu_back_press.png");
			commonBoardBg  = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(mainMenuTextureAtlas, AppContext.getGameActivityInstace(),
							"common_main_menu_board_bg.png");
			gengduoTextureRegion  = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(mainMenuTextureAtlas, AppContext.getGameActivityInstace(),
							"gengduo.png");
			gengduoPressTextureRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(mainMenuTextureAtlas, AppContext.getGameActivityInstace(),
							"gengduo_press.png");						

			lordOfWarTextureRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(mainMenuTextureAtlas, AppContext.getGameActivityInstace(),
							"lord_of_war.png");						
			lordOfWarPressTextureRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(mainMenuTextureAtlas, AppContext.getGameActivityInstace(),
							"lord_of_war_press.png");								
			reportSuggestionTextureRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(mainMenuTextureAtlas, AppContext.getGameActivityInstace(),
							"report_suggestion.png");						


			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("rank/");
			// Thirteen rank levels, files rank_level_0.png to rank_level_12.png.
			// rankTextTextureRegions below uses the same count.
			rankTextureRegions = new TextureRegion[13];
			for (int i = 0; i < rankTextureRegions.length; i++)
			{
				rankTextureRegions[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
						mainMenuTextureAtlas, AppContext.getGameActivityInstace(), "rank_level_" + i + ".png");
			}

			try
			{
				// Build only after every region has been added; regions get their atlas positions
				// only when the atlas is built. The builder arguments are border spacing, source
				// spacing and source padding of 1 px each. If the build throws, load() is skipped
				// and the error is only logged.
				mainMenuTextureAtlas.build(new BlackPawnTextureAtlasBuilder<>(
						1, 1, 1));
				mainMenuTextureAtlas.load();
			}
			catch (ITextureAtlasBuilder.TextureAtlasBuilderException e)
			{
				JTLog.e("MainMenuScene", "Fatal error : " + e.getLocalizedMessage());
			}

			// -------war teatrue---------
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("main_menu_pic/");
			africaCoverTextureAtlas = new BuildableBitmapTextureAtlas(engine.getTextureManager(), 1100, 1200, TextureOptions.BILINEAR);
			TextureRegion clickPictureToGoToCombatTextureRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(africaCoverTextureAtlas, AppContext.getGameActivityInstace(),
							"click_picture_to_go_to_combat.png");

			africaCoverTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(africaCoverTextureAtlas,
					AppContext.getGameActivityInstace(), "africa_cover.png");
			europeanCoverTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(africaCoverTextureAtlas,
					AppContext.getGameActivityInstace(), "european_cover.png");
			pacificCoverTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(africaCoverTextureAtlas,
					AppContext.getGameActivityInstace(), "pacific_cover.png");

			wordAsianBattleFieldTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(africaCoverTextureAtlas, 
					AppContext.getGameActivityInstace(), "word_africa_continent.png");
			wordEuropeanBattleFieldTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(africaCoverTextureAtlas, 
					AppContext.getGameActivityInstace(), "word_european_battlefield.png");
			wordPacificBattleFieldTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(africaCoverTextureAtlas, 
					AppContext.getGameActivityInstace(), "word_pacific_continent.png");
			wordExpectTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(africaCoverTextureAtlas, 
					AppContext.getGameActivityInstace(), "word_expect.png");

			combatFlagTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(africaCoverTextureAtlas, 
					AppContext.getGameActivityInstace(), "combat_flag.png");
			combatLockTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(africaCoverTextureAtlas, 
					AppContext.getGameActivityInstace(), "combat_lock.png");

			presentCanTakeTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(africaCoverTextureAtlas, 
					AppContext.getGameActivityInstace(), "present_can_take.png");
			techCanUpgradeTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(africaCoverTextureAtlas, 
					AppContext.getGameActivityInstace(), "tech_can_upgrade.png");

			try
			{
				africaCoverTextureAtlas.build(new BlackPawnTextureAtlasBuilder<>(
						1, 1, 1));
				africaCoverTextureAtlas.load();
			}
			catch (ITextureAtlasBuilder.TextureAtlasBuilderException e)
			{
				JTLog.e("MainMenuScene", "Fatal error : " + e.getLocalizedMessage());
			}


			// war texture region ends

			otherTextureAtlas = new BuildableBitmapTextureAtlas(engine.getTextureManager(), 512, 512,
					TextureOptions.DEFAULT);

			buttonScienceTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(otherTextureAtlas, 
					AppContext.getGameActivityInstace(), "science.png");
			buttonSuperWeaponTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(otherTextureAtlas, 
					AppContext.getGameActivityInstace(), "striking_range.png");
			buttonSettingTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(otherTextureAtlas, 
					AppContext.getGameActivityInstace(), "setting.png");
			buttonHelpTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(otherTextureAtlas, 
					AppContext.getGameActivityInstace(), "help.png");
			buttonLeftTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(otherTextureAtlas, 
					AppContext.getGameActivityInstace(), "main_left.png");
			buttonRightTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(otherTextureAtlas, 
					AppContext.getGameActivityInstace(), "main_right.png");
			rightIntroBoardTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(otherTextureAtlas, 
					AppContext.getGameActivityInstace(), "right_intro_board.png");
			honorRectTextureRegion  = BitmapTextureAtlasTextureRegionFactory.createFromAsset(otherTextureAtlas, 
					AppContext.getGameActivityInstace(), "honor_block.png");


			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("rank/");
			welcomTextTextureRegions = new TextureRegion[3];
			for (int i = 0; i < welcomTextTextureRegions.length; i++)
			{
				welcomTextTextureRegions[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(otherTextureAtlas,
						AppContext.getGameActivityInstace(), "welcome_rank_" + i + ".png");
			}
			rankTextTextureRegions = new TextureRegion[13];
			for (int i = 0; i < rankTextTextureRegions.length; i++)
			{
				rankTextTextureRegions[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(otherTextureAtlas,
						AppContext.getGameActivityInstace(), "rank_text_level_" + i + ".png");
			}


			try
			{
				otherTextureAtlas.build(new BlackPawnTextureAtlasBuilder<>(
						1, 1, 1));
				otherTextureAtlas.load();
			}
			catch (ITextureAtlasBuilder.TextureAtlasBuilderException e)
			{
				JTLog.e("MainMenuScene", "Fatal error : " + e.getLocalizedMessage());
			}

			// Put the path back to main_menu_pic/ so that the small scene loaders called later
			// resolve against it.
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("main_menu_pic/");

			// This is a full-screen transparent rectangle at z 998 on the HUD. It consumes touches
			// only while isLockTouch says so, which blocks the elements beneath it. Otherwise it
			// lets them through.
			touchLockRectangle = new Rectangle(0, 0, camera.getWidth(), camera.getHeight(), engine.getVertexBufferObjectManager()) { 
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

					return isLockTouch(this);
				}
			};
			touchLockRectangle.setColor(Color.BLACK);
			touchLockRectangle.setAlpha(0);
			registerTouchArea(touchLockRectangle);
			touchLockRectangle.setZIndex(998);
			backgroundHUD.attachChild(touchLockRectangle);

			// Centred on a cover, e.g. cover 400 wide and lock 100 wide give x = 150.
			combatLock = new Sprite(africaCoverTextureRegion.getWidth() / 2.0f - combatLockTextureRegion.getWidth() / 2.0f, 
					africaCoverTextureRegion.getHeight() / 2.0f - combatLockTextureRegion.getHeight() / 2.0f, combatLockTextureRegion, engine.getVertexBufferObjectManager());
			combatLock.setZIndex(Integer.MAX_VALUE);

			combatLockForExpect = new Sprite(africaCoverTextureRegion.getWidth() / 2.0f - combatLockTextureRegion.getWidth() / 2.0f, 
					africaCoverTextureRegion.getHeight() / 2.0f - combatLockTextureRegion.getHeight() / 2.0f, combatLockTextureRegion, engine.getVertexBufferObjectManager());
			// This is one below Integer.MAX_VALUE, the value used by combatLock and the expect
			// labels.
			combatLockForExpect.setZIndex(2147483646);

			final float LEFT_INTRO_BOARD_OFFSET_X = 498; 
			final float LEFT_INTRO_BOARD_OFFSET_Y = 41;

			rightIntroBoard = new Sprite(LEFT_INTRO_BOARD_OFFSET_X, LEFT_INTRO_BOARD_OFFSET_Y, rightIntroBoardTextureRegion, engine.getVertexBufferObjectManager());

			coverWidth = africaCoverTextureRegion.getWidth();

			// Covers sit side by side inside battleFieldSmallScene at 0, w and 2w, where w is the
			// africa cover width. Index 0 is the european cover, 1 the africa cover and 2 the
			// pacific cover. This assumes all three textures are as wide as the africa cover.
			Sprite europeanCover = new Sprite(0, 0, europeanCoverTextureRegion, engine.getVertexBufferObjectManager());
			Sprite africaCover = new Sprite(africaCoverTextureRegion.getWidth(), 0, africaCoverTextureRegion, engine.getVertexBufferObjectManager());
			Sprite pacificCover = new Sprite(africaCoverTextureRegion.getWidth() * 2, 0, pacificCoverTextureRegion, engine.getVertexBufferObjectManager());

			Sprite clickPictureToGoToCombat = new Sprite((europeanCover.getWidth() - clickPictureToGoToCombatTextureRegion.getWidth()) / 2.0f, 290, clickPictureToGoToCombatTextureRegion, engine.getVertexBufferObjectManager());
			// The tip stays visible until teach point 0 has been reached.
			boolean isShowClickTips = true;
			if (TeachModeMgr.instance().isPointReached(0))
			{
				// 已到达引导点时不再显示点击提示
				isShowClickTips = false;
			}

			clickPictureToGoToCombat.setVisible(isShowClickTips);
			europeanCover.attachChild( clickPictureToGoToCombat);

			Sprite wordAsianBattleField = new Sprite( (africaCoverTextureRegion.getWidth() - wordAsianBattleFieldTextureRegion.getWidth()) / 2.0f, ( africaCoverTextureRegion.getHeight() - wordAsianBattleFieldTextureRegion.getHeight()) / 2.0f, wordAsianBattleFieldTextureRegion, engine.getVertexBufferObjectManager());
			africaCover.attachChild(wordAsianBattleField);
			Sprite wordEuropeanBattleField = new Sprite((europeanCoverTextureRegion.getWidth() - wordEuropeanBattleFieldTextureRegion.getWidth()) / 2.0f,  
					(europeanCoverTextureRegion.getHeight() - wordEuropeanBattleFieldTextureRegion.getHeight()) / 2.0f, wordEuropeanBattleFieldTextureRegion, engine.getVertexBufferObjectManager());
			europeanCover.attachChild(wordEuropeanBattleField);
			final Sprite wordPacificBattleField = new Sprite((pacificCoverTextureRegion.getWidth() - wordPacificBattleFieldTextureRegion.getWidth()) / 2.0f, 
					(pacificCoverTextureRegion.getHeight() - wordPacificBattleFieldTextureRegion.getHeight()) / 2.0f, wordPacificBattleFieldTextureRegion, engine.getVertexBufferObjectManager());

			// Three expect labels are built, but only the first is attached, to the pacific cover.
			// They sit 70 px below the vertically centred position, using the pacific title's
			// height.
			wordExpect = new Sprite[3];
			for (int i = 0; i < 3; i++) {
				wordExpect[i] = new Sprite((pacificCoverTextureRegion.getWidth() - wordExpectTextureRegion.getWidth()) / 2.0f, 
						(pacificCoverTextureRegion.getHeight() - wordPacificBattleFieldTextureRegion.getHeight()) / 2.0f + 70, wordExpectTextureRegion, engine.getVertexBufferObjectManager());
				wordExpect[i].setVisible(false);
				wordExpect[i].setZIndex(Integer.MAX_VALUE);
			}
			pacificCover.attachChild(wordPacificBattleField);
			pacificCover.attachChild(wordExpect[0]);

			// Flags start 45 px below the european title. STAGE_POS_X centres a 336 px row, e.g.
			// cover 400 gives x = 32. The nine flags are 38 px apart, so the last one starts 304
			// px further right.
			final float STAGE_POS_Y = wordEuropeanBattleField.getY() + wordEuropeanBattleField.getHeight() + 25 + 20;
			final float STAGE_POS_X = (coverWidth - 288 - 48) / 2;

			AnimationDecoder.instance().getAnimations("main_menu_pic/flag_white");
			ClipSprite effectSprite;
			for (int i = 0; i < 9; i++)
			{
				Animations animations2 = AnimationDecoder.instance().getAnimations(getFlagAnimationName(i));

				effectSprite = new ClipSprite(STAGE_POS_X + i * 38, STAGE_POS_Y, 0, 0, animations2, engine.getVertexBufferObjectManager()); 
				effectSprite.setCurrentAnimationFPS(10);
				effectList.add(effectSprite);
				effectSprite.startAnimation();
				europeanCover.attachChild(effectSprite);
			}

			// The second nine flags use the same local coordinates, but on the africa cover.
			for (int i = 0; i < 9; i++)
			{
				Animations animations2 = AnimationDecoder.instance().getAnimations(getFlagAnimationName(i + 9));


				effectSprite = new ClipSprite(STAGE_POS_X + i * 38, STAGE_POS_Y, 0, 0, animations2, engine.getVertexBufferObjectManager()); 
				effectSprite.startAnimation();
				effectSprite.setCurrentAnimationFPS(10);
				effectList.add(effectSprite);
				africaCover.attachChild(effectSprite);
			}


			// The x offset centres one cover in the camera, e.g. camera 800 and cover 400 give
			// 200. The width spans all three covers so that touches anywhere on the strip reach
			// this area.
			battleFieldSmallScene = new SmallScene((camera.getWidth() - africaCoverTextureRegion.getWidth()) / 2.0f, 43, africaCoverTextureRegion.getWidth() + europeanCoverTextureRegion.getWidth() + pacificCoverTextureRegion.getWidth() , 
					africaCoverTextureRegion.getHeight(), engine.getVertexBufferObjectManager()) {
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					boolean result = false;



					// While touch is locked this returns false and does nothing else, so the event
					// is not consumed here.
					if (isLockTouch(this)) {
						return result;
					}

					// During a cover toggle every event is swallowed, so a tap cannot open a
					// combat while the strip is moving.
					if (isToggling) {
						result = true;
					} else {
						if (pSceneTouchEvent.isActionUp()) {
							// A release that ended a scroll opens nothing. A release on a locked
							// field is consumed but only clears the drag flag.
							if (!isScrolling) {
								if (battleFieldLocks[currentBattleFieldIndex]) {
									isBattleFieldScrolling = false;
									result = true;
								} else {
									isBattleFieldScrolling = false;
									changeToCombatScene(currentBattleFieldIndex);
									result = true;
								}
							} 
						}
						else if (pSceneTouchEvent.isActionCancel())
						{
							isBattleFieldScrolling = false;
							result = true;
						}
						else if (pSceneTouchEvent.isActionDown() || pSceneTouchEvent.isActionMove())
						{
							// Down and move only mark a drag and return false, so the scene touch
							// listener still gets the event and can snap the strip on release.
							isBattleFieldScrolling = true;
						}
					}

					return result;
				}
			};
			currentSmallScene = battleFieldSmallScene;
			coverStartX = battleFieldSmallScene.getX();
			// This is the strip's x when the third cover is centred, two cover widths left of the
			// start, e.g. 200 − 2·400 = −600. Together with coverStartX it bounds the scroll
			// range.
			coverEndX = coverStartX - coverWidth * 2;

			battleFieldSmallScene.attachChild(africaCover);

			battleFieldSmallScene.attachChild(europeanCover);
			battleFieldSmallScene.attachChild(pacificCover);
			backgroundHUD.attachChild(battleFieldSmallScene);

			// init texts
			welcomeFont = FontFactory.create(engine.getFontManager(), engine.getTextureManager(), 128, 128, TextureOptions.BILINEAR,
					Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 18, 0xffeedfc0);
			welcomeFont.load();

			selectFont = FontFactory.create(engine.getFontManager(), engine.getTextureManager(), 128, 128, TextureOptions.BILINEAR,
					Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 24, 0xffddd189);
			selectFont.load();

			techNodeDescFont = FontFactory.create(engine.getFontManager(), engine.getTextureManager(), 256, 256, TextureOptions.BILINEAR,
					Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 15, 0xff120e03);
			techNodeDescFont.load();

			honorFont = FontFactory.create(engine.getFontManager(), engine.getTextureManager(), 128, 128, TextureOptions.BILINEAR,
					Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 18, Color.WHITE.getABGRPackedInt());
			honorFont.load();

			AppContext.getGameActivityInstace().setLoadingPercent(0.25f);
			loadCombatSmallSceneRes(engine);
			AppContext.getGameActivityInstace().setLoadingPercent(0.5f);
			loadSuperWeaponSmallSceneRes(engine);
			loadTechTreeSmallSceneRes(engine);

			loadSettingSmallScene(engine);
			loadHelpAndAboutSmallScene(engine);

			AppContext.getGameActivityInstace().setLoadingPercent(0.9f);
			// This runs before the first use of backgroundSprite below; this method never assigns
			// that field itself.
			setBackground(mainMenuBackgroundTextureRegion, engine);
			rankingBoard = new Sprite(548, 3, rankingBoardTextureRegion, engine.getVertexBufferObjectManager());
			rankingWelcomeBoard = new Sprite(3, 3, rankingWelcomeBoardTextureRegion, engine.getVertexBufferObjectManager());
			backgroundSprite.attachChild(rankingBoard);
			backgroundSprite.attachChild(rankingWelcomeBoard);

			// A SpriteBatch draws from a single texture, so it can only hold regions from
			// otherTextureAtlas, such as honorRectTextureRegion. Its capacity is 54 sprites.
			honorSpriteBatch = new SpriteBatch(otherTextureAtlas, 54, engine.getVertexBufferObjectManager());
			honorRect = new Sprite(0, 0, honorRectTextureRegion, engine.getVertexBufferObjectManager());
			honorSpriteBatch.setX(122);
			honorSpriteBatch.setY(26);
			rankingBoard.attachChild(honorSpriteBatch);	

			honorRank = new Sprite(17, 26, honourRankTextureRegion, engine.getVertexBufferObjectManager());
			rankingBoard.attachChild(honorRank);	

			// The last number is the text's character capacity. Honor strings longer than 20
			// characters need a larger value.
			honorText = new Text(0, 0, honorFont, "0/0", 20, engine.getVertexBufferObjectManager());
			rankingBoard.attachChild(honorText);

			final float BACK_BUTTON_OFFSET_X = 28;
			final float BACK_BUTTON_OFFSET_Y = 21;


			buttonBack = new ButtonSprite(BACK_BUTTON_OFFSET_X, BACK_BUTTON_OFFSET_Y
					, mainMenuBackButtonTextureRegion, mainMenuBackButtonPressTextureRegion, engine.getVertexBufferObjectManager(), new ButtonSprite.OnClickListener() {

						@Override
						public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {

							onKeyBack();
						}
					});
			registerTouchArea(buttonBack);
			rankingWelcomeBoard.attachChild(buttonBack);

			final float TITLE_TEXT_OFFSET_X = 376;
			final float TITLE_TEXT_OFFSET_Y = 28;
			selectBattleFieldText = new Text(TITLE_TEXT_OFFSET_X, TITLE_TEXT_OFFSET_Y , selectFont, "战场",engine.getVertexBufferObjectManager());
			titleText = selectBattleFieldText;
			backgroundSprite.attachChild(titleText);


			selectCombatText = new Text(TITLE_TEXT_OFFSET_X, TITLE_TEXT_OFFSET_Y, selectFont, "战役", engine.getVertexBufferObjectManager());
			superWeaponText = new Text(352, TITLE_TEXT_OFFSET_Y, selectFont, "超级武器", engine.getVertexBufferObjectManager());
			techTreeText = new Text(364, TITLE_TEXT_OFFSET_Y, selectFont, "科技树", engine.getVertexBufferObjectManager());
			settingText = new Text(TITLE_TEXT_OFFSET_X, TITLE_TEXT_OFFSET_Y, selectFont, "设置", engine.getVertexBufferObjectManager());
			helpAndAboutText = new Text(352, TITLE_TEXT_OFFSET_Y, selectFont, "帮助关于", engine.getVertexBufferObjectManager());


			AppContext.getGameActivityInstace().setLoadingPercent(0.95f);
			final float BUTTON_SCIENCE_OFFSET_X = 50.0f;
			final float BUTTON_SCIENCE_OFFSET_Y = 401;
			buttonScience = new ButtonSprite(BUTTON_SCIENCE_OFFSET_X, BUTTON_SCIENCE_OFFSET_Y, 
					buttonScienceTextureRegion, engine.getVertexBufferObjectManager()){
				@Override
				public boolean contains(float pX, float pY) {

					// Reporting no hit while scrolling keeps a drag that passes over this button
					// from counting as a click. The other menu buttons use the same override.
					return isScrolling ? false : super.contains(pX, pY);
				}


			};
			buttonScience.setOnClickListener(new ButtonSprite.OnClickListener() {

				@Override
				public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
						float pTouchAreaLocalY) {

					changeToTechTreeScene();
				}
			});
			registerTouchArea(buttonScience);
			backgroundSprite.attachChild(buttonScience);

			final float BUTTON_SUPER_WEAPON_OFFSET_X = 230;
			final float BUTTON_SUPER_WEAPON_OFFSET_Y = 401;
			buttonSuperWeapon = new ButtonSprite(BUTTON_SUPER_WEAPON_OFFSET_X, BUTTON_SUPER_WEAPON_OFFSET_Y
					, buttonSuperWeaponTextureRegion, engine.getVertexBufferObjectManager()) {
				@Override
				public boolean contains(float pX, float pY) {

					return isScrolling? false: super.contains(pX, pY);
				}
			};



			// techCanUpgrade is created after this call and takes its visibility from
			// techCanUpgradeCache.
			notifyTechCanUpgrade(canTechTreeUpgrade());

			// The badge is pinned to the button's top-right corner. presentCanTake below does the
			// same on buttonSuperWeapon.
			techCanUpgrade = new Sprite(buttonScience.getWidth() - techCanUpgradeTextureRegion.getWidth(), 0, techCanUpgradeTextureRegion, engine.getVertexBufferObjectManager());
			techCanUpgrade.setVisible(techCanUpgradeCache);
			buttonScience.attachChild(techCanUpgrade);

			presentCanTake = new Sprite(buttonSuperWeapon.getWidth() - presentCanTakeTextureRegion.getWidth(), 0, presentCanTakeTextureRegion, engine.getVertexBufferObjectManager());
			presentCanTake.setVisible(presentCanTakeCache);
			buttonSuperWeapon.attachChild(presentCanTake);

			buttonSuperWeapon.setOnClickListener(new ButtonSprite.OnClickListener() {

				@Override
				public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
						float pTouchAreaLocalY) {
					changeToSuperWeaponScene();
				}
			});
			registerTouchArea(buttonSuperWeapon);
			backgroundSprite.attachChild(buttonSuperWeapon);

			final float BUTTON_SETTING_OFFSET_X = 421;
			final float BUTTON_SETTING_OFFSET_Y = 401;
			buttonSetting = new ButtonSprite(BUTTON_SETTING_OFFSET_X, BUTTON_SETTING_OFFSET_Y
					, buttonSettingTextureRegion, engine.getVertexBufferObjectManager()) {
				@Override
				public boolean contains(float pX, float pY) {

					return isScrolling? false: super.contains(pX, pY);
				}
			};
			buttonSetting.setOnClickListener(new ButtonSprite.OnClickListener() {

				@Override
				public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
						float pTouchAreaLocalY) {

					changeToSettingScene();
				}
			});
			registerTouchArea(buttonSetting);
			backgroundSprite.attachChild(buttonSetting);

			final float BUTTON_HELP_OFFSET_X = 603;
			final float BUTTON_HELP_OFFSET_Y = 401;
			buttonHelp = new ButtonSprite(BUTTON_HELP_OFFSET_X, BUTTON_HELP_OFFSET_Y, 
					buttonHelpTextureRegion, engine.getVertexBufferObjectManager()) {
				@Override
				public boolean contains(float pX, float pY) {

					return isScrolling? false: super.contains(pX, pY);
				}
			};
			buttonHelp.setOnClickListener(new ButtonSprite.OnClickListener() {

				@Override
				public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
						float pTouchAreaLocalY) {

					changeToHelpAndAboutScene();
				}
			});
			registerTouchArea(buttonHelp);
			backgroundSprite.attachChild(buttonHelp);




			// The button is vertically centred on y = 240 at the left edge. lordOfWar below is
			// centred on the same line, with its right edge at x = 799.
			gengduo = new ButtonSprite(1, 240 - gengduoTextureRegion.getHeight() / 2.0f, 
					gengduoTextureRegion, gengduoPressTextureRegion, engine.getVertexBufferObjectManager()) {
				@Override
				public boolean contains(float pX, float pY) {

					return isScrolling ? false : super.contains(pX, pY);
				}
			};
			gengduo.setVisible(AppContext.getGameActivityInstace().isRecommendShow);
			gengduo.setOnClickListener(new ButtonSprite.OnClickListener() {

				@Override
				public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
						float pTouchAreaLocalY) {
					goToTxBossRecommendView();
				}
			});
			registerTouchArea(gengduo);
			backgroundSprite.attachChild(gengduo);

			lordOfWar = new ButtonSprite(799 - lordOfWarTextureRegion.getWidth(), 240 - lordOfWarTextureRegion.getHeight() / 2.0f, 
					lordOfWarTextureRegion, lordOfWarPressTextureRegion, engine.getVertexBufferObjectManager()) {
				@Override
				public boolean contains(float pX, float pY) {

					return isScrolling ? false : super.contains(pX, pY);
				}
			};
			lordOfWar.setOnClickListener(new ButtonSprite.OnClickListener() {

				@Override
				public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
						float pTouchAreaLocalY) {
					dealBuyLordOfWar();
				}
			});
			registerTouchArea(lordOfWar);
			backgroundSprite.attachChild(lordOfWar);


			buttonLeft = new ButtonSprite(63, 204, 
					buttonLeftTextureRegion, engine.getVertexBufferObjectManager()) {

				@Override 
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					boolean result = false;

					// The arrow only acts when no toggle, scroll, flip or drag is in progress, it
					// is visible and touch is not locked; otherwise the event is not consumed.
					if (!isToggling && !isScrolling && !isBattleFieldScrolling && !isFlipping
							&& isVisible() && !isLockTouch(this))
					{
						// The index is decremented in place before toggleCover gets it, so the
						// field changes even if the toggle does nothing visible. Nothing here
						// clamps it at 0.
						toggleCover(--currentBattleFieldIndex);
						result = true;
					}

					return result;
				}
			};
			dealLeftButton(buttonLeft);
			registerTouchArea(buttonLeft);

			buttonRight = new ButtonSprite(677, 204, 
					buttonRightTextureRegion, engine.getVertexBufferObjectManager()) {


				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					boolean result = false;

					if (!isToggling && !isScrolling && !isBattleFieldScrolling && !isFlipping
							&& isVisible() && !isLockTouch(this))
					{
						// The index is incremented in place; nothing here clamps it at the last
						// cover.
						toggleCover(++currentBattleFieldIndex);
						result = true;
					}

					return result;
				}
			};
			dealRightButton(buttonRight);
			registerTouchArea(buttonRight);
			registerTouchArea(battleFieldSmallScene);
			backgroundSprite.attachChild(buttonLeft);
			backgroundSprite.attachChild(buttonRight);
			AppContext.getGameActivityInstace().setLoadingPercent(1f);

			setOnSceneTouchListener(new IOnSceneTouchListener() {

				@Override
				public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
					boolean result = false;

					if (onTouchEvent(pSceneTouchEvent))
					{
						result = true;
					}
					else if (pSceneTouchEvent.isActionUp() && isBattleFieldScrolling)
					{
						isBattleFieldScrolling = false;
						toggleCover();
					}

					return result;
				}
			});
			// The sort must come after all HUD children are attached; the z indexes set above only
			// take effect once it runs.
			backgroundHUD.sortChildren();
			isNeedLoadRes = false;
			setIgnoreUpdate(false);
			camera.setHUD(backgroundHUD);

			// The detectors may be absent; each is enabled only if it exists.
			if (scrollDetector != null)
			{
				scrollDetector.setEnabled(true);
			}

			if (gestureDetectorAdapter != null)
			{
				gestureDetectorAdapter.setEnabled(true);
			}
			refreshHonor();
			refreshRank();

			// Five lock slots, true meaning locked. The cover index doubles as the slot index, so
			// 0 is the first cover, 1 the second and 2 the third. Below stage index 9 only slot 0
			// is open; from 9 on, slots 0 and 1 are open. Flags 0–8 sit on the first cover and
			// 9–17 on the second, so index 9 is the first flag of the second cover.
			battleFieldLocks = new boolean[5];
			int currentStageIndex = StageMgr.instance().getCurrentFireStageIndex();
			// 开局时只需要第一个关卡
			if(currentStageIndex < 9)
			{
				battleFieldLocks[0] = false;
				battleFieldLocks[1] = true;
				battleFieldLocks[2] = true;
				battleFieldLocks[3] = true;
				battleFieldLocks[4] = true;
			}
			else 
			{
				// 如果过了当前第一个关卡则解锁第二个关卡
				battleFieldLocks[0] = false;
				battleFieldLocks[1] = false;
				battleFieldLocks[2] = true;
				battleFieldLocks[3] = true;
				battleFieldLocks[4] = true;
			}

			if(battleFieldLocks[1])
			{
				africaCover.attachChild(combatLock);
			}
			//战役3
			if(battleFieldLocks[2] && currentStageIndex < 17)
			{
				pacificCover.attachChild(combatLockForExpect);
				wordExpect[0].setVisible(false);
			}
			else
			{
				wordExpect[0].setVisible(true);
			}

			// A pending task runs once and is cleared. The teach mode check runs only when no task
			// was pending.
			if (runAfterLoadingFinish != null)
			{
				runAfterLoadingFinish.run();
				runAfterLoadingFinish = null;
			}
			else
			{
				checkTeachMode();
			}
			registerUpdateHandlers();

			// The UI music loops.
			SoundPlayingMgr.instance().playMusic("music_ui.mp3", true);

			backgroundHUD.setTouchAreaBindingOnActionDownEnabled(true);
		}

	}

	

}
