/*
 * Builds and runs the game's main menu on AndEngine: a HUD holds a frame background, a
 * horizontally dragged strip of three battlefield covers, and five full-screen pages (combat map,
 * tech tree, super weapons, settings, help). Those pages are all built once in onLoadResource and
 * then hidden or restored. Touches pass first through a fling detector and then a scroll detector,
 * and the flags they set (isScrolling, isBattleFieldScrolling, isToggling) gate every button and
 * the strip itself. Page changes go through changeToSmallScene, which sets the static touchLock,
 * plays out and in transitions, swaps the title on the update thread and tracks back navigation in
 * sceneState. Progress is read from singleton managers and redrawn by refreshHonor, refreshRank
 * and selectionRefresh. onDestroy frees everything and marks the scene for a full reload, and a
 * pending runAfterLoadingFinish lets callers land on a given page after the next load.
 */
package com.velvalia.junhun.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import com.alrilio.txboss.recommend.TxBossRecommendActivity;
import com.umeng.analytics.game.UMGameAgent;
import com.velvalia.animationdecoder.tools.TimeLimitedLogic;
import com.velvalia.animationdecoder.version2.AnimationDecoder;
import com.velvalia.animationdecoder.version2.Animations;
import com.velvalia.animationdecoder.version2.ClipSprite;
import com.velvalia.junhun.dialog.DialogMgr;
import com.velvalia.junhun.dialog.JunHunErrorCode;
import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.main.DoChargeMgr;
import com.velvalia.junhun.main.GameActivity;
import com.velvalia.junhun.main.MmSdkConst;
import com.velvalia.junhun.main.UMengData;
import com.velvalia.junhun.model.SoundPlayingMgr;
import com.velvalia.junhun.model.stages.Stage;
import com.velvalia.junhun.model.stages.StageFlag;
import com.velvalia.junhun.model.stages.StageMgr;
import com.velvalia.junhun.model.techtree.TechNode;
import com.velvalia.junhun.model.techtree.TechTree;
import com.velvalia.junhun.tool.ChangableButtonSprite;
import com.velvalia.junhun.tool.CommonTimer;
import com.velvalia.junhun.tool.DataMgr;
import com.velvalia.junhun.tool.HonorMgr;
import com.velvalia.junhun.tool.MissionMgr;
import com.velvalia.junhun.tool.MyScrollBar;
import com.velvalia.junhun.tool.StoryOfBattleFieldAndCombatMgr;
import com.velvalia.junhun.tool.SuperWeaponMgr;
import com.velvalia.junhun.tool.SuperWeaponPurchaseMgr;
import com.velvalia.junhun.tool.TeachModeMgr;
import com.velvalia.junhun.tool.TextAnimation;
import com.velvalia.junhun.tool.Tool;
import com.velvalia.selfupdate.SelfUpdateConfig;
import com.velvalia.selfupdate.UpdateCheck;
import com.velvalia.util.debug.JTLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.runnable.RunnableHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.PathModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceGestureDetectorAdapter;
import org.andengine.input.touch.detector.SurfaceScrollDetector;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.debug.Debug;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuadOut;

/**
 * The scene registers itself as the listener of its own SurfaceScrollDetector, so onScrollStarted,
 * onScroll and onScrollFinished drive both the cover-strip drag and the help text scrolling,
 * depending on which page is active.
 */
public class MainMenuScene extends MyScene implements ScrollDetector.IScrollDetectorListener{

	/**
	 * Log tag used by onDestroy; the other log calls in this class pass the class name as a
	 * literal instead.
	 */
	public static final String TAG = "MainMenuScene";
	
	/**
	 * Display caps for tech upgrade cost, owned tech points and super weapon counts; the number
	 * drawers in selectionRefresh receive the same values 999, 9999 and 99 as literals.
	 */
	private final int TECH_LEVEL_UP_NEED_MAX = 999, TECH_HAVE_POINTS_MAX = 9999, SUPER_WEAPON_COUNT_MAX = 99;
	
	/**
	 * True until onLoadResource has built everything; onDestroy sets it back to true so the next
	 * load rebuilds all atlases, fonts, sprites and pages from scratch.
	 */
	private boolean isNeedLoadRes = true;

	/**
	 * Static so that the static isLockTouch can read it. It is true while a page transition runs
	 * or while the delayed cover-strip tutorial is pending, and every guarded touch handler
	 * ignores input while it is set.
	 */
	private static boolean touchLock;

	// common layer
	private MyHUD backgroundHUD;
	/**
	 * Fling detector created by initGesture. onTouchEvent dereferences it without a null check, so
	 * initGesture must be called before the first touch reaches the scene.
	 */
	private GestureImpl gestureDetectorAdapter;
	/**
	 * isScrolling means a drag is in progress and buttons refuse contains(); isToggling means the
	 * 0.2 s cover slide is running; isBattleFieldScrolling means the cover strip itself is being
	 * dragged; isNeedChangePresentState records a present update that arrived before the super
	 * weapon page was built.
	 */
	private boolean isScrolling = false, isFlipping = false, isToggling = false, isBattleFieldScrolling = false, isNeedChangePresentState;
	/**
	 * Index of the cover snapped into view, 0 european, 1 africa, 2 pacific. The arrows and swipes
	 * step it first and toggleCover then clamps it into 0..2.
	 */
	private int currentBattleFieldIndex = 0;
	
	// scene state
	private int sceneState = 0;
	/**
	 * Back-navigation states: 0 is the cover strip, 1 a side page opened from it, 10 the combat
	 * map, 11 a side page opened from the combat map. gotoSmallTag, gotoBigTag and
	 * sceneRouterPressBack move between these values.
	 */
	private final int SCENE_STATE_BATTLE_FIELD = 0, SCENE_STATE_BATTLE_FIELD_OTHERS = 1, SCENE_STATE_COMBAT = 10, SCENE_STATE_COMBAT_OTHERS = 11;
	
	// combat type
	private final int COMBAT_TYPE_EUROPE = 0, COMBAT_TYPE_AFFRICA = 1;
	
	/**
	 * Number of honor bar blocks. refreshHonor stamps up to this many blocks spaced 2 px apart,
	 * and honorSpriteBatch is created with room for exactly 54 draws.
	 */
	private final int HONOR_BLOCK_COUNT_MAX = 54;
	
	// textureAtals
	private BuildableBitmapTextureAtlas mainMenuTextureAtlas, techTreeTextureAtlas, 
		combatTextureAtlas, superWeaponTextureAtlas, settingTextureAtlas,
	africaCoverTextureAtlas, europeanCoverTextureAtlas, otherTextureAtlas;
	
	// resource
	private Font resetTextFont, techNodeDescFont, helpAndAboutFont, combatDescFont, weaponFont, presentFont, welcomeFont, combatTitleFont, honorFont, selectFont;
	/**
	 * Engine saved by onLoadResource. Runnables posted by refreshRank, refreshHonor and the
	 * page-switch callbacks run through it, so those methods need a completed load.
	 */
	private Engine engine;
	
	// title
	private Text titleText, techTreeText, superWeaponText, settingText, superWeaponTimer, selectCombatText, selectBattleFieldText;
	/**
	 * Present controls of the super weapon page, the two cover arrows and the combat difficulty
	 * selectors; the difficulty buttons stay null until loadCombatSmallSceneRes creates them.
	 */
	private ButtonSprite presentIconButton, buttonLeft, buttonRight, presentButton, buttonHelp, buttonSuperWeapon, buttonTechNodeUpgrade, reportSuggestion, buttonEasy = null, buttonMiddle = null, buttonHard = null;
	private ButtonSprite buttonScience, buttonSetting;
	/**
	 * Three start buttons placed at the same spot on the intro board. Only one is visible at a
	 * time, and each narrows its own hit area in an overridden contains so that their upper parts
	 * do not overlap.
	 */
	private ButtonSprite buttonStartGameEasy = null, buttonStartGameMiddle = null, buttonStartGameHard = null;
	private TextureRegion buttonHelpTextureRegion, buttonLeftTextureRegion, buttonRightTextureRegion, buttonScienceTextureRegion, buttonSettingTextureRegion, buttonSuperWeaponTextureRegion, reportSuggestionTextureRegion;
	
	// scene
	private SmallScene techTreeSmallScene, settingSmallScene, helpAndAboutSmallScene, battleFieldSmallScene, combatSmallScene;
	/**
	 * Held with its own type because loadSuperWeaponSmallSceneRes builds it as a
	 * SuperWeaponSmallScene; it is still compared and switched like the other pages.
	 */
	private SuperWeaponSmallScene superWeaponSmallScene;
	/**
	 * Page currently shown. changeToSmallScene hides it and showSmallScene replaces it; releaseRes
	 * nulls it, and notifyPresentChanging treats null as "not loaded yet".
	 */
	private SmallScene currentSmallScene;
	
	//backgroud manage
	private TextureRegion mainMenuBackButtonTextureRegion, mainMenuBackButtonPressTextureRegion;
	/**
	 * Back button on the top-left board; clicking it runs onKeyBack, so it obeys the same lock and
	 * tutorial guards as any other back request.
	 */
	private ButtonSprite buttonBack;
	
	//scrolling bar
	private MyScrollBar helpScrollingBar;
	
	private TextureRegion mainMenuBackgroundTextureRegion;
	/**
	 * Frame sprite at z 999 in the HUD; the top boards, page title and main buttons are its
	 * children, so it must exist before they are attached.
	 */
	private Sprite backgroundSprite;
	
	// resource
	private TextureRegion wordExpectTextureRegion;
	
	// covers
	private TextureRegion africaCoverTextureRegion, europeanCoverTextureRegion, pacificCoverTextureRegion;
	
	// welcom scene
	private Sprite welcomeText, lingquText, rankingBoard, rankingWelcomeBoard, rankText;
	/**
	 * Regions indexed by rank: welcome texts 0..2 chosen by rank band in refreshRank, rank name
	 * texts 0..12 and rank badges 0..12, one per rank index.
	 */
	private TextureRegion[] welcomTextTextureRegions, rankTextTextureRegions, rankTextureRegions;
	private TextureRegion rankingWelcomeBoardTextureRegion;
	/**
	 * Transparent full-screen rectangle that holds the tech reset board. While visible it swallows
	 * touches outside the board's close area and two choice buttons.
	 */
	private Rectangle fullScreenCover;
	/**
	 * Camera whose HUD becomes backgroundHUD after loading and is cleared in onDestroy; its width
	 * and height size every page and the touch-lock rectangle.
	 */
	private Camera camera;
	
	// rank sprite
	private TiledSprite techRequestRank;
	
	private TextureRegion rankingIconTextureRegion, techTreeBoardTextureRegion, techSelectedTextureRegion, techCanUpgradeTextureRegion, rankingBoardTextureRegion, techBoardTextureRegion;

	// techTree
	private Rectangle touchLockRectangle;
	/**
	 * One lock flag per cover slot, filled at the end of onLoadResource from stage progress. A tap
	 * on a locked cover is consumed without opening its combat map.
	 */
	private boolean[] battleFieldLocks;
	
	// TileSprite
	private Sprite techTreeBoard, techCanUpgrade, techTreeSelected;
	
	// commonButton
	private TextureRegion commonButtonBgNormalTextureRegion, commonButtonBgPressTextureRegion, commonBoardBg, commonButtonBgDisableTextureRegion;
	
	// tech buttons
	private TextureRegion techChoiceButtonOneTextureRegion, techChoiceButtonTwoTextureRegion, techUpgradeButtonAvailableTextureRegion, techUpgradeButtonPressTextureRegion, techUpgradeButtonUnavailableTextureRegion;
	
	// others
	private boolean techCanUpgradeCache;
	
	// left board
	private TextureRegion rightIntroBoardTextureRegion, presentAvailableTextureRegion, presentUnavailableTextureRegion, presentCanTakeTextureRegion, techIntroTextureRegion, techLevelUpNeedRankingTextureRegion, techVirtualButtonTextureRegion, techLevelUpNeedPointsTextureRegion;
	/**
	 * The right intro board carries the combat title tiles, the stage description and the
	 * difficulty and start buttons; presentCanTake and techCanUpgrade are badges on the main
	 * buttons.
	 */
	private Sprite rightIntroBoard, presentCanTake, techIntroBoard;
	
	private TextureRegion wordEuropeanBattleFieldTextureRegion, wordAsianBattleFieldTextureRegion, wordPacificBattleFieldTextureRegion, combatAffricaMapTextureRegion, combatEuropeMapTextureRegion, combatLockTextureRegion, combatFlagTextureRegion, combatSelectTextureRegion;
	/**
	 * Title strip of 1 column by 18 rows; the tile index is the stage index of the selected flag.
	 */
	private TiledTextureRegion combatTitleTiledWord;
	
	// combat difficulty
	private TextureRegion combatDiffEasyTextureRegion, combatDiffEasyPressTextureRegion, combatDiffEasySelectedTextureRegion,
	              combatDiffMiddleTextureRegion, combatDiffMiddlePressTextureRegion, combatDiffMiddleSelectedTextureRegion,
	              combatDiffHardTextureRegion, combatDiffHardPressTextureRegion, combatDiffHardSelectedTextureRegion;
	
	// combat start game
	private TextureRegion combatStartGameTextureRegion,
	              combatStartGameDiffEasyTextureRegion, combatStartGameDiffEasyPressTextureRegion,
	              combatStartGameDiffMiddleTextureRegion, combatStartGameDiffMiddlePressTextureRegion,
	              combatStartGameDiffHardTextureRegion, combatStartGameDiffHardPressTextureRegion;
	
	// have tech points number list
	private TextureRegion[] 
	              techHavePointsNumberTextureRegion, 
	              techTextListTextureRegion,
	              techLevelUpNeedPointsNumberTextureRegion,
	              techLineListTextureRegion,
	              techLevelUpNeedRankingNameTextureRegion;
	
	/**
	 * Digit sprites currently drawn for the owned tech points and for the selected node's upgrade
	 * cost; Tool's number drawers refill these lists on every refresh.
	 */
	private List<Sprite> 
	              numberListOfHaveTechPoints,
	              numberListOfLevelUpNeed;
	
	/**
	 * Five digit-sprite lists, one per super weapon counter, filled by selectionRefresh in the
	 * order burning, light, wave, bomber, snipe.
	 */
	private List<List<Sprite>> numberListOfSuperWeapons;
	
	// super weapons
	private Sprite superWeaponBoard;
	private TextureRegion superWeaponBoardTextureRegion;
	
	//attachbody callback
	private Runnable runAfterLoadingFinish;
	
	// sound & music
	private TextureRegion settingTitleSoundTextureRegion, 
	                            settingTitleMusicTextureRegion,
	                            settingSoundOnTextureRegion,
	                            settingSoundOffTextureRegion,
	                            settingButtonVirtualCloseTextureRegion,
	                            settingButtonSoundRectTextureRegion,
	                            settingButtonSoundControlTextureRegion,
	                            settingButtonSoundRectBgTextureRegion;
	/**
	 * Two-tile toggles for sound and music on the settings page; tile 0 is the "open" image and
	 * means enabled.
	 */
	private ChangableButtonSprite buttonSound, buttonMusic;
	
	// virtual button
	private ButtonSprite virtualButtonResetBoardClose, lordOfWar, gengduo;
	private TextureRegion gengduoTextureRegion, gengduoPressTextureRegion, lordOfWarTextureRegion, lordOfWarPressTextureRegion;
	
	//word expert
	private Sprite 
	              honorRank, 
	              combatLock, 
	              combatSelect, 
	              combatLockForExpect,
	              combatAffricaMap,
	              combatEuropeMap;
	
	/**
	 * Three "expect" labels are built, but only the first one is attached to the pacific cover and
	 * shown or hidden after loading.
	 */
	private Sprite[] wordExpect;
	
	// reset board
	private Sprite
	             resetBoard,      
	             resetChoice1, 
	             resetChoice2;
	
	/**
	 * Choice buttons on the tech reset board: the first resets for honor, the second starts a paid
	 * reset.
	 */
	private ButtonSprite resetChoice1Button, resetChoice2Button;
	
	// new ui sign
	private TiledSprite combatTiledTitle;
	
	// word honor
	private SpriteBatch honorSpriteBatch;
	/**
	 * A single block sprite that refreshHonor moves and stamps repeatedly into honorSpriteBatch to
	 * draw the bar.
	 */
	private Sprite honorRect;
	/**
	 * Shows honor progress as "over/span", or MAX at the highest rank, centred under the bar.
	 */
	private Text honorText;
	private TextureRegion honourRankTextureRegion, honorRectTextureRegion;
	
	//helpAndAbout
	private Text helpAndAboutText;
		
	/**
	 * Animated texts whose lifetimes are managed by this scene: they are released and recreated
	 * when selection changes and released in releaseRes.
	 */
	private TextAnimation 
								//tech node intro text animation
								techNodeDescAnimation, 
								techNodeNextLevelDescAnimation,
								helpAndAboutAnimation,
								resetChoice1TextAnimation, 
								resetChoice2TextAnimation,
								combatDescAnimation,
								combatTitleAnimation;
	
	// timer util
	private boolean presentCanTakeCache;
	
	/**
	 * Position of the help page scroll bar; loadHelpAndAboutSmallScene places the bar at the same
	 * coordinates.
	 */
	private static final float SCROLL_BAR_X = 703, SCROLL_BAR_Y = 70;
	/**
	 * Largest overshoot in pixels past either end of the cover strip. Dragging slows down linearly
	 * as the overshoot approaches this value and stops once it is reached.
	 */
	private static final int MAX_SIDE_IN_DISTANCE = 200;
	/**
	 * coverStartX is the strip x that centres cover 0, coverEndX the x that centres cover 2 (start
	 * minus two cover widths), coverWidth the width of one cover.
	 */
	private float 
	              coverEndX, 
	              coverStartX,
	              coverWidth;
	
	/**
	 * Waving flag animations on the combat map, one per stage, each drawn directly below its
	 * StageFlag.
	 */
	private ClipSprite[] combatAnimationFlag;
	
	/**
	 * Looping nudge animations of the two arrows, kept so that releaseRes can reset them.
	 */
	private PathModifier pmLeftButton = null, pmRightButton = null;
	
	/**
	 * Clickable stage markers on the combat map, one per stage, each bound to its Stage so clicks
	 * can read the stage state.
	 */
	private StageFlag[] combatFlag;
	
	/**
	 * Every flag animation on the covers and on the combat map. The update handler advances each
	 * one every frame, and releaseRes releases them and empties the list.
	 */
	private List<ClipSprite> effectList = new ArrayList<ClipSprite>();
	private SurfaceScrollDetector scrollDetector;
	private boolean isBattleFieldLock = false;
	/**
	 * Last logged size of effectList; a log line is written only when the size differs from this
	 * value.
	 */
	private int count = 0;
	private static final int MAX_COVERS_COUNT = 3;
	
	private static final int TRIGGER_MIN_DISTANCE = 10;//小于该值的距离会被删除掉当滑屏小于它时

	/**
	 * Creates the HUD that holds everything the scene shows and the scroll detector; the fling
	 * detector is built later in initGesture because it needs a Handler.
	 */
	public MainMenuScene(Camera camera) {
		super();
		backgroundHUD = new MyHUD();
		this.camera = camera;
		scrollDetector = new SurfaceScrollDetector(TRIGGER_MIN_DISTANCE, this);
	}
	

	/**
	 * Builds the fling detector from the game activity and the given Handler; it must run before
	 * touches arrive, since onTouchEvent uses the detector unchecked.
	 */
	public void initGesture(Handler handler) {
		gestureDetectorAdapter = new GestureImpl(AppContext.getGameActivityInstace(),
				handler);
	}

	/**
	 * Wraps the region in a sprite at the origin with z 999 and adds it to the HUD; the boards,
	 * title and main buttons are attached to this sprite later in onLoadResource.
	 */
	public void setBackground(TextureRegion pTextureRegion, Engine engine) {
		backgroundSprite = new Sprite(0, 0, pTextureRegion, engine
				.getVertexBufferObjectManager());
		backgroundSprite.setZIndex(999);
		backgroundHUD.attachChild(backgroundSprite);
	}
	
	/**
	 * Uses an already built sprite as the background, keeping whatever z index it carries.
	 */
	public void setBackground(Sprite sprite) {
		this.backgroundSprite = sprite;
		backgroundHUD.attachChild(sprite);
	}

	/**
	 * Routes a scene touch: the fling detector sees it first, and only when no swipe was
	 * recognised does the scroll detector receive it. A recognised swipe clears isScrolling so
	 * buttons become pressable again; the return value is true only for a swipe.
	 */
	public boolean onTouchEvent(TouchEvent pTouchEvent) {
		boolean isCheck = false;
		if (gestureDetectorAdapter.onTouchEvent(pTouchEvent)) {
			isCheck = true;
			isScrolling = false;
		} else {
			scrollDetector.onTouchEvent(pTouchEvent);
		}

		return isCheck;
	}

	@Override
	public void onScrollStarted(ScrollDetector pScollDetector, int pPointerID,
			float pDistanceX, float pDistanceY) {
		// From the first movement beyond the detector's trigger distance, every button's
		// overridden contains refuses hits.
		isScrolling = true;
	}

	@Override
	public void onScroll(ScrollDetector pScollDetector, int pPointerID,
			float pDistanceX, float pDistanceY) {

		isScrolling = true;

		// Drag distance is damped to 65 percent, so a 20 px finger movement scrolls 13 px.
		pDistanceX *= 0.65f;
		pDistanceY *= 0.65f;

		// Cover drags use only the horizontal distance; any other drag goes to the help text,
		// which only receives events while loadSmallSceneResourse has left the scroll detector
		// enabled.
		if(isBattleFieldScrolling) {
			battleFieldScrolling(pDistanceX, 0);
		} else {
			helpAndAboutScrolling(pDistanceX, pDistanceY);
		}
	}

	@Override
	public void onScrollFinished(ScrollDetector pScollDetector, int pPointerID,
			float pDistanceX, float pDistanceY) {
		// Ends the drag, so buttons accept presses again.
		isScrolling = false;
	}

	// scolling the help and about
	private void helpAndAboutScrolling(float pDistanceX, float pDistanceY) {
		// equals the bottom position and top position; 304 is the help and about container height
		if (helpAndAboutAnimation.getY() + pDistanceY >= 0
				|| helpAndAboutAnimation.getY() + pDistanceY <= -helpAndAboutAnimation
						.getHeight() + 304 - 40) 
		{
			// At either limit the text stays where it is and the bar is pinned to its top (0) or
			// bottom (1) end. For a text height of 1000 the lowest allowed y is -1000 + 304 - 40 =
			// -736.
			helpScrollingBar.showScrollBar(
							(helpAndAboutAnimation.getY() + pDistanceY >= 0) ? 0
									: 1, SCROLL_BAR_X, SCROLL_BAR_Y);
		} else {
			// Inside the limits the text moves and the bar position is the text y divided by the
			// lowest y; with height 1000, a y of -368 gives 0.5.
			helpAndAboutAnimation.scrolling(pDistanceX, pDistanceY);
			helpScrollingBar.showScrollBar(helpAndAboutAnimation.getY()
					// dynamic modification of the initial display
					/ (-helpAndAboutAnimation.getHeight()
							+ 304 - 40), SCROLL_BAR_X, SCROLL_BAR_Y);
		}
	}

	// scolling the battle field covers, slowing down near the edges
	private void battleFieldScrolling(float pDistanceX, float pDistanceY) {
		// Once the strip is MAX_SIDE_IN_DISTANCE or more past either end, further drags are
		// ignored until toggleCover snaps it back on release.
		if (battleFieldSmallScene.getX() - coverStartX >= MAX_SIDE_IN_DISTANCE 
				|| coverEndX - battleFieldSmallScene.getX() >= MAX_SIDE_IN_DISTANCE)
			return;

		// Pulling past cover 0 is damped by the room left: 100 px beyond start with a 10 px drag
		// moves (200 - 100) * 10 / 200 = 5 px, and exactly at start the drag passes in full.
		if (pDistanceX > 0 && battleFieldSmallScene.getX() >= coverStartX) {
			battleFieldSmallScene.setX(battleFieldSmallScene.getX() 
					+ (MAX_SIDE_IN_DISTANCE - (battleFieldSmallScene.getX() - coverStartX))
					* pDistanceX / MAX_SIDE_IN_DISTANCE);
		} else if (pDistanceX < 0 && battleFieldSmallScene.getX() <= coverEndX) {
			// The same damping applies past the last cover, measured from coverEndX.
			battleFieldSmallScene.setX(battleFieldSmallScene.getX() 
					+ (MAX_SIDE_IN_DISTANCE - (coverEndX - battleFieldSmallScene.getX()))
					* pDistanceX / MAX_SIDE_IN_DISTANCE);
		} else {
			// Between the two ends the strip follows the finger directly.
			battleFieldSmallScene.setX(battleFieldSmallScene.getX() + pDistanceX);
		}
	}

	@Override
	public void onDestroyAuto() throws Exception {
		// Hands the HUD and the scene to the base class autoDestroyObj, then detaches and disposes
		// both; unlike onDestroy it does not unload the atlases and fonts.
		Log.e("AutoDestroy", "Auto destroy MainMenuSene.");
		autoDestroyObj(backgroundHUD);
		autoDestroyObj(this);
		detachChildren();
		backgroundHUD.detachChildren();
		backgroundHUD.dispose();
		dispose();
	}
	
	@Override
	public void onDestroy() throws Exception {
		JTLog.e(TAG, "onDestroy");
		// Stops scene updates and removes the HUD from the camera before the resources are
		// released.
		setIgnoreUpdate(true);
		camera.setHUD(null);
		// Forces onLoadResource to rebuild everything on its next call.
		isNeedLoadRes = true;
		
		releaseRes();
		clearTouchAreas();
	}
	

	/**
	 * Frees what onLoadResource built: disposes sprites and buttons, releases text animations,
	 * unloads atlases and fonts, and nulls the references. Most atlas, font and button fields are
	 * used without null checks, so it expects a completed load. touchLock, the scroll flags and
	 * sceneState are reset so the next load starts from the cover strip.
	 */
	private void releaseRes() {
		
		// Tears down the purchase manager that loadSuperWeaponSmallSceneRes set up through
		// SuperWeaponPurchaseMgr.onLoadResources.
		SuperWeaponPurchaseMgr.instance().onDestroy();
		
		if(helpScrollingBar != null) {
			helpScrollingBar.onDestroy();
			helpScrollingBar = null;
		}
		
		if (resetTextFont != null) {
			resetTextFont.unload();
			resetTextFont = null;
		}
		
		if(reportSuggestion != null) {
			reportSuggestion.dispose();
			reportSuggestion = null;
		}

		if(gengduo != null) {
			gengduo.dispose();
			gengduo = null;
		}

		if(lordOfWar != null) {
			lordOfWar.dispose();
			lordOfWar = null;
		}
		
		if(fullScreenCover != null) {
			fullScreenCover.dispose();
			fullScreenCover = null;
		}
		
		if(virtualButtonResetBoardClose != null) {
			virtualButtonResetBoardClose.dispose();
			virtualButtonResetBoardClose = null;
		}

		if(resetChoice1Button != null) {
			resetChoice1Button.dispose();
			resetChoice1Button = null;
		}

		if(resetChoice2Button != null) {
			resetChoice2Button.dispose();
			resetChoice2Button = null;
		}

		if(resetBoard != null) {
			resetBoard.dispose();
			resetBoard = null;
		}

		if(resetChoice1 != null) {
			resetChoice1.dispose();
			resetChoice1 = null;
		}

		if(resetChoice2 != null) {
			resetChoice2.dispose();
			resetChoice2 = null;
		}
		
		// Reset board texts are hidden before they are released.
		if(resetChoice1TextAnimation != null) {
			resetChoice1TextAnimation.hide();
			resetChoice1TextAnimation.release();
			resetChoice1TextAnimation = null;
		}

		if(resetChoice2TextAnimation != null) {
			resetChoice2TextAnimation.hide();
			resetChoice2TextAnimation.release();
			resetChoice2TextAnimation = null;
		}
		
		combatTitleTiledWord = null;

		presentAvailableTextureRegion = null;
		presentUnavailableTextureRegion = null;

		// 通用控件
		commonButtonBgNormalTextureRegion = null;
		commonButtonBgPressTextureRegion = null;
		commonButtonBgDisableTextureRegion = null;
		
		combatStartGameDiffEasyTextureRegion = null;
		combatStartGameDiffEasyPressTextureRegion = null;
		combatStartGameDiffMiddleTextureRegion = null;
		combatStartGameDiffMiddlePressTextureRegion = null;
		combatStartGameDiffHardTextureRegion = null;
		combatStartGameDiffHardPressTextureRegion = null;
		
		combatDiffEasyPressTextureRegion = null;
		combatDiffMiddlePressTextureRegion = null;
		combatDiffHardPressTextureRegion = null;
		
		commonBoardBg = null;
		// 控件部分结束

		if(techCanUpgrade != null) {
			techCanUpgrade.dispose();
			techCanUpgrade = null;
		}
		
		if(presentCanTake != null) {
			presentCanTake.dispose();
			presentCanTake = null;
		}

		if(techRequestRank != null) {
			techRequestRank.dispose();
			techRequestRank = null;
		}

		if(superWeaponBoard != null) {
			superWeaponBoard.dispose();
			superWeaponBoard = null;
		}

		welcomTextTextureRegions = null;
		rankTextTextureRegions = null;

		combatLockTextureRegion = null;
		if(combatLock != null) {
			combatLock.dispose();
		}
		
		combatLock = null;
		
		if(combatLockForExpect != null) {
			combatLockForExpect.dispose();
		}
		combatLockForExpect = null;

		combatStartGameTextureRegion = null;
		combatDiffEasySelectedTextureRegion = null;
		combatDiffEasyTextureRegion = null;
		combatDiffMiddleSelectedTextureRegion = null;
		combatDiffMiddleTextureRegion = null;
		combatDiffHardSelectedTextureRegion = null;
		combatDiffHardTextureRegion = null;
		
		if(buttonEasy != null) {
			buttonEasy.dispose();
			buttonEasy = null;
		}
		if(buttonMiddle != null) {
			buttonMiddle.dispose();
			buttonMiddle = null;
		}
		if(buttonHard != null) {
			buttonHard.dispose();
			buttonHard = null;
		}
		
		
		if(honorSpriteBatch != null) {
			honorSpriteBatch.dispose();
			honorSpriteBatch = null;
		}
		if(honorRect != null) {
			honorRect.dispose();
			honorRect = null;
		}
		honorRectTextureRegion = null;

		rankTextureRegions = null;

		// Each flag animation is released and disposed, then the list is emptied but kept, since
		// the next load appends new animations to it.
		if(effectList != null) {
			for (int i = 0; i < effectList.size(); i++) {
				effectList.get(i).release();
				effectList.get(i).dispose();
			}
			effectList.clear();
		}

		// Each buildable atlas drops its sources, unloads its texture and is nulled, so the next
		// load creates a fresh one.
		mainMenuTextureAtlas.clearTextureAtlasSources();
		mainMenuTextureAtlas.unload();
		mainMenuTextureAtlas = null;

		africaCoverTextureAtlas.clearTextureAtlasSources();
		africaCoverTextureAtlas.unload();
		africaCoverTextureAtlas = null;

		otherTextureAtlas.clearTextureAtlasSources();
		otherTextureAtlas.unload();
		otherTextureAtlas = null;

		combatTextureAtlas.clearTextureAtlasSources();
		combatTextureAtlas.unload();
		combatTextureAtlas = null;

		techTreeTextureAtlas.clearTextureAtlasSources();
		techTreeTextureAtlas.unload();
		techTreeTextureAtlas = null;

		settingTextureAtlas.clearTextureAtlasSources();
		settingTextureAtlas.unload();
		settingTextureAtlas = null;
		
		superWeaponTextureAtlas.clearTextureAtlasSources();
		superWeaponTextureAtlas.unload();
		superWeaponTextureAtlas = null;
		superWeaponBoardTextureRegion = null;

		// 主界面
		mainMenuBackgroundTextureRegion = null;
		rankingWelcomeBoardTextureRegion = null;
		rankingBoardTextureRegion = null;
		honourRankTextureRegion = null;
		rankingIconTextureRegion = null;

		africaCoverTextureRegion = null;
		europeanCoverTextureRegion = null;
		wordAsianBattleFieldTextureRegion = null;
		wordEuropeanBattleFieldTextureRegion = null;

		buttonScienceTextureRegion = null;
		buttonSuperWeaponTextureRegion = null;
		buttonSettingTextureRegion = null;
		buttonHelpTextureRegion = null;
		buttonLeftTextureRegion = null;
		buttonRightTextureRegion = null;

		// 交互
		combatEuropeMapTextureRegion = null;
		combatAffricaMapTextureRegion = null;
		combatSelectTextureRegion = null;
		combatFlagTextureRegion = null;

		if (numberListOfLevelUpNeed != null) {
			for (Sprite number : numberListOfLevelUpNeed) {
				number.dispose();
			}
			numberListOfLevelUpNeed = null;
		}

		if (numberListOfHaveTechPoints != null) {
			for (Sprite number : numberListOfHaveTechPoints) {
				number.dispose();
			}
			numberListOfHaveTechPoints = null;
		}

		// 科技树面板升级按钮
		buttonTechNodeUpgrade.dispose();
		buttonTechNodeUpgrade = null;
		techUpgradeButtonAvailableTextureRegion = null;
		techUpgradeButtonPressTextureRegion = null;
		techUpgradeButtonUnavailableTextureRegion = null;

		// 按键面板返回按钮
		buttonBack.dispose();
		buttonBack = null;
		mainMenuBackButtonTextureRegion = null;
		mainMenuBackButtonPressTextureRegion = null;

		techHavePointsNumberTextureRegion = null;
		techLevelUpNeedPointsTextureRegion = null;
		techLevelUpNeedPointsNumberTextureRegion = null;
		techLevelUpNeedRankingTextureRegion = null;
		techLevelUpNeedRankingNameTextureRegion = null;
		 
		techTreeBoardTextureRegion = null;
		techBoardTextureRegion = null;
		techSelectedTextureRegion = null;
		techIntroTextureRegion = null;
		techVirtualButtonTextureRegion = null;
		techTextListTextureRegion = null;
		techLineListTextureRegion = null;
		rightIntroBoardTextureRegion = null;

		honorRank = null;

		// 个人排名面板
		rankingWelcomeBoard = null;
		rankingBoard = null;

		rightIntroBoard = null;

		combatEuropeMap = null;
		combatAffricaMap = null;
		combatSelect = null;

		techTreeBoard = null;
		techTreeSelected = null;
		techIntroBoard = null;

		currentSmallScene = null;

		// 能否锁定屏幕
		touchLock = false;

		touchLockRectangle.dispose();
		touchLockRectangle = null;

		// 主界面
		buttonScience.dispose();
		buttonScience = null;
		buttonSuperWeapon.dispose();
		buttonSuperWeapon = null;
		buttonSetting.dispose();
		buttonSetting = null;
		buttonHelp.dispose();
		buttonHelp = null;
		buttonLeft.dispose();
		buttonLeft = null;
		buttonRight.dispose();
		buttonRight = null;

		welcomeText.dispose();
		welcomeText = null;
		rankText.dispose();
		rankText = null;
		honorText.dispose();
		honorText = null;
		selectBattleFieldText.dispose();
		selectBattleFieldText = null;
		selectCombatText.dispose();
		selectCombatText = null;
		superWeaponText.dispose();
		superWeaponText = null;
		techTreeText.dispose();
		techTreeText = null;
		titleText = null;

		techNodeDescFont.unload();
		combatTitleFont.unload();
		combatDescFont.unload();
		welcomeFont.unload();
		selectFont.unload();
		honorFont.unload();
		weaponFont.unload();
		helpAndAboutFont.unload();
		presentFont.unload();
		
		isScrolling = false;
		isFlipping = false;
		isToggling = false;
		isBattleFieldScrolling = false;
		{
			// Each stage flag is hidden before being disposed.
			for(int i = 0; i < combatFlag.length; i++) {
				combatFlag[i].setShow(false);
				combatFlag[i].dispose();
				combatFlag[i] = null;
			}
			combatFlag = null;
		}

		// Back to the cover-strip state, matching the strip being the first page after the next
		// load.
		sceneState = 0;

		// Resets the arrow nudge modifiers before dropping the references.
		pmLeftButton.reset();
		pmLeftButton = null;
		pmRightButton.reset();
		pmRightButton = null;

		if(helpAndAboutAnimation != null) {
			helpAndAboutAnimation.release();
			helpAndAboutAnimation = null;
		}

		if(techNodeDescAnimation != null) {
			techNodeDescAnimation.release();
			techNodeDescAnimation = null;
		}

		if(techNodeNextLevelDescAnimation != null) {
			techNodeNextLevelDescAnimation.release();
			techNodeNextLevelDescAnimation = null;
		}

		if(combatTitleAnimation != null) {
			combatTitleAnimation.release();
			combatTitleAnimation = null;
		}

		if(combatDescAnimation != null) {
			combatDescAnimation.release();
			combatDescAnimation = null;
		}
		
		settingSoundOnTextureRegion = null;
		settingSoundOffTextureRegion = null;
		settingTitleSoundTextureRegion = null;
		settingTitleMusicTextureRegion = null;
		settingButtonSoundRectTextureRegion = null;
		settingButtonSoundRectBgTextureRegion = null;
		settingButtonSoundControlTextureRegion = null;
		settingButtonVirtualCloseTextureRegion = null;
		
		if(buttonSound != null) {
			buttonSound.dispose();
			buttonSound = null;
		}
		if(buttonMusic != null) {
			buttonMusic.dispose();
			buttonMusic = null;
		}
	}

	@Override
	public void onLoadResource(Engine engine)
	{
		JTLog.e("MainMenuScene", "onLoadResource");
		// Touch areas are bound on ACTION_DOWN, so the moves and the release of a press go to the
		// area where it started.
		setTouchAreaBindingOnActionDownEnabled(true);

		// The decoder is initialised before the three flag animations are decoded; these three
		// decodes run on every call, even when resources are already loaded.
		AnimationDecoder.instance().init(AppContext.getGameActivityInstace(), engine);
		AppContext.getGameActivityInstace().setLoadingPercent(0.1f);

		AnimationDecoder.instance().decodeFromAssets("main_menu_pic/flag_green", 259, 33);
		AnimationDecoder.instance().decodeFromAssets("main_menu_pic/flag_white", 259, 33);
		AnimationDecoder.instance().decodeFromAssets("main_menu_pic/flag_fire", 130, 130);
		// Everything below runs once per load cycle, until onDestroy sets isNeedLoadRes again.
		if (isNeedLoadRes)
		{
			this.engine = engine;

			// setAssetBasePath is a global setting of the region factory, so every createFromAsset
			// reads from whichever path was set last; the loaders below switch it before each
			// group of assets.
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("main_menu_pic/");
			// 900x1200 atlas for the frame, the top boards, the back button, the side buttons and
			// the 13 rank badges; the Black Pawn builder packs it with 1 px border, spacing and
			// padding.
			mainMenuTextureAtlas = new BuildableBitmapTextureAtlas(engine.getTextureManager(), 900, 1200, TextureOptions.BILINEAR);

			mainMenuBackgroundTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainMenuTextureAtlas,
					AppContext.getGameActivityInstace(), "main_border.png");

			rankingBoardTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainMenuTextureAtlas,
					AppContext.getGameActivityInstace(), "main_bg_top_side.png");
			// Both top boards use the same image.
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
			// Rank badges rank_level_0 to rank_level_12, one per rank index.
			rankTextureRegions = new TextureRegion[13];
			for (int i = 0; i < rankTextureRegions.length; i++)
			{
				rankTextureRegions[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
						mainMenuTextureAtlas, AppContext.getGameActivityInstace(), "rank_level_" + i + ".png");
			}

			// A build failure is only logged, and loading continues with these regions unbuilt.
			try
			{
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
			// Cover atlas: the three covers, their name words, the "expect" word, the combat lock
			// and flag, and the two notification badges.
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
			// Three welcome texts, one per rank band used by refreshRank.
			welcomTextTextureRegions = new TextureRegion[3];
			for (int i = 0; i < welcomTextTextureRegions.length; i++)
			{
				welcomTextTextureRegions[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(otherTextureAtlas,
						AppContext.getGameActivityInstace(), "welcome_rank_" + i + ".png");
			}
			// Thirteen rank name texts, one per rank index.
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

			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("main_menu_pic/");

			// Invisible full-screen rectangle at z 998, just under the background; its handler
			// returns the lock state, so while touchLock is set it reports touches as handled. It
			// is also passed to the page transitions.
			touchLockRectangle = new Rectangle(0, 0, camera.getWidth(), camera.getHeight(), engine.getVertexBufferObjectManager()) { 
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

					return isLockTouch(this);
				}
			};
			touchLockRectangle.setColor(org.andengine.util.color.Color.BLACK);
			touchLockRectangle.setAlpha(0);
			registerTouchArea(touchLockRectangle);
			touchLockRectangle.setZIndex(998);
			backgroundHUD.attachChild(touchLockRectangle);

			// The lock icon is centred on a cover at ((coverW - lockW) / 2, (coverH - lockH) / 2);
			// z MAX_VALUE keeps it above the flags.
			combatLock = new Sprite(africaCoverTextureRegion.getWidth() / 2.0f - combatLockTextureRegion.getWidth() / 2.0f, 
					africaCoverTextureRegion.getHeight() / 2.0f - combatLockTextureRegion.getHeight() / 2.0f, combatLockTextureRegion, engine.getVertexBufferObjectManager());
			combatLock.setZIndex(Integer.MAX_VALUE);

			// A second lock for the pacific cover, placed the same way, one z step lower.
			combatLockForExpect = new Sprite(africaCoverTextureRegion.getWidth() / 2.0f - combatLockTextureRegion.getWidth() / 2.0f, 
					africaCoverTextureRegion.getHeight() / 2.0f - combatLockTextureRegion.getHeight() / 2.0f, combatLockTextureRegion, engine.getVertexBufferObjectManager());
			combatLockForExpect.setZIndex(2147483646);

			final float LEFT_INTRO_BOARD_OFFSET_X = 498; 
			final float LEFT_INTRO_BOARD_OFFSET_Y = 41;

			rightIntroBoard = new Sprite(LEFT_INTRO_BOARD_OFFSET_X, LEFT_INTRO_BOARD_OFFSET_Y, rightIntroBoardTextureRegion, engine.getVertexBufferObjectManager());

			// All covers are assumed as wide as the africa cover; the strip positions and snapping
			// use this one value.
			coverWidth = africaCoverTextureRegion.getWidth();

			// Covers sit side by side: european at x 0 (index 0), africa at one width (index 1),
			// pacific at two widths (index 2).
			Sprite europeanCover = new Sprite(0, 0, europeanCoverTextureRegion, engine.getVertexBufferObjectManager());
			Sprite africaCover = new Sprite(africaCoverTextureRegion.getWidth(), 0, africaCoverTextureRegion, engine.getVertexBufferObjectManager());
			Sprite pacificCover = new Sprite(africaCoverTextureRegion.getWidth() * 2, 0, pacificCoverTextureRegion, engine.getVertexBufferObjectManager());

			// The tap hint is horizontally centred on the european cover at y 290.
			Sprite clickPictureToGoToCombat = new Sprite((europeanCover.getWidth() - clickPictureToGoToCombatTextureRegion.getWidth()) / 2.0f, 290, clickPictureToGoToCombatTextureRegion, engine.getVertexBufferObjectManager());
			boolean isShowClickTips = true;
			if (TeachModeMgr.instance().isPointReached(0))
			{
				// 已到达引导点时不再显示点击提示
				isShowClickTips = false;
			}

			clickPictureToGoToCombat.setVisible(isShowClickTips);
			europeanCover.attachChild( clickPictureToGoToCombat);

			// Each cover's name word is centred on its cover.
			Sprite wordAsianBattleField = new Sprite( (africaCoverTextureRegion.getWidth() - wordAsianBattleFieldTextureRegion.getWidth()) / 2.0f, ( africaCoverTextureRegion.getHeight() - wordAsianBattleFieldTextureRegion.getHeight()) / 2.0f, wordAsianBattleFieldTextureRegion, engine.getVertexBufferObjectManager());
			africaCover.attachChild(wordAsianBattleField);
			Sprite wordEuropeanBattleField = new Sprite((europeanCoverTextureRegion.getWidth() - wordEuropeanBattleFieldTextureRegion.getWidth()) / 2.0f,  
					(europeanCoverTextureRegion.getHeight() - wordEuropeanBattleFieldTextureRegion.getHeight()) / 2.0f, wordEuropeanBattleFieldTextureRegion, engine.getVertexBufferObjectManager());
			europeanCover.attachChild(wordEuropeanBattleField);
			final Sprite wordPacificBattleField = new Sprite((pacificCoverTextureRegion.getWidth() - wordPacificBattleFieldTextureRegion.getWidth()) / 2.0f, 
					(pacificCoverTextureRegion.getHeight() - wordPacificBattleFieldTextureRegion.getHeight()) / 2.0f, wordPacificBattleFieldTextureRegion, engine.getVertexBufferObjectManager());

			wordExpect = new Sprite[3];
			for (int i = 0; i < 3; i++) {
				// The "expect" word is horizontally centred and sits 70 px below the vertical
				// centre used for the pacific title.
				wordExpect[i] = new Sprite((pacificCoverTextureRegion.getWidth() - wordExpectTextureRegion.getWidth()) / 2.0f, 
						(pacificCoverTextureRegion.getHeight() - wordPacificBattleFieldTextureRegion.getHeight()) / 2.0f + 70, wordExpectTextureRegion, engine.getVertexBufferObjectManager());
				wordExpect[i].setVisible(false);
				wordExpect[i].setZIndex(Integer.MAX_VALUE);
			}
			pacificCover.attachChild(wordPacificBattleField);
			pacificCover.attachChild(wordExpect[0]);

			// The flag row starts 45 px below the bottom of the european title, and STAGE_POS_X
			// centres a 336 px row on the cover.
			final float STAGE_POS_Y = wordEuropeanBattleField.getY() + wordEuropeanBattleField.getHeight() + 25 + 20;
			final float STAGE_POS_X = (coverWidth - 288 - 48) / 2;

			AnimationDecoder.instance().getAnimations("main_menu_pic/flag_white");
			ClipSprite effectSprite;
			// Stages 0..8 go on the european cover, 38 px apart, each animated with the flag that
			// matches its stage state.
			for (int i = 0; i < 9; i++)
			{
				Animations animations2 = AnimationDecoder.instance().getAnimations(getFlagAnimationName(i));

				effectSprite = new ClipSprite(STAGE_POS_X + i * 38, STAGE_POS_Y, 0, 0, animations2, engine.getVertexBufferObjectManager()); 
				effectSprite.setCurrentAnimationFPS(10);
				effectList.add(effectSprite);
				effectSprite.startAnimation();
				europeanCover.attachChild(effectSprite);
			}

			// Stages 9..17 go on the africa cover with the same layout.
			for (int i = 0; i < 9; i++)
			{
				Animations animations2 = AnimationDecoder.instance().getAnimations(getFlagAnimationName(i + 9));


				effectSprite = new ClipSprite(STAGE_POS_X + i * 38, STAGE_POS_Y, 0, 0, animations2, engine.getVertexBufferObjectManager()); 
				effectSprite.startAnimation();
				effectSprite.setCurrentAnimationFPS(10);
				effectList.add(effectSprite);
				africaCover.attachChild(effectSprite);
			}


			// Strip container centred horizontally for a single cover, 43 px down, as wide as all
			// three covers together.
			battleFieldSmallScene = new SmallScene((camera.getWidth() - africaCoverTextureRegion.getWidth()) / 2.0f, 43, africaCoverTextureRegion.getWidth() + europeanCoverTextureRegion.getWidth() + pacificCoverTextureRegion.getWidth() , 
					africaCoverTextureRegion.getHeight(), engine.getVertexBufferObjectManager()) {
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					boolean result = false;



					// When touch is locked or the strip is hidden, the touch is not handled here.
					if (isLockTouch(this)) {
						return result;
					}

					// Touches during a slide are swallowed.
					if (isToggling) {
						result = true;
					} else {
						// A release that did not scroll counts as a tap: a locked cover only ends
						// the drag, an unlocked one opens the combat map for the cover in view.
						if (pSceneTouchEvent.isActionUp()) {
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
							// Down and move mark a drag; the scene listener snaps the strip when
							// the finger lifts.
							isBattleFieldScrolling = true;
						}
					}

					return result;
				}
			};
			// The strip is the page shown after loading, and its initial x becomes the cover-0
			// snap point.
			currentSmallScene = battleFieldSmallScene;
			coverStartX = battleFieldSmallScene.getX();
			// With start 150 and width 500, coverEndX is 150 - 1000 = -850, where cover 2 sits
			// centred.
			coverEndX = coverStartX - coverWidth * 2;

			battleFieldSmallScene.attachChild(africaCover);

			battleFieldSmallScene.attachChild(europeanCover);
			battleFieldSmallScene.attachChild(pacificCover);
			backgroundHUD.attachChild(battleFieldSmallScene);

			// init texts
			welcomeFont = FontFactory.create(engine.getFontManager(), engine.getTextureManager(), 128, 128, TextureOptions.BILINEAR,
					Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 18, 0xffeedfc0);
			// Each font is created with a pixel size and an ARGB colour and loaded before any Text
			// uses it.
			welcomeFont.load();

			selectFont = FontFactory.create(engine.getFontManager(), engine.getTextureManager(), 128, 128, TextureOptions.BILINEAR,
					Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 24, 0xffddd189);
			selectFont.load();

			techNodeDescFont = FontFactory.create(engine.getFontManager(), engine.getTextureManager(), 256, 256, TextureOptions.BILINEAR,
					Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 15, 0xff120e03);
			techNodeDescFont.load();

			honorFont = FontFactory.create(engine.getFontManager(), engine.getTextureManager(), 128, 128, TextureOptions.BILINEAR,
					Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 18, org.andengine.util.color.Color.WHITE.getABGRPackedInt());
			honorFont.load();

			// The loading progress is advanced between the page builders.
			AppContext.getGameActivityInstace().setLoadingPercent(0.25f);
			// loadCombatSmallSceneRes sets no asset path, so it reads from main_menu_pic/, the
			// path set just before; the later loaders switch paths themselves.
			loadCombatSmallSceneRes(engine);
			AppContext.getGameActivityInstace().setLoadingPercent(0.5f);
			loadSuperWeaponSmallSceneRes(engine);
			loadTechTreeSmallSceneRes(engine);

			loadSettingSmallScene(engine);
			loadHelpAndAboutSmallScene(engine);

			AppContext.getGameActivityInstace().setLoadingPercent(0.9f);
			// The background has to exist before the boards, the title and the buttons are
			// attached to it.
			setBackground(mainMenuBackgroundTextureRegion, engine);
			rankingBoard = new Sprite(548, 3, rankingBoardTextureRegion, engine.getVertexBufferObjectManager());
			rankingWelcomeBoard = new Sprite(3, 3, rankingWelcomeBoardTextureRegion, engine.getVertexBufferObjectManager());
			backgroundSprite.attachChild(rankingBoard);
			backgroundSprite.attachChild(rankingWelcomeBoard);

			// Batch for up to 54 block draws, placed at 122,26 on the ranking board; refreshHonor
			// refills it.
			honorSpriteBatch = new SpriteBatch(otherTextureAtlas, 54, engine.getVertexBufferObjectManager());
			honorRect = new Sprite(0, 0, honorRectTextureRegion, engine.getVertexBufferObjectManager());
			honorSpriteBatch.setX(122);
			honorSpriteBatch.setY(26);
			rankingBoard.attachChild(honorSpriteBatch);	

			honorRank = new Sprite(17, 26, honourRankTextureRegion, engine.getVertexBufferObjectManager());
			rankingBoard.attachChild(honorRank);	

			// Placeholder with room for 20 characters; refreshHonor sets and centres the real
			// value.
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
			// All page titles share one spot; loadSmallSceneResourse swaps which of them is
			// attached to the background.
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
			// The four main buttons refuse hits while a drag is in progress, so ending a scroll
			// over one of them does not open its page.
			buttonScience = new ButtonSprite(BUTTON_SCIENCE_OFFSET_X, BUTTON_SCIENCE_OFFSET_Y, 
					buttonScienceTextureRegion, engine.getVertexBufferObjectManager()){
				@Override
				public boolean contains(float pX, float pY) {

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



			// Computed before the badge exists, so the value is only cached here and applied when
			// the badge is created below.
			notifyTechCanUpgrade(canTechTreeUpgrade());

			// The badges sit at the top-right corner of their buttons and start with the cached
			// flags.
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




			// Left-edge button, vertically centred on y 240, shown only when the activity's
			// recommend flag is set.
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

			// Right-edge button whose right side ends at x 799, vertically centred on y 240.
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


			// Left arrow: any touch event that passes the guards steps one cover left; toggleCover
			// clamps the index at 0, and isToggling blocks repeats until the 0.2 s slide ends.
			buttonLeft = new ButtonSprite(63, 204, 
					buttonLeftTextureRegion, engine.getVertexBufferObjectManager()) {

				@Override 
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					boolean result = false;

					if (!isToggling && !isScrolling && !isBattleFieldScrolling && !isFlipping
							&& isVisible() && !isLockTouch(this))
					{
						toggleCover(--currentBattleFieldIndex);
						result = true;
					}

					return result;
				}
			};
			// Starts the looping 12 px nudge of the arrow.
			dealLeftButton(buttonLeft);
			registerTouchArea(buttonLeft);

			// Right arrow, the mirror of the left one, stepping towards cover 2.
			buttonRight = new ButtonSprite(677, 204, 
					buttonRightTextureRegion, engine.getVertexBufferObjectManager()) {


				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					boolean result = false;

					if (!isToggling && !isScrolling && !isBattleFieldScrolling && !isFlipping
							&& isVisible() && !isLockTouch(this))
					{
						toggleCover(++currentBattleFieldIndex);
						result = true;
					}

					return result;
				}
			};
			dealRightButton(buttonRight);
			registerTouchArea(buttonRight);
			// The strip's touch area is registered after both arrows.
			registerTouchArea(battleFieldSmallScene);
			backgroundSprite.attachChild(buttonLeft);
			backgroundSprite.attachChild(buttonRight);
			AppContext.getGameActivityInstace().setLoadingPercent(1f);

			// Scene-level listener: swipes go to the gesture path; otherwise lifting a finger
			// while dragging the strip snaps it to the nearest cover.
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
			// Applies the z order (background 999, lock rectangle 998, reset cover MAX) before the
			// HUD is shown.
			backgroundHUD.sortChildren();
			// Marks loading as done, resumes updates and shows the HUD.
			isNeedLoadRes = false;
			setIgnoreUpdate(false);
			camera.setHUD(backgroundHUD);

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

			battleFieldLocks = new boolean[5];
			// Current fire stage index: below 9 only cover 0 is open, otherwise covers 0 and 1
			// are; slots 2..4 stay locked in both cases.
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

			// The lock icon is shown on the africa cover while slot 1 is locked.
			if(battleFieldLocks[1])
			{
				africaCover.attachChild(combatLock);
			}
			//战役3
			if(battleFieldLocks[2] && currentStageIndex < 17)
			{
				// Slot 2 is locked in both branches above, so the stage index alone decides: below
				// 17 the pacific cover shows a lock, from 17 on it shows the "expect" word.
				pacificCover.attachChild(combatLockForExpect);
				wordExpect[0].setVisible(false);
			}
			else
			{
				wordExpect[0].setVisible(true);
			}

			// A pending jump (from changeToTechTreeImmediately, changeToCombatSelectionImmediately
			// or the story path of changeToCombatScene) replaces the cover-strip tutorial check
			// and is used only once.
			if (runAfterLoadingFinish != null)
			{
				runAfterLoadingFinish.run();
				runAfterLoadingFinish = null;
			}
			else
			{
				checkTeachMode();
			}
			// Frame update handler for the flag animations, registered once per load.
			registerUpdateHandlers();

			// The menu music is played in a loop.
			SoundPlayingMgr.instance().playMusic("music_ui.mp3", true);

			backgroundHUD.setTouchAreaBindingOnActionDownEnabled(true);
		}

	}

    private void gotoMoreGame() {
    }

    /**
     * Rebuilds the welcome and rank name sprites on the update thread. Rank bands: 0..4 give
     * welcome 0, 5..8 give 1, 9 and above give 2; rank 6 shows welcome 1 and rank text 6. The rank
     * index must be 0..12 to match the 13 regions.
     */
    public void refreshRank() {
        engine.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                int rankIndex = HonorMgr.instance().getCurrentRank();
                int welcomIndex;

                if (rankIndex < 5) {
                    welcomIndex = 0;
                } else if (rankIndex < 9) {
                    welcomIndex = 1;
                } else {
                    welcomIndex = 2;
                }

                // welcom
                if (welcomeText != null) {
                    // The old sprites are detached and disposed before new ones take their place.
                    welcomeText.detachSelf();
                    welcomeText.dispose();
                }
                welcomeText = new Sprite(122, 30, welcomTextTextureRegions[welcomIndex], engine
                        .getVertexBufferObjectManager());
                rankingWelcomeBoard.attachChild(welcomeText);

                // rank
                if (rankText != null) {
                    rankText.detachSelf();
                    rankText.dispose();
                }
                rankText = new Sprite(191, 30, rankTextTextureRegions[rankIndex], engine.getVertexBufferObjectManager());
                rankingWelcomeBoard.attachChild(rankText);
            }
        });

    }

    /**
     * 通知是否升级了新的科技
     * 
     * @param canUpgrade
     */
    public void notifyTechCanUpgrade(boolean canUpgrade) {
        // Caches the flag so the badge created later in onLoadResource starts with it, and applies
        // it at once if the badge already exists.
        this.techCanUpgradeCache = canUpgrade;
        if (techCanUpgrade != null) {
            techCanUpgrade.setVisible(canUpgrade);
        }
    }

    /**
     * 返还旗帜动画名字
     * 
     * @param i
     * @return 旗帜动画名字
     */
    private String getFlagAnimationName(int i) {
        // Stage state 0 picks the white flag, 1 the green flag and any other value the fire flag;
        // these names match the animations decoded at the start of onLoadResource.
        String animationName;
        if (StageMgr.instance().getStage(i).getState() == 0) {
            animationName = "main_menu_pic/flag_white";
        } else if (StageMgr.instance().getStage(i).getState() == 1) {
            animationName = "main_menu_pic/flag_green";
        } else {
            animationName = "main_menu_pic/flag_fire";
        }
        return animationName;
    }

    /**
     * 新物资派发提醒
     * 
     * @param canTake
     */
    public void notifyPresentCanTake(boolean canTake) {
        // Caches the flag for the badge built later, as notifyTechCanUpgrade does, and applies it
        // at once if the badge already exists.
        this.presentCanTakeCache = canTake;
        if (this.presentCanTake != null) {
            presentCanTake.setVisible(canTake);
        }
    }

    private void registerUpdateHandlers() {
        // Each frame runs the time-limited logic tick and then advances, by the elapsed frame
        // time, every flag animation whose isGotoNextFrame value is nonzero.
        this.registerUpdateHandler(new RunnableHandler() {
            @Override
            public synchronized void onUpdate(float pSecondsElapsed) {
                TimeLimitedLogic.instance().timeLimitedLogic();
                if (effectList != null) {
                    for (int i = 0; i < effectList.size(); i++) {
                        ClipSprite asp = effectList.get(i);
                        if (asp.isGotoNextFrame() / 1000000000f != 0) {
                            asp.paintCartoon(pSecondsElapsed);
                        }
                    }
                    if (count != effectList.size()) {
                        count = effectList.size();
                        Log.e("MainMenuScene", "flag_count   " + count);
                    }
                }
            }
        });
    }

    /**
     * Snaps the strip to the nearest cover after a drag. At or right of coverStartX gives 0, at or
     * left of coverEndX gives 2; in between, the fractional cover count is rounded half up. With
     * width 500, 800 px past start gives 1.6, so cover 2; 700 px gives 1.4, so cover 1.
     */
    private void toggleCover() {
        isBattleFieldScrolling = false;
        isToggling = true;
        // 判断将会进入的position
        if (battleFieldSmallScene.getX() >= coverStartX) {
            toggleCover(0);
        } else if (battleFieldSmallScene.getX() <= coverEndX) {
            toggleCover(2);
        } else {
            float cha = (coverStartX - battleFieldSmallScene.getX()) / coverWidth;
            if (cha >= (int) cha + 0.5f) {
                toggleCover((int) cha + 1);
            } else {
                toggleCover((int) cha);
            }
        }
    }

    /**
     * Shows both arrows, clamps the position into 0..2 and hides the arrow at an end, then slides
     * the strip over 0.2 s with quad ease-out to coverStartX - index * coverWidth; index 1 with
     * start 150 and width 500 targets x -350.
     */
    private void toggleCover(int position) {
        isBattleFieldScrolling = false;
        isToggling = true;
        buttonLeft.setVisible(true);
        buttonRight.setVisible(true);

        currentBattleFieldIndex = position;
        if (currentBattleFieldIndex >= 2) {
            buttonRight.setVisible(false);
            currentBattleFieldIndex = 2;
        }
        if (currentBattleFieldIndex <= 0) {
            buttonLeft.setVisible(false);
            currentBattleFieldIndex = 0;
        }

        MoveXModifier moveX = new MoveXModifier(0.2f, battleFieldSmallScene.getX(),
                coverStartX - currentBattleFieldIndex * coverWidth,
                new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        // The slide is over, so the arrows and strip taps work again.
                        isToggling = false;
                    }

                    @Override
                    public void onManagedUpdate(IModifier<IEntity> pModifier, IEntity pItem) {
                    }
                }, EaseQuadOut.getInstance());
        moveX.setAutoUnregisterWhenFinished(true);
        battleFieldSmallScene.registerEntityModifier(moveX);
    }

    /**
     * Marks the present state as dirty and refreshes it at once when the scene is loaded;
     * otherwise loadSuperWeaponSmallSceneRes reads the flag once the page exists.
     */
    public void notifyPresentChanging() {
        isNeedChangePresentState = true;
        if (currentSmallScene != null) {
            setPresentAvailable();
        }
    }

    /**
     * The present can be taken only when the play timer text is exactly 00:00; then the take label
     * shows and both present buttons are enabled. Otherwise the timer text replaces the label and
     * both buttons are disabled. Any exception, such as the controls not yet existing, is
     * swallowed.
     */
    private synchronized void setPresentAvailable() {
        isNeedChangePresentState = false;
        try {
            String playTime = CommonTimer.instance().getPlayTime();
            boolean isAvailable = false;

            if (playTime.equals("00:00")) {
                isAvailable = true;
            }
            if (isAvailable) {
                lingquText.setVisible(true);
                presentIconButton.setEnabled(true);
                presentButton.setEnabled(true);
                superWeaponTimer.setVisible(false);
            } else {
                lingquText.setVisible(false);
                presentIconButton.setEnabled(false);
                presentButton.setEnabled(false);
                superWeaponTimer.setVisible(true);
                superWeaponTimer.setText(playTime);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 进入应用推荐页面
     */
    private void goToTxBossRecommendView() {
        // Opens the recommendation activity on top of the game activity.
        GameActivity gameActivity = AppContext.getGameActivityInstace();
        Intent intent = new Intent(gameActivity, TxBossRecommendActivity.class);
        gameActivity.startActivity(intent);
    }

    /**
     * Builds the super weapon page: its atlas, a board with the present button, one-tap purchase,
     * per-weapon increase and decrease buttons and descriptions. It then hands the board to
     * SuperWeaponPurchaseMgr and attaches the page hidden. The asset base path is left at
     * main_menu_pic/.
     */
    private void loadSuperWeaponSmallSceneRes(Engine engine) {
        superWeaponSmallScene = new SuperWeaponSmallScene(0, 0, camera.getWidth(), camera.getHeight(), engine
                .getVertexBufferObjectManager());
        {
            superWeaponTextureAtlas = new BuildableBitmapTextureAtlas(engine.getTextureManager(), 750, 750,
                    TextureOptions.BILINEAR);
            BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("item/");
            // The common button backgrounds come from item/ and are also used by the tech tree
            // reset board.
            commonButtonBgNormalTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                    superWeaponTextureAtlas, AppContext.getGameActivityInstace(), "common_button_normal.png");
            commonButtonBgPressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                    superWeaponTextureAtlas, AppContext.getGameActivityInstace(), "common_button_press.png");
            commonButtonBgDisableTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                    superWeaponTextureAtlas, AppContext.getGameActivityInstace(), "common_button_disable.png");

            BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("main_menu_pic/");
            superWeaponBoardTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(superWeaponTextureAtlas,
                    AppContext.getGameActivityInstace(), "super_weapon_board.png");

            TextureRegion buttonIncreaseTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                    superWeaponTextureAtlas, AppContext.getGameActivityInstace(), "increase_button.png");

            TextureRegion buttonDecreaseTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                    superWeaponTextureAtlas, AppContext.getGameActivityInstace(), "decrease_button.png");

            TextureRegion buttonIncreasePressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                    superWeaponTextureAtlas, AppContext.getGameActivityInstace(), "increase_button_press.png");

            TextureRegion buttonDecreasePressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                    superWeaponTextureAtlas, AppContext.getGameActivityInstace(), "decrease_button_press.png");

            // Loaded into the atlas without keeping a reference.
            BitmapTextureAtlasTextureRegionFactory.createFromAsset(superWeaponTextureAtlas,
                    AppContext.getGameActivityInstace(), "yijian_virtual_button.png");

            TextureRegion yijianTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                    superWeaponTextureAtlas, AppContext.getGameActivityInstace(), "yijianzhifu.png");

            TextureRegion yijianPressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                    superWeaponTextureAtlas, AppContext.getGameActivityInstace(), "yijianzhifu_press.png");

            TextureRegion singlePurchaseButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                    superWeaponTextureAtlas, AppContext.getGameActivityInstace(), "take_present_button_disable.png");

            TextureRegion lingquTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                    superWeaponTextureAtlas, AppContext.getGameActivityInstace(), "lingqu_text.png");

            presentAvailableTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                    superWeaponTextureAtlas, AppContext.getGameActivityInstace(), "button_present_available.png");
            presentUnavailableTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                    superWeaponTextureAtlas, AppContext.getGameActivityInstace(), "button_present_unavailable.png");
            try {
                this.superWeaponTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(1, 1, 1));
                this.superWeaponTextureAtlas.load();
            } catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
                JTLog.e("MainMenuScene", "Fatal error : " + e.getLocalizedMessage());
            }

            superWeaponBoard = new Sprite(35, 42, superWeaponBoardTextureRegion, engine.getVertexBufferObjectManager());
            superWeaponSmallScene.attachChild(superWeaponBoard);


            {
                // Present button: resets the play timer, re-evaluates availability, then grants a
                // random present.
                presentButton = new ButtonSprite(381, 305, commonButtonBgNormalTextureRegion,
                        commonButtonBgPressTextureRegion, commonButtonBgDisableTextureRegion, engine
                        .getVertexBufferObjectManager());
                presentButton.setOnClickListener(new ButtonSprite.OnClickListener() {
                    public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        CommonTimer.instance().reset();
                        setPresentAvailable();
                        takeRandomPresent();
                    }
                });
                superWeaponBoard.attachChild(presentButton);
                registerTouchArea(presentButton);
            }
            {
                // Take label inside the present button, hidden until setPresentAvailable finds the
                // timer at 00:00.
                lingquText = new Sprite(30, 12, lingquTextureRegion, engine.getVertexBufferObjectManager());
                lingquText.setVisible(false);
                presentButton.attachChild(lingquText);
            }
            {
                // Present icon whose disabled look is the unavailable image; setPresentAvailable
                // enables or disables it.
                presentIconButton = new ButtonSprite(405, 255, presentAvailableTextureRegion, presentAvailableTextureRegion,
                        presentUnavailableTextureRegion, engine.getVertexBufferObjectManager());
                superWeaponBoard.attachChild(presentIconButton);
            }
            {
                ButtonSprite yijianPurchase = new ButtonSprite(597, 301, yijianTextureRegion,
                        yijianPressTextureRegion, engine.getVertexBufferObjectManager());
                yijianPurchase.setOnClickListener(new ButtonSprite.OnClickListener() {
                    public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        SuperWeaponPurchaseMgr.instance().startPurchasing(1);
                    }
                });
                superWeaponBoard.attachChild(yijianPurchase);
                registerTouchArea(yijianPurchase);
            }
            weaponFont = FontFactory.create(engine.getFontManager(), engine.getTextureManager(), 256, 128,
                    TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 14, Color.WHITE);
            weaponFont.load();

            presentFont = FontFactory.create(engine.getFontManager(), engine.getTextureManager(), 128, 64,
                    TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 20, Color.WHITE);
            presentFont.load();
            {
                // Timer text inside the present button, hidden while the present is available.
                superWeaponTimer = new Text(26, 11, presentFont, "00:00", engine.getVertexBufferObjectManager());
                presentButton.attachChild(superWeaponTimer);
            }

            {
                // One digit list per weapon counter, filled by selectionRefresh.
                numberListOfSuperWeapons = new ArrayList<List<Sprite>>();
                for (int i = 0; i < 5; i++) {
                    numberListOfSuperWeapons.add(new ArrayList<Sprite>());
                }
            }
            {
                String str1 = "投掷燃烧弹，10秒内全部敌人受到每秒总血量10%的火焰伤害";
                boolean isImm = true;
                new TextAnimation(engine, superWeaponBoard, 116, 62, weaponFont, 50, str1, 128, 0, 4, 85, 30, 1)
                        .show(isImm);

                String str2 = "投掷照明弹，进行照明和侦测全部隐形敌人，持续30秒";
                new TextAnimation(engine, superWeaponBoard, 116, 164, weaponFont, 50, str2, 128, 0, 4, 85, 30, 1)
                        .show(isImm);

                String str3 = "使全地图敌人自乱阵脚，指挥系统瘫痪20秒";
                new TextAnimation(engine, superWeaponBoard, 116, 266, weaponFont, 50, str3, 128, 0, 4, 85, 30, 1)
                        .show(isImm);

                String str4 = "呼叫航空大队，使全部敌人受到2000血的伤害";
                new TextAnimation(engine, superWeaponBoard, 462, 62, weaponFont, 50, str4, 128, 0, 4, 85, 30, 1)
                        .show(isImm);

                String str5 = "随机消灭1个敌人，精英单位受到当前生命值60%的伤害";
                new TextAnimation(engine, superWeaponBoard, 462, 164, weaponFont, 50, str5, 128, 0, 4, 85, 30, 1)
                        .show(isImm);
            }

            // Five increase and decrease pairs; the loop index links each pair to the purchase
            // item with the same index.
            ButtonSprite[] increaseButtons = new ButtonSprite[5];
            ButtonSprite[] decreaseButtons = new ButtonSprite[5];

            for (int i = 0; i < increaseButtons.length; i++) {
                increaseButtons[i] = new ButtonSprite(0, 0, buttonIncreaseTextureRegion, buttonIncreasePressTextureRegion,
                        engine.getVertexBufferObjectManager());
                superWeaponBoard.attachChild(increaseButtons[i]);
                registerTouchArea(increaseButtons[i]);
            }

            for (int i = 0; i < decreaseButtons.length; i++) {
                decreaseButtons[i] = new ButtonSprite(0, 0, buttonDecreaseTextureRegion, buttonDecreasePressTextureRegion,
                        engine.getVertexBufferObjectManager());
                superWeaponBoard.attachChild(decreaseButtons[i]);
                registerTouchArea(decreaseButtons[i]);
            }

            {

                // Pairs are placed 70 px apart: left column at x 256 and 326, right column at x
                // 601 and 671, on rows y 54, 159 and 264.
                decreaseButtons[0].setX(256);
                decreaseButtons[0].setY(54);
                increaseButtons[0].setX(326);
                increaseButtons[0].setY(54);

                decreaseButtons[1].setX(601);
                decreaseButtons[1].setY(54);
                increaseButtons[1].setX(671);
                increaseButtons[1].setY(54);

                decreaseButtons[2].setX(601);
                decreaseButtons[2].setY(159);
                increaseButtons[2].setX(671);
                increaseButtons[2].setY(159);

                decreaseButtons[3].setX(256);
                decreaseButtons[3].setY(159);
                increaseButtons[3].setX(326);
                increaseButtons[3].setY(159);

                decreaseButtons[4].setX(256);
                decreaseButtons[4].setY(264);
                increaseButtons[4].setX(326);
                increaseButtons[4].setY(264);


                for (int i = 0; i < 5; i++) {
                    final int INDEX = i;
                    increaseButtons[i].setOnClickListener(new ButtonSprite.OnClickListener() {
                        public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                            // When the manager refuses an increase, a dialog says the total amount
                            // of the selected items has reached its limit.
                            boolean isOk = SuperWeaponPurchaseMgr.instance().increasePurchaseItemCount(INDEX);
                            if (!isOk) {
                                DialogMgr.instance().showInfoDialog(backgroundHUD,
                                        "所选道具总金额已到上限");
                            }
                        }
                    });

                    decreaseButtons[i].setOnClickListener(new ButtonSprite.OnClickListener() {
                        public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                            SuperWeaponPurchaseMgr.instance().decreasePurchaseItemCount(INDEX);
                        }
                    });
                }
            }

            {
                // Invisible areas 4 px left of and 43 px below each decrease button, kept
                // touchable while hidden, with a click handler that does nothing.
                ButtonSprite[] singlePurchaseButtons = new ButtonSprite[5];
                for (int i = 0; i < singlePurchaseButtons.length; i++) {
                    singlePurchaseButtons[i] = new ButtonSprite(0, 0, singlePurchaseButtonTextureRegion,
                            engine.getVertexBufferObjectManager());
                    singlePurchaseButtons[i].setAlwaysHasTouchArea(true);
                    singlePurchaseButtons[i].setVisible(false);
                    singlePurchaseButtons[i].setShow(true);
                    singlePurchaseButtons[i].setOnClickListener(new ButtonSprite.OnClickListener() {
                        public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        }
                    });
                    singlePurchaseButtons[i].setX(decreaseButtons[i].getX() - 4);
                    singlePurchaseButtons[i].setY(decreaseButtons[i].getY() + 43);
                    superWeaponBoard.attachChild(singlePurchaseButtons[i]);
                    registerTouchArea(singlePurchaseButtons[i]);
                }
            }

            // The manager receives the board and this scene only after all board controls exist.
            SuperWeaponPurchaseMgr.instance().onLoadResources(engine, superWeaponBoard, this);

            this.backgroundHUD.attachChild(superWeaponSmallScene);
            // The page starts hidden; showSmallScene restores it when selected.
            superWeaponSmallScene.hideAllChildren(superWeaponSmallScene);

            // Applies a present update that arrived before this page was built.
            if (isNeedChangePresentState) {
                setPresentAvailable();
            }
        }

    }

    /**
     * 领取随机礼包
     */
    private void takeRandomPresent(){
        // Messages are indexed like the switch below: 0..4 give one super weapon each (burning,
        // bomber, snipe, light, wave), 5..7 give 100, 200 or 500 honor.
        String ppr[] = new String[]{
                "礼包领取成功！获得道具[超级武器-燃烧] x 1",
                "礼包领取成功！获得道具[超级武器-轰炸] x 1",
                "礼包领取成功！获得道具[超级武器-狙杀] x 1",
                "礼包领取成功！获得道具[超级武器-照明] x 1",
                "礼包领取成功！获得道具[超级武器-干扰] x 1",
                "礼包领取成功！获得道具荣誉值 x 100",
                "礼包领取成功！获得道具荣誉值 x 200",
                "礼包领取成功！获得道具荣誉值 x 500",

        };
        Random random = new Random();
        // Uniform pick from 0..7; a 6 grants 200 honor and shows message 6.
        int i = random.nextInt(8);

        // An analytics event is sent for every present taken, and a second one for weapon results
        // 0..4.
        UMGameAgent.pay(0, "present_taken", 1, 0, 30);
        switch (i) {
            case 0:
                SuperWeaponMgr.instance().burningCountChange(1);
                break;
            case 1:
                SuperWeaponMgr.instance().bomberCountChange(1);
                break;
            case 2:
                SuperWeaponMgr.instance().snipeCountChange(1);
                break;
            case 3:
                SuperWeaponMgr.instance().lightCountChange(1);
                break;
            case 4:
                SuperWeaponMgr.instance().waveCountChange(1);
                break;
            case 5:
                HonorMgr.instance().increaseHonor(100);
                break;
            case 6:
                HonorMgr.instance().increaseHonor(200);
                break;
            case 7:
                HonorMgr.instance().increaseHonor(500);
                break;
            default:
        }

        switch (i){
            case 0:
                UMGameAgent.pay(0, UMengData.ITEM_WEAPONS_BY_PRESENT[0], 1, 0, 30);
                break;
            case 1:
                UMGameAgent.pay(0, UMengData.ITEM_WEAPONS_BY_PRESENT[1], 1, 0, 30);
                break;
            case 2:
                UMGameAgent.pay(0, UMengData.ITEM_WEAPONS_BY_PRESENT[2], 1, 0, 30);
                break;
            case 3:
                UMGameAgent.pay(0, UMengData.ITEM_WEAPONS_BY_PRESENT[3], 1, 0, 30);
                break;
            case 4:
                UMGameAgent.pay(0, UMengData.ITEM_WEAPONS_BY_PRESENT[4], 1, 0, 30);
                break;

        }


        DialogMgr.instance().showInfoDialog(backgroundHUD, ppr[i]);

        // Honor presents can change the rank, so the bar, rank texts and counters are redrawn;
        // selectionRefresh does nothing while touch is locked.
        refreshHonor();
        refreshRank();
        selectionRefresh(false);
    }

    /*设置场景 --------------------------------*/
    private void loadSettingSmallScene(final Engine engine) {
        // Builds the settings page with a 350x156 atlas from item/, leaving the asset base path at
        // item/.
        this.settingSmallScene = new SmallScene(0, 0, this.camera.getWidth(), this.camera.getHeight(), engine.getVertexBufferObjectManager());
        this.settingTextureAtlas = new BuildableBitmapTextureAtlas(engine.getTextureManager(), 350, 156, TextureOptions.BILINEAR);
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("item/");

        this.settingSoundOnTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.settingTextureAtlas, AppContext.getGameActivityInstace(), "button_sound_open.png");
        this.settingSoundOffTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.settingTextureAtlas, AppContext.getGameActivityInstace(), "button_sound_close.png");
        this.settingTitleMusicTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.settingTextureAtlas, AppContext.getGameActivityInstace(), "title_music.png");
        this.settingTitleSoundTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.settingTextureAtlas, AppContext.getGameActivityInstace(), "title_sound.png");

        this.settingButtonSoundRectTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.settingTextureAtlas, AppContext.getGameActivityInstace(), "sound_rect.png");
        this.settingButtonSoundRectBgTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.settingTextureAtlas, AppContext.getGameActivityInstace(), "sound_rect_bg.png");
        this.settingButtonSoundControlTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.settingTextureAtlas, AppContext.getGameActivityInstace(), "button_sound_control.png");

        try {
            this.settingTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(1, 1, 1));
            this.settingTextureAtlas.load();
        } catch (ITextureAtlasBuilder.TextureAtlasBuilderException textureAtlasBuilderException) {
            Debug.e(textureAtlasBuilderException);
        }

        // 板子 ------------------------
        final Rectangle board = new Rectangle(0, 0, 475f, 287f, engine.getVertexBufferObjectManager());
        // Transparent 475x287 board centred on the page; the settings controls use coordinates
        // local to this board.
        board.setX(this.settingSmallScene.getWidth() / 2f - board.getWidth() / 2f);
        board.setY(this.settingSmallScene.getHeight() / 2f - board.getHeight() / 2f);
        board.setAlpha(0);

        // 设置的元素 -----------------------
        this.createElementOnBoard(board);

        // 留下评论建议 ----------
        this.reportSuggestion = new ButtonSprite(426, 250, this.reportSuggestionTextureRegion, engine.getVertexBufferObjectManager()) {
            @Override
            public boolean contains(float pX, float pY) {
                // Ignores hits during a drag, like the main buttons.
                if (MainMenuScene.this.isScrolling == true) {
                    return false;
                } else {
                    return super.contains(pX, pY);
                }
            }
        };
        this.reportSuggestion.setOnClickListener(new ButtonSprite.OnClickListener() {
            @Override
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // Opens the activity's feedback view.
                AppContext.getGameActivityInstace().startFeedbackView();
            }
        });
        this.registerTouchArea(this.reportSuggestion);
        board.attachChild(this.reportSuggestion);

        this.backgroundHUD.attachChild(this.settingSmallScene);
        // The page starts hidden until it is selected.
        this.settingSmallScene.hideAllChildren(this.settingSmallScene);
    }

    /**
     * Builds the help page: a shared board background, one long text animation with the help
     * questions and an about block carrying the app version, and a scroll bar; onScroll moves the
     * text through helpAndAboutScrolling.
     */
    private void loadHelpAndAboutSmallScene(Engine engine) {
        this.helpAndAboutSmallScene = new SmallScene(0, 0, this.camera.getWidth(), this.camera.getHeight(), engine.getVertexBufferObjectManager());
       
        this.helpAndAboutFont = FontFactory.create(engine.getFontManager(), engine.getTextureManager(), 512, 512, TextureOptions.BILINEAR,
                Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 22f, -1);
        this.helpAndAboutFont.load();
        
        Sprite commonBg = new Sprite(37, 38, this.commonBoardBg, engine.getVertexBufferObjectManager());
         
        this.helpAndAboutSmallScene.attachChild(commonBg);
        
        String title = "帮助";
        String content = "1、问：游戏中如何进行操作？"
                                                                                +  "@@     答：操作帮助请进入游戏欧洲战场-波兰闪击战-简单模式。"
                                                                                + "@@2、问：游戏中共有几种防御塔？"
                                                                                +  "@@     答：共有12种防御塔，分别为机枪塔、平射炮、导弹塔、火焰塔、鱼雷舱、水雷塔、布雷器、雷达、"
                                                                                + "烟雾弹、防空炮、迫击炮、狙击塔。"
                                                                                + "@@3、问：防御塔有什么注意点?防御塔的攻击目标（海陆空）各不相同，建造位置（陆或海）也不同。"
                                                                                + "@@4、问：游戏中共有几种类型小兵？"
                                                                                + "@@     答：共有普通兵、医疗兵、隐形特种兵、装死特种兵、坦克、飞机、隐形飞机、船、潜艇等还有各兵种精英单位。"
                                                                                
                                                                                + "@@5、问：玩家军衔有多少级？分别需要多少荣誉值？"
                                                                                + "@@     答：共有13级。分别为（军衔-所需荣誉值）大兵-0、少尉-150、中尉-300、上尉-600、大尉-1500、"
                                                                                + "少校-2400、中校-3600、上校-5400、大校-9000、少将-13500、中将-27000、上将-42000、大将-大于90000"
                                                                                + "@@6、问：游戏中荣誉值的获得与什么有关系？@@     答：与关卡进度、关卡生命值、"
                                                                                + "军衔等级、剩余物资等有关。关卡越高，军衔等级越合适，主要是关卡损失血量越小，过关时剩余物资"
                                                                                + "越多获得荣誉值越高。另外每关任务奖励是荣誉值巨大的来源！"
                                                                                + "@@7、问：每关任务可以重复刷吗？@@     答：不能，只能完成一次！"
                                                                                + "@@8、问：科技树重要吗？@@     答：非常重要，科技树的合理利用，可以使战斗发生翻天覆地的变化，对荣誉值的获得也是很有帮助。"
                                 + "@@9、问：使用超级武器是不是很破坏游戏的策略性？@@     答：超级武器在整个策略体系中，可以说在战役中合理使用超级武器是必须的，合理的使用可以使整个战役更受玩家把握！"
                                                                                
                                 + "@@10、问：这个游戏后续有继续完善的计划吗？@@     答：第一版游戏还有很多不尽如人意的地方，所以更新完善是必须的！"
                                                                                + "@@11、问：他的开发团队靠谱吗？@@在这里，制作人：张三，策划：王五，孙六，开发：周七，"
                                                                                + "美术：吴八、郑九、冯十，测试：陈甲、褚乙、卫丙、蒋丁、沈戊、韩己等代表整个游戏制作团队，感谢广大玩家老爷对我们的支持！";
        
        // The version name is read at load time through SelfUpdateConfig.
        content += "@@关于@业务名：军魂-王者归来"
                       + "@游戏类型：塔防@版本号:" + SelfUpdateConfig.getVerName(AppContext.getGameActivityInstace()) + " "
                       + "@公司名：示例企业"
                       + "@网址：www.studio.example"
                       + "@客服电话：400-000-0000 10000000000"
                       + "@@";
        
        this.helpAndAboutAnimation = new TextAnimation(engine, commonBg, 26, 50, this.helpAndAboutFont, 
                (title + "@@" + content), (756 - 82), 1, 1, 3000, 30, 0);
        this.helpAndAboutAnimation.show(true);
        
        this.helpScrollingBar = new MyScrollBar(engine, 280, 20);
        this.helpScrollingBar.setParent(commonBg);
        // The scroll bar sits at the SCROLL_BAR_X and SCROLL_BAR_Y position and starts at 0, its
        // top end.
        this.helpScrollingBar.setPosition(703, 70);
        
        this.helpScrollingBar.showScrollBar(0);
        
        this.backgroundHUD.attachChild(this.helpAndAboutSmallScene);
        this.helpAndAboutSmallScene.hideAllChildren(this.helpAndAboutSmallScene);
    }

    /**
     * Fills the settings board: background, music and sound labels, two volume sliders that react
     * to touch and two on/off toggles, all registered as touch areas.
     */
    private void createElementOnBoard(IEntity mainBoard) {
        this.settingSmallScene.attachChild(mainBoard);

        // The negative offset cancels the board's own position, so the background lands at 37,38
        // on the page, the same spot as the help page background.
        Sprite commonBg = new Sprite(-(mainBoard.getX() - 37), -(mainBoard.getY() - 38), this.commonBoardBg, this.engine.getVertexBufferObjectManager());
        
        mainBoard.attachChild(commonBg);
                
        Sprite titleMusic = new Sprite(53, 70, this.settingTitleMusicTextureRegion, this.engine.getVertexBufferObjectManager());
        mainBoard.attachChild(titleMusic);
        
        Sprite titleSound = new Sprite(53, 134, this.settingTitleSoundTextureRegion, this.engine.getVertexBufferObjectManager());
        mainBoard.attachChild(titleSound);
        
        final Sprite musicControl = new Sprite(0, 0 - this.settingButtonSoundRectBgTextureRegion.getHeight()/2.0f, 
                this.settingButtonSoundControlTextureRegion.deepCopy(), this.engine.getVertexBufferObjectManager());
        final Sprite musicRect = new Sprite(10, 7, this.settingButtonSoundRectTextureRegion.deepCopy(), this.engine.getVertexBufferObjectManager());
        // Knob x = track range * volume, where range = track width - knob width; the fill bar is
        // stretched to the knob's x, so a 200 px track, a 20 px knob and volume 0.5 give x 90.
        float currentMusicVolume = SoundPlayingMgr.instance().getMusicVolume();
        musicControl.setX((this.settingButtonSoundRectBgTextureRegion.getWidth() - musicControl.getWidth()) * currentMusicVolume);
        musicRect.setWidth(musicControl.getX());
        
        final Sprite changeMusic = new Sprite(102, 65, this.settingButtonSoundRectBgTextureRegion.deepCopy(), this.engine.getVertexBufferObjectManager()){
            @Override
            public boolean contains(float pX, float pY) {
                // A hidden slider ignores hits.
                if(!isVisible()){
                    return false;
                }
                return super.contains(pX, pY);
            }

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // Touch x maps back to volume over the same range: with a 200 px track and 20 px
                // knob, x 90 gives 0.5. The value is clamped to 0..1, then the knob, the fill and
                // both music channels are updated.
                float volume = pTouchAreaLocalX/(MainMenuScene.this.settingButtonSoundRectBgTextureRegion.getWidth() - musicControl.getWidth());
                if(volume < 0){
                    volume = 0;
                }else if(volume > 1){
                    volume = 1;
                }
                musicControl.setX((MainMenuScene.this.settingButtonSoundRectBgTextureRegion.getWidth() - musicControl.getWidth()) * volume);
                musicRect.setWidth(musicControl.getX());
                
                SoundPlayingMgr.instance().setMusicVolume(volume, volume);
                return true;
            }
        };
        
        changeMusic.attachChild(musicRect);
        changeMusic.attachChild(musicControl);
        
        mainBoard.attachChild(changeMusic);
        registerTouchArea(changeMusic);
        
        final Sprite soundControl = new Sprite(0, 0 - this.settingButtonSoundRectBgTextureRegion.getHeight()/2.0f, 
                this.settingButtonSoundControlTextureRegion.deepCopy(), this.engine.getVertexBufferObjectManager());
        final Sprite soundRect = new Sprite(10, 7, this.settingButtonSoundRectTextureRegion.deepCopy(), this.engine.getVertexBufferObjectManager());
        
        float currentSoundVolume = SoundPlayingMgr.instance().getSoundVolume();
        soundControl.setX((this.settingButtonSoundRectBgTextureRegion.getWidth() - soundControl.getWidth()) * currentSoundVolume);
        soundRect.setWidth(soundControl.getX());
        
        final Sprite changeSound = new Sprite(102, 129, this.settingButtonSoundRectBgTextureRegion.deepCopy(), this.engine.getVertexBufferObjectManager()){

            @Override
            public boolean contains(float pX, float pY) {
                if(!isVisible()){
                    return false;
                }
                
                return super.contains(pX, pY);
            }

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // The same mapping, clamping and update are applied to the sound channel.
                float volume = pTouchAreaLocalX/(MainMenuScene.this.settingButtonSoundRectBgTextureRegion.getWidth() - soundControl.getWidth());
                if(volume < 0){
                    volume = 0;
                }else if(volume > 1){
                    volume = 1;
                }
                soundControl.setX((MainMenuScene.this.settingButtonSoundRectBgTextureRegion.getWidth() - soundControl.getWidth()) * volume);
                soundRect.setWidth(soundControl.getX());
                
                SoundPlayingMgr.instance().setSoundVolume(volume, volume);
                return true;
            }
        };
        
        changeSound.attachChild(soundRect);
        changeSound.attachChild(soundControl);
        
        mainBoard.attachChild(changeSound);
        registerTouchArea(changeSound);
        
        // Tiled region built from the on image (tile 0) and the off image (tile 1).
        buttonSound = new ChangableButtonSprite(386, 129,
                new TiledTextureRegion(this.settingSoundOnTextureRegion.getTexture(), 
                new ITextureRegion[]{this.settingSoundOnTextureRegion.deepCopy(), this.settingSoundOffTextureRegion.deepCopy()}), 
                engine.getVertexBufferObjectManager(), new ButtonSprite.OnClickListener() {
            
            @Override
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
                    float pTouchAreaLocalY) {
                // Tile 0 means sound is enabled.
                int index = buttonSound.getTileIndex();
                boolean enable = index == 0;
                
                SoundPlayingMgr.instance().setSoundEnable(enable);
            }
        });
        
        buttonSound.setTileIndexMax(1);
        // The initial tile mirrors the stored sound state, and the music toggle below does the
        // same for music.
        buttonSound.setCurrentTileIndex(SoundPlayingMgr.instance().isSoundEnable() ? 0 : 1);
        registerTouchArea(buttonSound);
        
        buttonMusic = new ChangableButtonSprite(386, 64, 
                new TiledTextureRegion(this.settingSoundOnTextureRegion.getTexture(), 
                new ITextureRegion[]{this.settingSoundOnTextureRegion.deepCopy(), this.settingSoundOffTextureRegion.deepCopy()}), 
                engine.getVertexBufferObjectManager(), new ButtonSprite.OnClickListener() {
            
            @Override
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
                    float pTouchAreaLocalY) {
                int index = buttonMusic.getTileIndex();
                boolean enable = index == 0;
                
                SoundPlayingMgr.instance().setMusicEnable(enable);
            }
        });
        
        buttonMusic.setTileIndexMax(1);
        buttonMusic.setCurrentTileIndex(SoundPlayingMgr.instance().isMusicEnable() ? 0 : 1);
        registerTouchArea(buttonMusic);
                
        mainBoard.attachChild(buttonSound);
        mainBoard.attachChild(buttonMusic);
    }

	/**
	 * Builds the tech tree page and the reset dialog. It loads the atlas with digits, node names
	 * and link lines, creates the board, intro panel, upgrade button and the invisible buy and
	 * reset areas, and places the reset board in a full-screen cover that swallows touches.
	 * TechTree then builds its node buttons on the board.
	 */
	private void loadTechTreeSmallSceneRes(Engine engine)
	{	
		techTreeSmallScene = new SmallScene(0, 0, camera.getWidth(), camera.getHeight(), 
				engine.getVertexBufferObjectManager());

		techTreeTextureAtlas = new BuildableBitmapTextureAtlas(engine.getTextureManager(), 
				841, 512, TextureOptions.BILINEAR);

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("item/");
		techChoiceButtonOneTextureRegion = BitmapTextureAtlasTextureRegionFactory.
				createFromAsset(techTreeTextureAtlas, 
				AppContext.getGameActivityInstace(), "choice_1.png");
		techChoiceButtonTwoTextureRegion = BitmapTextureAtlasTextureRegionFactory.
				createFromAsset(techTreeTextureAtlas, 
				AppContext.getGameActivityInstace(), "choice_2.png");
		

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("main_menu_pic/");
		techTreeBoardTextureRegion = BitmapTextureAtlasTextureRegionFactory.
				createFromAsset(techTreeTextureAtlas, 
				AppContext.getGameActivityInstace(), "tech_tree_board.png");

		techBoardTextureRegion = BitmapTextureAtlasTextureRegionFactory.
				createFromAsset(techTreeTextureAtlas, 
						AppContext.getGameActivityInstace(), "tech_node_board.png");
		
		techSelectedTextureRegion = BitmapTextureAtlasTextureRegionFactory.
				createFromAsset(techTreeTextureAtlas, 
						AppContext.getGameActivityInstace(), "tech_tree_selected.png");
		
		techIntroTextureRegion = BitmapTextureAtlasTextureRegionFactory.
				createFromAsset(techTreeTextureAtlas, 
						AppContext.getGameActivityInstace(), "tech_intro_board.png");
		techVirtualButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.
				createFromAsset(techTreeTextureAtlas, 
				AppContext.getGameActivityInstace(), "virtual_button.png");
		
		techLevelUpNeedPointsTextureRegion = BitmapTextureAtlasTextureRegionFactory.
				createFromAsset(techTreeTextureAtlas, 
				AppContext.getGameActivityInstace(), "tech_lvl_up_need_points.png");
		
		techLevelUpNeedRankingTextureRegion = BitmapTextureAtlasTextureRegionFactory.
				createFromAsset(techTreeTextureAtlas, 
				AppContext.getGameActivityInstace(), "tech_lvl_up_need_ranking.png");
		
		techUpgradeButtonAvailableTextureRegion = BitmapTextureAtlasTextureRegionFactory.
				createFromAsset(techTreeTextureAtlas, 
						AppContext.getGameActivityInstace(), "tech_upgrade_button_available.png");
		
		techUpgradeButtonUnavailableTextureRegion = BitmapTextureAtlasTextureRegionFactory.
				createFromAsset(techTreeTextureAtlas, 
						AppContext.getGameActivityInstace(), "tech_upgrade_button_unavailable.png");
		
		techUpgradeButtonPressTextureRegion = BitmapTextureAtlasTextureRegionFactory.
				createFromAsset(techTreeTextureAtlas, 
						AppContext.getGameActivityInstace(), "tech_upgrade_button_press.png");
		
		// 4x4 tiles, one per required rank, selected by selectionRefresh.
		TiledTextureRegion techRequestRankTextureRegion = BitmapTextureAtlasTextureRegionFactory.
				createTiledFromAsset(techTreeTextureAtlas, 
						AppContext.getGameActivityInstace(), "tech_rank_atlas.png", 4, 4);
		
		numberListOfLevelUpNeed = new ArrayList<Sprite>();
		numberListOfHaveTechPoints = new ArrayList<Sprite>();
		AppContext.getGameActivityInstace().setLoadingPercent(0.55f);

		// create the number texture region array
		techHavePointsNumberTextureRegion = new TextureRegion[10];
		// Digit images 0..9, where the array index equals the digit, used for owned points and
		// weapon counts.
		for (int i = 0; i < techHavePointsNumberTextureRegion.length; i++)
		{
			TextureRegion textureRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(techTreeTextureAtlas, AppContext.getGameActivityInstace(), "tech_have_points_number_" + i
							+ ".png");

			techHavePointsNumberTextureRegion[i] = textureRegion;
		}
		
		AppContext.getGameActivityInstace().setLoadingPercent(0.60f);

		techLevelUpNeedPointsNumberTextureRegion = new TextureRegion[10];
		// A second digit set 0..9 for the next-level cost.
		for (int i = 0; i < techLevelUpNeedPointsNumberTextureRegion.length; i++)
		{
			TextureRegion textureRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(techTreeTextureAtlas, AppContext.getGameActivityInstace(), "tech_lvl_up_need_points_number_" + i
							+ ".png");

			techLevelUpNeedPointsNumberTextureRegion[i] = textureRegion;
		}
		
		AppContext.getGameActivityInstace().setLoadingPercent(0.65f);

		techTextListTextureRegion = new TextureRegion[20];
		// Twenty node name images tn0 to tn19, passed to TechTree.buildTechNodeButton.
		for (int i = 0; i < techTextListTextureRegion.length; i++)
		{
			TextureRegion textureRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(techTreeTextureAtlas, AppContext.getGameActivityInstace(), "tn" + i
							+ ".png");

			techTextListTextureRegion[i] = textureRegion;
		}
		
		AppContext.getGameActivityInstace().setLoadingPercent(0.70f);
		
		// line 2 has no image, its slot stays empty
		techLineListTextureRegion = new TextureRegion[15];
		for (int i = 0; i < techLineListTextureRegion.length; i++)
		{
			if(i!=2)
			{
				TextureRegion textureRegion = BitmapTextureAtlasTextureRegionFactory
						.createFromAsset(techTreeTextureAtlas, AppContext.getGameActivityInstace(), "keji" + i
								+ ".png");

				techLineListTextureRegion[i] = textureRegion;
			}
		}
		
		try
		{
			techTreeTextureAtlas.build(new BlackPawnTextureAtlasBuilder<>(1, 1, 1));
			techTreeTextureAtlas.load();
		}
		catch (ITextureAtlasBuilder.TextureAtlasBuilderException e)
		{
			JTLog.e("MainMenuScene", "Fatal error : " + e.getLocalizedMessage());
		}
		
		techTreeSelected = new Sprite(0, 0, techSelectedTextureRegion, engine.getVertexBufferObjectManager());
		techTreeSelected.setVisible(false);
		
		// A board touch only refreshes the display and returns selectionRefresh's result, which is
		// always false, so the board does not consume the touch.
		techTreeBoard = new Sprite(35, 43, techTreeBoardTextureRegion, engine.getVertexBufferObjectManager()){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				return selectionRefresh(false);
			}
		};
		
		techIntroBoard = 	new Sprite(549, 81, techIntroTextureRegion, engine.getVertexBufferObjectManager());

		// Invisible area at 20,17 on the intro panel, kept touchable while hidden, that starts the
		// tech point purchase.
		ButtonSprite virtualButtonBuy = new ButtonSprite(20, 
				17, 
				techVirtualButtonTextureRegion.deepCopy(), 
				engine.getVertexBufferObjectManager());
		
		virtualButtonBuy.setAlwaysHasTouchArea(true);
		virtualButtonBuy.setVisible(false);
		virtualButtonBuy.setOnClickListener(new ButtonSprite.OnClickListener() {
			
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				dealBuyTechPoints();
			}
		});
		
		techRequestRank = new TiledSprite(131, 
				113, 
				techRequestRankTextureRegion, engine.getVertexBufferObjectManager());
		techIntroBoard.attachChild(techRequestRank);
		techRequestRank.setVisible(false);
	
		// Upgrade button centred horizontally on the intro panel at y 269; its disabled callback
		// plays a sound when it is pressed while disabled.
		buttonTechNodeUpgrade = new ButtonSprite(techIntroBoard.getWidth() / 2 - techUpgradeButtonAvailableTextureRegion.getWidth() / 2, 
				269, 
				techUpgradeButtonAvailableTextureRegion, 
				techUpgradeButtonPressTextureRegion,
				techUpgradeButtonUnavailableTextureRegion,
				engine.getVertexBufferObjectManager(), new ButtonSprite.OnClickListenerWithDisabledCallback() {
					
					@Override
					public void onClick(ButtonSprite pButtonSprite,
							float pTouchAreaLocalX, float pTouchAreaLocalY) {
						// levelUpTechNode returns an error code; any value other than ERROR_NONE
						// is shown in a dialog.
						int ret = TechTree.instance().levelUpTechNode();
						if(ret == JunHunErrorCode.ERROR_NONE)
						{
							SoundPlayingMgr.instance().playSound("sound_tech_upgrade.mp3");
							selectionRefresh(false);

							//have to check teach mode
							if(TechTree.instance().getSelection().m_sName.equals("连击"))
							{
								// Reaching one particular node runs the tutorial check for the
								// tech page.
								checkTeachMode();
							}
							
							// create animation
							createTextAnimation("techNodeDescAnimation", techNodeDescAnimation, techNodeNextLevelDescAnimation);

							selectionRefresh(false);
						}
						else
						{
							DialogMgr.instance().showInfoDialog(backgroundHUD, ret);
						}
					}
					
					@Override
					public void onDisabled() {
						SoundPlayingMgr.instance().playSound("sound_ui_button_disabled.mp3");
					}
				});
		
		// Disabled until selectionRefresh finds a selected node below level 5.
		buttonTechNodeUpgrade.setEnabled(false);
		
		resetTextFont = FontFactory.create(engine.getFontManager(),
				engine.getTextureManager(), 256, 256, TextureOptions.BILINEAR,
				Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 18, Color.WHITE);
		resetTextFont.load();
		
		resetBoard = new Sprite(0,0,DialogMgr.instance().getBoardTextureRegion(),engine.getVertexBufferObjectManager());

		// Centred on an 800x480 screen.
		resetBoard.setPosition((800 - DialogMgr.instance().getBoardTextureRegion().getWidth()) / 2
				, (480 - DialogMgr.instance().getBoardTextureRegion().getHeight()) / 2);
		resetBoard.setVisible(false);
        
        resetChoice1Button = new ButtonSprite(348,
				117, commonButtonBgNormalTextureRegion,
				commonButtonBgPressTextureRegion, engine.getVertexBufferObjectManager());
        resetChoice1Button.setOnClickListener(new ButtonSprite.OnClickListener() {
			
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				// Below 5000 honor only an info dialog appears; otherwise a confirm dialog's OK
				// deducts 5000 honor, resets the tree returning all spent points, redraws the
				// counters and rank and reports the reset.
				if(HonorMgr.instance().getCurrentHonor() < 5000) {
					DialogMgr.instance().showInfoDialog(backgroundHUD,
							"重置科技树需要消耗5000荣誉，当前荣誉值:"
									+ HonorMgr.instance().getCurrentHonor());
                } else {
					DialogMgr.instance().showInfoDialog(backgroundHUD, "重置科技树需要消耗5000荣誉，当前荣誉值:"
							+ HonorMgr.instance().getCurrentHonor() + "，是否重置？ ", new DialogMgr.OnDialogClickListener() {
						
						@Override
						public void onClickOk() {
							HonorMgr.instance().increaseHonor(-5000);
							TechTree.instance().resetTreeAndTakeBackAllSp();
							selectionRefresh(false);
							refreshHonor();
							refreshRank();
							UMGameAgent.pay(0.0,
									"tech_tree_reset_by_honor",
									1,
									0.0, 
									30);
						}
						@Override
						public void onClickCancel() {
						}
					});
				}
			}
		});
        
        resetChoice2Button = new ButtonSprite(348,
				222, commonButtonBgNormalTextureRegion,
				commonButtonBgPressTextureRegion, engine.getVertexBufferObjectManager());
        resetChoice2Button.setOnClickListener(new ButtonSprite.OnClickListener() {
			
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				
				// Paid reset: after confirmation it charges point 3; success resets the tree,
				// redraws and reports the reset, and either outcome closes the reset board.
				DialogMgr.instance()
				.showInfoDialog(backgroundHUD,
						"购买"+ MmSdkConst.CHARGE_POINT_NAME[3]
						+"功能将花费2元，是否购买？", 
						new DialogMgr.OnDialogClickListener(){

				@Override
							public void onClickOk() {
								DoChargeMgr.instance().doChargeCmcc(AppContext.getGameActivityInstace(),
										new DoChargeMgr.DoChargeListener() {
											@Override
											public void succeed() {
												TechTree.instance().resetTreeAndTakeBackAllSp();
										selectionRefresh(false);
										UMGameAgent.pay(2.0,
												"tech_tree_reset_by_rmb",
												1,
												2.0, 
												30);
										hideResetChoiceBoard();
									}
									
									@Override
									public void failed() {
									hideResetChoiceBoard();
								}
								}, 
								MmSdkConst.CHARGE_POINT_SMS_CODE[3]);
					}

					@Override
					public void onClickCancel() {
				}
						});
				
			}
		});
        
        resetChoice1 = new Sprite(19,11
				,techChoiceButtonOneTextureRegion
				, engine.getVertexBufferObjectManager());
        resetChoice2 = new Sprite(19,11
				,techChoiceButtonTwoTextureRegion
				, engine.getVertexBufferObjectManager());
        
        Text choice1Text = new Text(26,43,resetTextFont,"方式一：",engine.getVertexBufferObjectManager());
        Text choice2Text = new Text(26,157,resetTextFont,"方式二：",engine.getVertexBufferObjectManager());
        resetChoice1TextAnimation = new TextAnimation(engine, resetBoard, 58, 69, resetTextFont
                , "消耗5000点荣誉值进行技能点重置，您将有可能降低军衔等级，从而使有些不到军衔等级要求的科技无法升级", 378, 1, 1, 88, 30, 0);
        resetChoice1TextAnimation.show(true);
        resetChoice2TextAnimation = new TextAnimation(engine, resetBoard, 58, 189, resetTextFont
                ,"不消耗荣誉值，直接购买重置功能，您将花费2元人民币", 378, 1, 1, 88, 30, 0);
        resetChoice2TextAnimation.show(true);
        
        resetBoard.attachChild(choice1Text);
        resetBoard.attachChild(choice2Text);
        resetBoard.attachChild(resetChoice1Button);
        resetBoard.attachChild(resetChoice2Button);
        resetChoice1Button.attachChild(resetChoice1);
        resetChoice2Button.attachChild(resetChoice2);
		
        // Invisible close area at 404,0 on the reset board, kept touchable while hidden.
        virtualButtonResetBoardClose = new ButtonSprite(404,0,DialogMgr.instance().getVirtualCloseButtonTextureRegion()
				,engine.getVertexBufferObjectManager());
        virtualButtonResetBoardClose.setAlwaysHasTouchArea(true);
        virtualButtonResetBoardClose.setVisible(false);
        virtualButtonResetBoardClose.setOnClickListener(new ButtonSprite.OnClickListener() {
			
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				hideResetChoiceBoard();
			}
		});
        resetBoard.attachChild(virtualButtonResetBoardClose);
        
		// invisible cover that swallows touches outside the reset board's buttons
		fullScreenCover = new Rectangle(0,0,800,480,engine.getVertexBufferObjectManager())
				{


					@Override
	            	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY)
					{
						// Claims a touch only while visible and outside the close area and both
						// choice buttons, so those three still receive it; local coordinates equal
						// screen coordinates because the cover sits at 0,0.
						return isVisible()
								&& !virtualButtonResetBoardClose.contains(pTouchAreaLocalX, pTouchAreaLocalY)
								&& !resetChoice1Button.contains(pTouchAreaLocalX, pTouchAreaLocalY)
								&& !resetChoice2Button.contains(pTouchAreaLocalX, pTouchAreaLocalY);
					}
				}
				
				;
		fullScreenCover.setAlpha(0);
		// Drawn above every page in the HUD.
		fullScreenCover.setZIndex(Integer.MAX_VALUE);
		fullScreenCover.attachChild(resetBoard);
		fullScreenCover.setVisible(false);
		backgroundHUD.attachChild(fullScreenCover);
		
		registerTouchArea(fullScreenCover);
		registerTouchArea(virtualButtonResetBoardClose);
		registerTouchArea(resetChoice1Button);
		registerTouchArea(resetChoice2Button);
        
		// Invisible area at 100,17 on the intro panel that opens the reset board.
		ButtonSprite virtualButtonReset = new ButtonSprite(100, 
				17, 
				techVirtualButtonTextureRegion.deepCopy(), 
				engine.getVertexBufferObjectManager());

		virtualButtonReset.setAlwaysHasTouchArea(true);
		virtualButtonReset.setVisible(false);
		virtualButtonReset.setOnClickListener(new ButtonSprite.OnClickListener() {
			
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				showResetChoiceBoard();
			}
		});
		
		Sprite levelUpText = new Sprite(24,
				89,
				techLevelUpNeedPointsTextureRegion, engine.getVertexBufferObjectManager());
		techIntroBoard.attachChild(levelUpText);
		
		Sprite levelUpRankingText = new Sprite(24,
				112,
				techLevelUpNeedRankingTextureRegion, engine.getVertexBufferObjectManager());
		techIntroBoard.attachChild(levelUpRankingText);
		
		techIntroBoard.attachChild(virtualButtonBuy);
		techIntroBoard.attachChild(virtualButtonReset);
		techIntroBoard.attachChild(buttonTechNodeUpgrade);
		
		techTreeSmallScene.attachChild(techTreeBoard);
		techTreeSmallScene.attachChild(techIntroBoard);
		
		backgroundHUD.attachChild(techTreeSmallScene);
		
		registerTouchArea(techTreeBoard);
		registerTouchArea(buttonTechNodeUpgrade);
		registerTouchArea(virtualButtonBuy);
		registerTouchArea(virtualButtonReset);

		AppContext.getGameActivityInstace().setLoadingPercent(0.73f);
		
		// TechTree creates the node buttons on the board and calls SelectionCallback whenever the
		// selection changes.
		TechTree.instance().buildTechNodeButton(engine, this, techBoardTextureRegion, 
				techTextListTextureRegion, techTreeBoard, new SelectionCallback());
		techTreeBoard.attachChild(techTreeSelected);
		techTreeSmallScene.hideAllChildren(techTreeSmallScene);
		
		// The reset board starts closed.
		hideResetChoiceBoard();
	}

	/**
	 * Callback handed to TechTree. On a new selection it rebuilds the two description texts,
	 * redraws the counters and the selection frame, and runs the tech tutorial check for one
	 * particular node.
	 */
	public class SelectionCallback
	{
		public void selectionChanged()
		{
            // create animation
			createTextAnimation("techNodeDescAnimation", techNodeDescAnimation, techNodeNextLevelDescAnimation);

			selectionRefresh(false);
			
			//have to check teach mode
			if(TechTree.instance().getSelection().m_sName.equals("连击"))
			{
				checkTeachMode();
			}
		}
	}

	// 显示重置模式选择弹框
	private void showResetChoiceBoard() {
		// Opening the board shows the cover, the board, the close area and both choices together.
		fullScreenCover.setVisible(true);

		resetBoard.setVisible(true);
		virtualButtonResetBoardClose.setShow(true);
		resetChoice1Button.setVisible(true);
		resetChoice2Button.setVisible(true);
	}

	// 隐藏重置模式选择弹框
	private void hideResetChoiceBoard() {
		fullScreenCover.setVisible(false);

		resetBoard.setVisible(false);
		virtualButtonResetBoardClose.setShow(false);
		resetChoice1Button.setVisible(false);
		resetChoice2Button.setVisible(false);
	}

	/**
	 * 处理购买科技点
	 */
	private void dealBuyTechPoints() {
		// The purchase count is stored as a string in DataMgr; a missing or empty value is stored
		// as 0 first.
		String ret = DataMgr.instance().loadData("JunHun_Android_Data_Tech_Point_Buy_SP_Times");
		if( TextUtils.isEmpty(ret) ) {
			DataMgr.instance().saveData("JunHun_Android_Data_Tech_Point_Buy_SP_Times", "0");
			ret = "0";
		}
		
		int currentBuyTime = Integer.parseInt(ret);
		// At 2 or more purchases only a refusal dialog appears.
		if (currentBuyTime >= 2) {
			// 购买科技点最多2次。
			DialogMgr.instance().showInfoDialog(backgroundHUD,
					"购买" + MmSdkConst.CHARGE_POINT_NAME[2] + "次数已经达到2次，无法继续购买");
		} 
		else {
			// 点击的时候保存当前购买的次数，在支付成功后，把该次数加1保存
			final int CURRENT_TIMES = currentBuyTime;
			// After confirmation it charges point 2. Success adds 20 tech points, redraws, stores
			// the count captured at click time plus one, and reports an event named with that
			// count, such as tech_point_0 for the first purchase.
			DialogMgr.instance().showInfoDialog(backgroundHUD,
					"购买" + MmSdkConst.CHARGE_POINT_NAME[2] + "（科技点x20）将花费4元，且最多只能购买2次，是否购买？",
					new DialogMgr.OnDialogClickListener() {		
						@Override
						public void onClickOk() {
							DoChargeMgr.instance().doChargeCmcc(AppContext.getGameActivityInstace(), new DoChargeMgr.DoChargeListener() {
								
								@Override
								public void succeed() {
									TechTree.instance().changeSP(20);
									selectionRefresh(false);
									// 保存本次次数。
									DataMgr.instance().saveData("JunHun_Android_Data_Tech_Point_Buy_SP_Times", (CURRENT_TIMES+1) + "");								
									
									//umeng game analyze.
									UMGameAgent.pay(4.0, "tech_point_" + CURRENT_TIMES, 1,4.0,30);
								}
								
								@Override
								public void failed() {
									
								}
							}, MmSdkConst.CHARGE_POINT_SMS_CODE[2]);
						}
						
						@Override
						public void onClickCancel() {
							
						}
					});
		}
	}

	/**
	 * 处理购买lord of war
	 */
	private void dealBuyLordOfWar() {
		// The same stored-count scheme as the tech point purchase, with its own key and a limit of
		// 4.
		String ret = DataMgr.instance().loadData("JunHun_Android_Data_Lord_Of_War_Times");
		if(TextUtils.isEmpty(ret) ) {
			DataMgr.instance().saveData("JunHun_Android_Data_Lord_Of_War_Times", "0");
			ret = "0";
		}
		
		int currentBuyTime = Integer.parseInt(ret);
		if (currentBuyTime >= 4) {
			DialogMgr.instance().showInfoDialog(backgroundHUD,
					"购买" + MmSdkConst.CHARGE_POINT_NAME[9] + "次数已经达到4次，无法继续购买");
		} else {
			// 点击的时候保存当前购买的次数，在支付成功后，把该次数加1保存
			final int CURRENT_TIMES = currentBuyTime;
			DialogMgr.instance().showInfoDialog(backgroundHUD,
					"购买" + MmSdkConst.CHARGE_POINT_NAME[9]
							+ "[30个杀伤性超级武器（10个燃烧、10个轰炸、10个狙杀）以及5点科技点]，将花费6元，限购4次，是否购买？",
					new DialogMgr.OnDialogClickListener() {						
						@Override
						public void onClickOk() {
							// Success grants 10 bomber, 10 burning and 10 snipe weapons plus 5
							// tech points, redraws, and stores the count captured at click time
							// plus one.
							DoChargeMgr.instance().doChargeCmcc(AppContext.getGameActivityInstace(), new DoChargeMgr.DoChargeListener() {
								
								@Override
								public void succeed() {
									SuperWeaponMgr.instance().bomberCountChange(10);
									SuperWeaponMgr.instance().burningCountChange(10);
									SuperWeaponMgr.instance().snipeCountChange(10);
									TechTree.instance().changeSP(5);
									selectionRefresh(false);

									// 保存本次次数。
									DataMgr.instance().saveData("JunHun_Android_Data_Lord_Of_War_Times", (CURRENT_TIMES+1) + "");
									
									//umeng game analyze.
									UMGameAgent.pay(6.0, "lord_of_war",1,6.0,30);
								}
								
								@Override
								public void failed() {
									
								}
							}, MmSdkConst.CHARGE_POINT_SMS_CODE[9]);
						}
						
						@Override
						public void onClickCancel() {
							
						}
					}); 
		}
	}

    /**
     * Builds the combat map page: two region maps, the right intro board with title tiles,
     * difficulty and start buttons, and one clickable flag plus a waving animation per stage. It
     * uses the asset base path left by the caller.
     */
    private void loadCombatSmallSceneRes(Engine engine) {
        combatSmallScene = new SmallScene(0, 0, camera.getWidth(), camera.getHeight(), engine.getVertexBufferObjectManager());
        combatTextureAtlas = new BuildableBitmapTextureAtlas(engine.getTextureManager(), 1200, 1172, TextureOptions.BILINEAR);

        combatEuropeMapTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "combat_europe_map.png");
        combatAffricaMapTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "combat_affrica_map.png");
        combatSelectTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "combat_select.png");
        combatStartGameTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "start_game.png");

        combatDiffEasySelectedTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "difficaulty_easy_selected.png");
        combatDiffEasyTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "difficaulty_easy.png");
        combatDiffEasyPressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "difficaulty_easy_press.png");

        combatDiffMiddleSelectedTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "difficaulty_middle_selected.png");
        combatDiffMiddleTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "difficaulty_middle.png");
        combatDiffMiddlePressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "difficaulty_middle_press.png");

        combatDiffHardSelectedTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "difficaulty_hard_selected.png");
        combatDiffHardTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "difficaulty_hard.png");
        combatDiffHardPressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "difficaulty_hard_press.png");
        
        combatStartGameDiffEasyTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "button_start_game_easy_select.png");
        combatStartGameDiffEasyPressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "button_start_game_easy_press.png");
        combatStartGameDiffMiddleTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "button_start_game_middle_select.png");
        combatStartGameDiffMiddlePressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "button_start_game_middle_press.png");
        combatStartGameDiffHardTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "button_start_game_hard_select.png");
        combatStartGameDiffHardPressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "button_start_game_hard_press.png");

        combatTitleTiledWord = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "combat_title_word.png", 1, 18);
        TextureRegion missionUnpassTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "star_unpass_mission.png");
        TextureRegion missionDiffTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "star_diff_mission.png");
        TextureRegion missionSideTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "star_side_mission.png");
        TextureRegion missionMainTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "star_main_mission.png");

        try {
            combatTextureAtlas.build(new BlackPawnTextureAtlasBuilder<>(1, 1, 1));
            combatTextureAtlas.load();
        } catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            e.printStackTrace();
            JTLog.e("MainMenuScene", "Fatal error : " + e.getLocalizedMessage());
        }

        combatTitleFont = FontFactory.create(engine.getFontManager(), engine.getTextureManager(), 256, 256, TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 22, 0xFFDDD08A);
        combatTitleFont.load();

        combatDescFont = FontFactory.create(engine.getFontManager(), engine.getTextureManager(), 600, 512, TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 17, 0xFFDCD8BF);
        combatDescFont.load();

        // Both maps share one spot; changeToCombatScene shows one and hides the other.
        combatEuropeMap = new Sprite(36, 43, combatEuropeMapTextureRegion, engine.getVertexBufferObjectManager());
        combatAffricaMap = new Sprite(36, 43, combatAffricaMapTextureRegion, engine.getVertexBufferObjectManager());
        combatSmallScene.attachChild(combatEuropeMap);
        combatSmallScene.attachChild(combatAffricaMap);
        combatSmallScene.attachChild(rightIntroBoard);

        combatTiledTitle = new TiledSprite(0, 0, combatTitleTiledWord, engine.getVertexBufferObjectManager());
        combatTiledTitle.setPosition(40, 65);
        rightIntroBoard.attachChild(combatTiledTitle);

        combatSelect = new Sprite(0, 0, combatSelectTextureRegion, engine.getVertexBufferObjectManager());
        combatSmallScene.attachChild(combatSelect);
        
        AppContext.getGameActivityInstace().setLoadingPercent(0.3f);
        
        combatFlag = new StageFlag[StageMgr.instance().getStageCount()];
        combatAnimationFlag = new ClipSprite[StageMgr.instance().getStageCount()];
        for (int i = 0; i < combatFlag.length; i++) {
            
            // Progress moves from 0.3 to 0.5 across the flags: with 27 flags, flag 13 sets 0.3 +
            // 0.2 * 13 / 26 = 0.4.
            AppContext.getGameActivityInstace().setLoadingPercent(0.3f + 0.2f * i / (float)(combatFlag.length - 1));
            
            Stage stage = StageMgr.instance().getStage(i);
            // The flag sits at the stage's map position offset by 22,41 with its own copy of the
            // region, stays touchable while hidden, and gets three mission markers.
            combatFlag[i] = new StageFlag(stage.getPosXInCombatMap() + 22, stage.getPosYInCombatMap() + 41, combatFlagTextureRegion.deepCopy(), engine.getVertexBufferObjectManager());
            combatFlag[i].setAlwaysHasTouchArea(true);
            combatFlag[i].setVisible(false);
            combatFlag[i].setShow(true);
            combatFlag[i].setMissionSprite(i, engine, missionUnpassTextureRegion, missionUnpassTextureRegion, missionUnpassTextureRegion, missionDiffTextureRegion, missionSideTextureRegion, missionMainTextureRegion);
            Animations animations = AnimationDecoder.instance().getAnimations(getFlagAnimationName(i));
            // The animation sits directly under the flag.
            combatAnimationFlag[i] = new ClipSprite(
                combatFlag[i].getX(), combatFlag[i].getY() + combatFlag[i].getHeight(), 0, 0, animations, engine.getVertexBufferObjectManager());
            combatAnimationFlag[i].setCurrentAnimationFPS(10);
            effectList.add(combatAnimationFlag[i]);
            combatAnimationFlag[i].startAnimation();
            combatSmallScene.attachChild(combatAnimationFlag[i]);

            final int INDEX = i;
            
            combatFlag[i].setZIndex(10);
            combatFlag[i].bindStage(stage);
            combatFlag[i].setOnClickListener(new ButtonSprite.OnClickListener() {
                @Override
                public void onClick(ButtonSprite pButtonSprite, 
                                    float pTouchAreaLocalX, float pTouchAreaLocalY) {
                    // A stage in state 0 hides all start buttons and disables the difficulty
                    // choice; any other state enables all three difficulty buttons.
                    if (combatFlag[INDEX].getBindedStage().getState() == 0) {
                        buttonStartGameEasy.setVisible(false);
                        buttonStartGameMiddle.setVisible(false);
                        buttonStartGameHard.setVisible(false);
                        buttonEasy.setEnabled(false);
                        buttonMiddle.setEnabled(false);
                        buttonHard.setEnabled(false);
                    } else {
                        buttonEasy.setEnabled(true);
                        buttonMiddle.setEnabled(true);
                        buttonHard.setEnabled(true);
                    }
                    
                    // Only a change of selection retitles the board, moves the frame and records
                    // the current stage.
                    if (!combatFlag[INDEX].isSelected()) {
                        combatTiledTitle.setCurrentTileIndex(INDEX);
                        combatSelection(INDEX);
                        AppContext.m_nCurrStage = INDEX;
                    }
                }
            });
            registerTouchArea(combatFlag[i]);
            combatSmallScene.attachChild(combatFlag[i]);
        }

        // Difficulty buttons at x 6, 86 and 168 on the intro board; each shows only its own start
        // button.
        buttonEasy = new ButtonSprite(6, 278, combatDiffEasyTextureRegion,
                combatDiffEasyPressTextureRegion, combatDiffEasyTextureRegion, engine.getVertexBufferObjectManager());
        buttonEasy.setOnClickListener(new ButtonSprite.OnClickListener() {
            @Override
            public void onClick(ButtonSprite pButtonSprite, 
                                float pTouchAreaLocalX, float pTouchAreaLocalY) {
                buttonStartGameEasy.setVisible(true);
                buttonStartGameMiddle.setVisible(false);
                buttonStartGameHard.setVisible(false);
            }
        });
        
        buttonStartGameEasy = new ButtonSprite(6, 278, combatStartGameDiffEasyTextureRegion,
                combatStartGameDiffEasyPressTextureRegion, engine.getVertexBufferObjectManager()) {
            // The lower part, from height / 1.7 down, is fully touchable; in the upper part only
            // the left third is. Subtracting the board and button positions makes the coordinates
            // local to the button, so the three overlapping start buttons each own one third
            // above.
            public boolean contains(float pX, float pY)	{
                // In the upper part only the leftmost third is touchable
                if (!isVisible() || ((pY - getY() - rightIntroBoard.getY() < getHeight()/1.7f) && 
                                     (pX - getX() - rightIntroBoard.getX() > getWidth()/3))) {
                    return false;
                } 

                return super.contains(pX, pY);
            }
        };
        
        buttonStartGameEasy.setOnClickListener(new ButtonSprite.OnClickListener() {
            public void onClick(ButtonSprite pButtonSprite, 
                                float pTouchAreaLocalX, float pTouchAreaLocalY) {
                boolean isSelected = false;
                 
                // Starting needs a selected flag; stage 0 on easy also arms the one-time tutorial.
                for (int i = 0; i < combatFlag.length; i++) {
                    if (combatFlag[i].isSelected()) {
                        isSelected = true;
                        break;
                    }
                }
                if (isSelected) {
                    if (AppContext.m_nCurrStage == 0) {
                        TeachModeMgr.instance().setTeachModeTriggerOneTime();
                    }

                    // Difficulty 0 is easy, 1 middle, 2 hard.
                    MissionMgr.instance().setDiff(0);
                    gotoStage();
                }
            }
        });
        buttonStartGameEasy.setVisible(false);

        buttonMiddle = new ButtonSprite(86, 278, combatDiffMiddleTextureRegion,
                combatDiffMiddlePressTextureRegion, combatDiffMiddleTextureRegion, engine.getVertexBufferObjectManager());
        buttonMiddle.setOnClickListener(new ButtonSprite.OnClickListener() {
            @Override
            public void onClick(ButtonSprite pButtonSprite, 
                                float pTouchAreaLocalX, float pTouchAreaLocalY) {
                buttonStartGameEasy.setVisible(false);
                buttonStartGameMiddle.setVisible(true);
                buttonStartGameHard.setVisible(false);
            }
        });

        buttonStartGameMiddle = new ButtonSprite(6, 278, combatStartGameDiffMiddleTextureRegion,
                combatStartGameDiffMiddlePressTextureRegion, engine.getVertexBufferObjectManager()) {
            // In the upper part only the middle third is touchable.
            public boolean contains(float pX, float pY)	{
                // In the upper part only the middle third is touchable
                if (!isVisible() || ((pY - getY() - rightIntroBoard.getY() < getHeight()/1.7f) && 
                      ((pX - getX() - rightIntroBoard.getX() < getWidth()/3) 
                      || (pX - getX() - rightIntroBoard.getX() > getWidth() * 2/3)
                 ))) {
                    return false;
                } 

                return super.contains(pX, pY);
            }
        };

        buttonStartGameMiddle.setOnClickListener(new ButtonSprite.OnClickListener() {
            public void onClick(ButtonSprite pButtonSprite, 
                                float pTouchAreaLocalX, float pTouchAreaLocalY) {
                boolean isSelected = false;
                 
                for (int i = 0; i < combatFlag.length; i++) {
                    if (combatFlag[i].isSelected()) {
                        isSelected = true;
                        break;
                    }
                }
                if (isSelected) {
                    MissionMgr.instance().setDiff(1);
                    gotoStage();
                }
            }
        });
        
        buttonStartGameMiddle.setVisible(false);
        // Middle and hard stay disabled until tutorial point 1 is reached.
        if (!TeachModeMgr.instance().isPointReached(1)) {
            buttonMiddle.setEnabled(false);
        }

        buttonHard = new ButtonSprite(168, 278, combatDiffHardTextureRegion,
                combatDiffHardPressTextureRegion, combatDiffHardTextureRegion, engine.getVertexBufferObjectManager());
        buttonHard.setOnClickListener(new ButtonSprite.OnClickListener() {
            @Override
            public void onClick(ButtonSprite pButtonSprite, 
                                float pTouchAreaLocalX, float pTouchAreaLocalY) {
                buttonStartGameEasy.setVisible(false);
                buttonStartGameMiddle.setVisible(false);
                buttonStartGameHard.setVisible(true);
            }
        });

        buttonStartGameHard = new ButtonSprite(6, 278, combatStartGameDiffHardTextureRegion,
                combatStartGameDiffHardPressTextureRegion, engine.getVertexBufferObjectManager()) {
            // In the upper part only the right third is touchable.
            public boolean contains(float pX, float pY)	{
                // In the upper part only the rightmost third is touchable
                if (!isVisible() || ((pY - getY() - rightIntroBoard.getY() < getHeight()/1.7f) && 
                                     (pX - getX() - rightIntroBoard.getX() < getWidth() * 2/3))) {
                    return false;
                } 

                return super.contains(pX, pY);
            }
        };
        buttonStartGameHard.setOnClickListener(new ButtonSprite.OnClickListener() {
            public void onClick(ButtonSprite pButtonSprite, 
                                float pTouchAreaLocalX, float pTouchAreaLocalY) {
                boolean isSelected = false;
                 
                for (int i = 0; i < combatFlag.length; i++) {
                    if (combatFlag[i].isSelected()) {
                        isSelected = true;
                        break;
                    }
                }
                if (isSelected) {
                    MissionMgr.instance().setDiff(2);
                    gotoStage();
                }
            }
        });
        
        buttonStartGameHard.setVisible(false);
        if (!TeachModeMgr.instance().isPointReached(1)) {
            buttonHard.setEnabled(false);
        }

        // The easy start button is the one shown first.
        buttonStartGameEasy.setVisible(true);
        buttonStartGameMiddle.setVisible(false);
        buttonStartGameHard.setVisible(false);

        rightIntroBoard.attachChild(buttonEasy);
        rightIntroBoard.attachChild(buttonMiddle);
        rightIntroBoard.attachChild(buttonHard);
        registerTouchArea(buttonStartGameEasy);
        rightIntroBoard.attachChild(buttonStartGameEasy);
        registerTouchArea(buttonStartGameMiddle);
        rightIntroBoard.attachChild(buttonStartGameMiddle);
        registerTouchArea(buttonStartGameHard);
        rightIntroBoard.attachChild(buttonStartGameHard);

        registerTouchArea(buttonEasy);
        registerTouchArea(buttonMiddle);
        registerTouchArea(buttonHard);
        
        // Sorts by z so the flags (z 10) draw above the maps and the animations.
        combatSmallScene.sortChildren();
        
        backgroundHUD.attachChild(combatSmallScene);
        // The page starts hidden until a cover is tapped.
        combatSmallScene.hideAllChildren(combatSmallScene);
    }

	/**
	 * Called once the target page has been shown, after any out transition.
	 */
	interface SmallSceneChangeListener {
		void onFinish();
	}

	/**
	 * Plays the stage's story first when the story manager asks for it, passing a runnable that
	 * then enters the game; otherwise it enters the game directly. The stage is
	 * AppContext.m_nCurrStage, set by flag selection.
	 */
	private void gotoStage() {
		if (StoryOfBattleFieldAndCombatMgr.instance().checkShouldShowCombatStory(AppContext.m_nCurrStage)) {

			Runnable goToGameScene = new Runnable() {

				@Override
				public void run() {
					AppContext.getGameActivityInstace().changeToGameScene();
				}

			};

			AppContext.getGameActivityInstace().storyScene.setBattleFieldOrCombatIndex(-1, AppContext.m_nCurrStage);
			AppContext.getGameActivityInstace().changeToStoryScene(goToGameScene);

		} else {
			AppContext.getGameActivityInstace().changeToGameScene();
		}
	}

	/**
	 * Centres the selection frame on the flag with offset -(frameW - flagW) / 2, so a 60 px frame
	 * over a 40 px flag sits 10 px up and left. It clears every flag's selection before selecting
	 * this one, records the stage, sets the title tile and rebuilds the title and description
	 * texts.
	 */
	private void combatSelection(int combatIndex) {
		final float OFFSET_X = -(combatSelectTextureRegion.getWidth() - combatFlagTextureRegion.getWidth()) / 2;
		final float OFFSET_Y = -(combatSelectTextureRegion.getHeight() - combatFlagTextureRegion.getHeight()) / 2;
		combatSelect.setVisible(true);
		combatSelect.setX(combatFlag[combatIndex].getX() + OFFSET_X);
		combatSelect.setY(combatFlag[combatIndex].getY() + OFFSET_Y);

		for (int i = 0; i < combatFlag.length; i++) {
			combatFlag[i].setSelected(false);
		}
		combatFlag[combatIndex].setSelected(true);
		AppContext.m_nCurrStage = combatIndex;
		combatTiledTitle.setCurrentTileIndex(combatIndex);

		createTextAnimation("combatTitleAnimation", combatTitleAnimation);

		createTextAnimation("combatDescAnimation", combatDescAnimation);
	}

	/**
	 * Fills the honor bar with (honor above rank / honor span of rank) * 54 blocks, truncated:
	 * 300/600 gives 27 blocks at x 0, 2, ..., 52. The text shows over/span, or MAX at rank 12,
	 * centred on x 177, and the badge is rebuilt on the update thread at its old spot and parent.
	 */
	public void refreshHonor() {
		final float rate = (float) HonorMgr.instance().getEXPOverCurrentRank() / HonorMgr.instance().getEXPCurrentRank();
		final int NUMBER = (int) (rate * 54);
		// The batch is cleared before the blocks are drawn again and submitted.
		honorSpriteBatch.reset();
		for (int i = 0; i < NUMBER; i++) {
			honorRect.setX(i * 2);
			honorSpriteBatch.draw(honorRect);
		}
		honorSpriteBatch.submit();

		final String NUMBER_STRING = new StringBuilder().append(HonorMgr.instance().getEXPOverCurrentRank()).append("/")
				.append(HonorMgr.instance().getEXPCurrentRank()).toString();
		if (HonorMgr.instance().getCurrentRank() == 12) {
			honorText.setText("MAX");
		} else {
			honorText.setText(NUMBER_STRING);
		}

		honorText.setX(177 - honorText.getWidth() / 2);
		honorText.setY(33);

		engine.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				final IEntity parent = honorRank.getParent();
				final float X = honorRank.getX();
				final float Y = honorRank.getY();
				honorRank.detachSelf();
				honorRank.dispose();
				final int RANK = HonorMgr.instance().getCurrentRank();
				honorRank = new Sprite(X, Y, rankTextureRegions[RANK], engine.getVertexBufferObjectManager());
				parent.attachChild(honorRank);
			}

		});
	}

	/**
	 * Shows the nine flags of one battlefield (indices 9b to 9b+8), hides the rest and clears
	 * every selection, then selects the first visible flag in state 2, falling back to the block's
	 * last flag; b = 1 shows 9..17 and falls back to 17.
	 */
	private void refreshCombatStageStates(int battleIndex) {
		// each battlefield owns a block of nine stages
		for (int i = 0; i < combatAnimationFlag.length; i++) {
			if (i >= 9 * battleIndex && i < 9 * (battleIndex + 1)) {
				combatAnimationFlag[i].setVisible(true);
				combatFlag[i].setShow(true);
			} else {
				combatAnimationFlag[i].setVisible(false);
				combatFlag[i].setShow(false);
			}
			combatFlag[i].setSelected(false);
		}
		for (int i = 0; i < combatAnimationFlag.length; i++) {
			if (combatAnimationFlag[i].isVisible() && combatFlag[i].getBindedStage().getState() == 2) {
				combatSelection(i);
				return;
			}
		}
		combatSelection(9 * battleIndex + 9 - 1);
	}

	/**
	 * Moves the arrow from X to X-12 and back over 0.8 s; when finished it registers a new run
	 * from the arrow's position, which is X again, so the nudge repeats.
	 */
	private void dealLeftButton(final ButtonSprite button) {
		final float X = button.getX();
		final float Y = button.getY();
		PathModifier.Path path = new PathModifier.Path(new float[] { X, X - 12, X }, new float[] { Y, Y, Y });
		pmLeftButton = new PathModifier(0.8f, path, new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				dealLeftButton(button);
			}

			@Override
			public void onManagedUpdate(IModifier<IEntity> pModifier, IEntity pItem) {
			}
		});
		pmLeftButton.setAutoUnregisterWhenFinished(true);
		button.registerEntityModifier(pmLeftButton);
	}

	/**
	 * The mirror of dealLeftButton, moving 12 px right and back.
	 */
	private void dealRightButton(final ButtonSprite button) {
		final float X = button.getX();
		final float Y = button.getY();
		PathModifier.Path path = new PathModifier.Path(new float[] { X, X + 12, X }, new float[] { Y, Y, Y });
		pmRightButton = new PathModifier(0.8f, path, new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				dealRightButton(button);
			}

			@Override
			public void onManagedUpdate(IModifier<IEntity> pModifier, IEntity pItem) {
			}
		});
		pmRightButton.setAutoUnregisterWhenFinished(true);
		button.registerEntityModifier(pmRightButton);
	}

	/**
	 * Opening a side page records it in sceneState before the page switch; reopening the current
	 * page does nothing.
	 */
	private void changeToSuperWeaponScene() {
		if (currentSmallScene != superWeaponSmallScene) {
			gotoSmallTag();
			changeToSmallScene(superWeaponSmallScene, false);
		}
	}

	private void changeToTechTreeScene() {
		if (currentSmallScene != techTreeSmallScene) {
			gotoSmallTag();
			changeToSmallScene(techTreeSmallScene, false);
		}
	}

	private void changeToSettingScene() {
		if (currentSmallScene != settingSmallScene) {
			gotoSmallTag();
			changeToSmallScene(settingSmallScene, false);
		}
	}

	private void changeToHelpAndAboutScene() {
		if (currentSmallScene != helpAndAboutSmallScene) {
			gotoSmallTag();
			changeToSmallScene(helpAndAboutSmallScene, false);
		}
	}

	public void setRunAfterLoadingFinish(Runnable runAfterLoadingFinish) {
		this.runAfterLoadingFinish = runAfterLoadingFinish;
	}

	/**
	 * Does nothing when the map page is already shown. Without a pending battlefield story it
	 * animates to the map, shows the Europe map for cover 0 or the Africa map for any other, and
	 * shows that cover's nine flags. With a story, it stores a runnable for the next load that
	 * switches to the map at once, then shows the story, whose end reloads the main menu.
	 */
	private void changeToCombatScene(final int combatIndex) {
		if (currentSmallScene != combatSmallScene) {
			if (!StoryOfBattleFieldAndCombatMgr.instance().checkShouldShowBattleFieldStory(combatIndex)) {
				gotoBigTag();
				changeToSmallScene(combatSmallScene, false, new SmallSceneChangeListener() {

					@Override
					public void onFinish() {
						engine.runOnUpdateThread(new Runnable() {

							@Override
							public void run() {
								if (combatIndex == 0) {
									combatEuropeMap.setVisible(true);
									combatAffricaMap.setVisible(false);
								} else {
									combatEuropeMap.setVisible(false);
									combatAffricaMap.setVisible(true);
								}
								refreshCombatStageStates(combatIndex);
							}

						});
					}

				});
			} else {
				Runnable goToMainMenuScene = new Runnable() {

					@Override
					public void run() {
						AppContext.getGameActivityInstace().changeToMainMenuScene();
					}

				};

				runAfterLoadingFinish = new Runnable() {

					@Override
					public void run() {
						gotoBigTag();
						changeToSmallScene(combatSmallScene, true);
						engine.runOnUpdateThread(new Runnable() {

							@Override
							public void run() {
								if (combatIndex == 0) {
									combatEuropeMap.setVisible(true);
									combatAffricaMap.setVisible(false);
								} else {
									combatEuropeMap.setVisible(false);
									combatAffricaMap.setVisible(true);
								}
								// Reads currentBattleFieldIndex when the runnable runs; releaseRes
								// does not reset that index.
								refreshCombatStageStates(currentBattleFieldIndex);
							}

						});
					}

				};

				AppContext.getGameActivityInstace().storyScene.setBattleFieldOrCombatIndex(combatIndex, -1);
				AppContext.getGameActivityInstace().changeToStoryScene(goToMainMenuScene);
			}
		}
	}

	/**
	 * Queues a jump to the tech tree (state 10, then 11) for the next load and asks the activity
	 * to show the main menu.
	 */
	public void changeToTechTreeImmediately() {
		runAfterLoadingFinish = new Runnable() {

			@Override
			public void run() {
				gotoBigTag();
				gotoSmallTag();
				changeToSmallScene(techTreeSmallScene, true);
			}

		};
		AppContext.getGameActivityInstace().changeToMainMenuScene();
	}

	/**
	 * Queues an animated jump to the combat map of the cover last in view, hiding the arrows
	 * afterwards, then asks the activity to show the main menu.
	 */
	public void changeToCombatSelectionImmediately() {
		runAfterLoadingFinish = new Runnable() {

			@Override
			public void run() {
				gotoBigTag();
				changeToSmallScene(combatSmallScene, false, new SmallSceneChangeListener() {

					@Override
					public void onFinish() {
						engine.runOnUpdateThread(new Runnable() {

							@Override
							public void run() {
								if (currentBattleFieldIndex == 0) {
									combatEuropeMap.setVisible(true);
									combatAffricaMap.setVisible(false);
								} else {
									combatEuropeMap.setVisible(false);
									combatAffricaMap.setVisible(true);
								}
								refreshCombatStageStates(currentBattleFieldIndex);
								hideArrow();
							}

						});
					}

				});
			}

		};
		AppContext.getGameActivityInstace().changeToMainMenuScene();
	}

	private void changeToBattleFieldScene() {
		changeToSmallScene(battleFieldSmallScene, false);
	}

	private void changeToSmallScene(final SmallScene targetScene, final boolean isImmediately) {
		changeToSmallScene(targetScene, isImmediately, null);
	}

	/**
	 * Locks touch, hides the arrows when leaving the cover strip, and finishes the leaving page's
	 * texts or saves its settings. It then switches at once, or plays the out transition first and
	 * switches on the update thread. showSmallScene lifts the lock.
	 */
	private void changeToSmallScene(final SmallScene targetScene, final boolean isImmediately, final SmallSceneChangeListener lis) {
		touchLock = true;
		if (currentSmallScene == battleFieldSmallScene) {
			hideArrow();
		}
		releaseSmallSceneRes(currentSmallScene);
		if (isImmediately) {
			loadSmallSceneResourse(targetScene);
			showSmallScene(targetScene, true);
			if (lis != null) {
				lis.onFinish();
			}
		} else {
			currentSmallScene.startToOut(true, touchLockRectangle, new SmallScene.InOutListener() {

				@Override
				public void onFinished() {
					engine.runOnUpdateThread(new Runnable() {

						@Override
						public void run() {
							loadSmallSceneResourse(targetScene);
							showSmallScene(targetScene, false);
							if (lis != null) {
								lis.onFinish();
							}
						}

					});
				}

			});

		}
	}

	/**
	 * State 0 or 1 becomes 1; 10 or 11 becomes 11.
	 */
	private void gotoSmallTag() {
		if (sceneState <= 1) {
			sceneState = 1;
		} else if (sceneState <= 21) {
			sceneState = 11;
		}
	}

	/**
	 * Entering the combat map always sets state 10.
	 */
	private void gotoBigTag() {
		sceneState = 10;
	}

	/**
	 * On the update thread: disables both detectors, detaches the old title, then picks the target
	 * page's title and re-enables detectors (both on the cover strip, scroll only on help). The
	 * combat page drops its old texts and the super weapon page redraws its purchase items.
	 */
	private void loadSmallSceneResourse(final SmallScene targetScene) {
		AppContext.getGameActivityInstace().runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				scrollDetector.setEnabled(false);
				gestureDetectorAdapter.setEnabled(false);
				backgroundSprite.detachChild(titleText);
				if (targetScene == battleFieldSmallScene) {
					scrollDetector.setEnabled(true);
					gestureDetectorAdapter.setEnabled(true);
					titleText = selectBattleFieldText;
				} else if (targetScene == settingSmallScene) {
					titleText = settingText;
				} else if (targetScene == helpAndAboutSmallScene) {
					scrollDetector.setEnabled(true);
					titleText = helpAndAboutText;
				} else if (targetScene == techTreeSmallScene) {
					titleText = techTreeText;
				} else if (targetScene == combatSmallScene) {
					titleText = selectCombatText;
					if (combatDescAnimation != null) {
						combatDescAnimation.hide();
						combatDescAnimation.release();
						combatDescAnimation = null;
					}
					if (combatTitleAnimation != null) {
						combatTitleAnimation.hide();
						combatTitleAnimation.release();
						combatTitleAnimation = null;
					}
				} else if (targetScene == superWeaponSmallScene) {
					titleText = superWeaponText;
					SuperWeaponPurchaseMgr.instance().drawPurchaseItems();
				}
				backgroundSprite.attachChild(titleText);
			}

		});
	}

	/**
	 * Leaving the tech tree or combat page makes their text animations finish at once.
	 */
	private void releaseSmallSceneRes(SmallScene target) {
		if (target == techTreeSmallScene) {
			if (techNodeDescAnimation != null) {
				techNodeDescAnimation.setImmediately(true);
			}
			if (techNodeNextLevelDescAnimation != null) {
				techNodeNextLevelDescAnimation.setImmediately(true);
			}
		} else if (target == combatSmallScene) {
			if (combatDescAnimation != null) {
				combatDescAnimation.setImmediately(true);
			}
			if (combatTitleAnimation != null) {
				combatTitleAnimation.setImmediately(true);
			}
		} else if (target == settingSmallScene) {
			// Leaving the settings page saves the volumes, as leaving the in-game settings does.
			SoundPlayingMgr.instance().saveToDatabase();
		}
	}

	/**
	 * Hides the old page and restores the new one; the cover strip also gets its arrows back and a
	 * snap. The refresh is forced because touchLock is still set. Immediate switches unlock and
	 * check tutorials now, the others only after the in transition.
	 */
	private void showSmallScene(SmallScene targetScene, boolean isImmediately) {
		currentSmallScene.hideAllChildren(currentSmallScene);
		currentSmallScene = targetScene;
		currentSmallScene.restoreAllChildren(currentSmallScene);
		if (currentSmallScene == battleFieldSmallScene) {
			showArrow();
			toggleCover();
		}
		selectionRefresh(true);
		targetScene.onShow();
		if (isImmediately) {
			touchLock = false;
			checkTeachMode();
		} else {
			targetScene.startToIn(touchLockRectangle, new SmallScene.InOutListener() {

				@Override
				public void onFinished() {
					touchLock = false;
					checkTeachMode();
				}

			});
		}
	}

	/**
	 * Runs the tutorial check for the page now shown; the settings and help pages have none.
	 */
	private void checkTeachMode() {
		if (currentSmallScene == battleFieldSmallScene) {
			checkMainMenuTeachMode();
		} else if (currentSmallScene == combatSmallScene) {
			checkCombatTeachMode();
		} else if (currentSmallScene == techTreeSmallScene) {
			checkTechTreeTeachMode();
		} else if (currentSmallScene == superWeaponSmallScene) {
			checkSuperWeaponTeachMode();
		}
	}

	/**
	 * True while touch is locked or the given entity is hidden; the handlers pass themselves or
	 * the scene.
	 */
	public static boolean isLockTouch(IEntity pEntity) {
		return touchLock || pEntity.isVisible() == false;
	}

	// ////////////////////////////// teach mode //////////////
	private void checkCombatTeachMode() {
		// Tutorial 1 highlights the easy start button at 504,319, which is the intro board at
		// 498,41 plus the button at 6,278.
		int ret = TeachModeMgr.instance().triggerTeachMode(1);
		if (ret != -1) {
			TeachModeMgr.instance().setParent(backgroundHUD, MainMenuScene.this);
			TeachModeMgr.instance().prepareTeachSteps(ret);
			TeachModeMgr.instance().showTeachSteps(new Rectangle(504, 319, buttonStartGameEasy.getWidth(), buttonStartGameEasy.getHeight(), engine.getVertexBufferObjectManager()));
		}
	}

	private void checkTechTreeTeachMode() {
		// Tutorials 2..5 each highlight a region: the whole screen, a fixed box, the upgrade
		// button moved to screen coordinates by the intro panel's 549,81, or another fixed box.
		int ret = TeachModeMgr.instance().triggerTeachMode(2, 3, 4, 5);
		if (ret != -1) {
			TeachModeMgr.instance().setParent(backgroundHUD, MainMenuScene.this);
			TeachModeMgr.instance().prepareTeachSteps(ret);
			Rectangle dstRect = null;
			if (ret == 2) {
				dstRect = new Rectangle(0, 0, camera.getWidth(), camera.getHeight(), engine.getVertexBufferObjectManager());
			} else if (ret == 3) {
				dstRect = new Rectangle(378, 89, 70, 34, engine.getVertexBufferObjectManager());
			} else if (ret == 4) {
				dstRect = new Rectangle(buttonTechNodeUpgrade.getX() + 549, buttonTechNodeUpgrade.getY() + 81, buttonTechNodeUpgrade.getWidth(), buttonTechNodeUpgrade.getHeight(), engine.getVertexBufferObjectManager());
			} else if (ret == 5) {
				dstRect = new Rectangle(569, 93, 160, 44, engine.getVertexBufferObjectManager());
			}
			TeachModeMgr.instance().showTeachSteps(dstRect);
		}
	}

	private void checkSuperWeaponTeachMode() {
		// Tutorials 6..8 are shown without a highlight.
		int ret = TeachModeMgr.instance().triggerTeachMode(6, 7, 8);
		if (ret != -1) {
			TeachModeMgr.instance().setParent(backgroundHUD, MainMenuScene.this);
			TeachModeMgr.instance().prepareTeachSteps(ret);
			TeachModeMgr.instance().showTeachSteps(null);
		}
	}

	private void checkMainMenuTeachMode() {
		// Cover-strip tutorial 0 locks touch, waits 1.5 s on a background thread, then shows the
		// steps and unlocks.
		final int ret = TeachModeMgr.instance().triggerTeachMode(0);
		if (ret != -1) {
			touchLock = true;
			new Thread() {
				public void run() {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					TeachModeMgr.instance().setParent(backgroundHUD, MainMenuScene.this);
					TeachModeMgr.instance().prepareTeachSteps(ret);
					TeachModeMgr.instance().showTeachSteps(null);
					touchLock = false;
				}
			}.start();
		}
	}

	/**
	 * show the 2 arrows
	 */
	private void showArrow() {
		buttonLeft.setVisible(true);
		buttonRight.setVisible(true);

	}

	/**
	 * hide the 2 arrows
	 */
	private void hideArrow() {
		if (buttonLeft != null) {
			buttonLeft.setVisible(false);
		}
		if (buttonRight != null) {
			buttonRight.setVisible(false);
		}
	}

	public void onResume() {
		JTLog.e("MainMenuScene", "onResume");
	}

	public void onPause() {
		JTLog.e("MainMenuScene", "onPause");

	}

	/**
	 * on Show
	 */
	public void onShow() {
		// Re-snaps the strip to the cover in view and starts a background update check.
		if (currentSmallScene == battleFieldSmallScene) {
			toggleCover(currentBattleFieldIndex);
		}
		Log.e("", "start checking selfupgrade");
		UpdateCheck updateCheck = UpdateCheck.instance(AppContext.getGameActivityInstace());
		updateCheck.checkNewVersionDoInBackground();
	}

	/**
	 * on Back
	 */
	public void onKeyBack() {
		// Back is ignored while touch is locked, a tutorial is showing or the reset board is open.
		if (touchLock == false && (TeachModeMgr.instance().isShowing() == false) && (fullScreenCover == null || fullScreenCover.isVisible() == false)) {
			// Prepares a Looper on the calling thread if it has none before routing the back
			// press.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			sceneRouterPressBack();
			if (Looper.myLooper() == null) {
				Looper.loop();
			}
		}
	}

	private void sceneRouterPressBack() {
		// State 0 sends message 0 to the activity handler. Otherwise the state drops by one: 11
		// becomes 10 and returns to the combat map, while 1 and 10 drop below 10 and return to the
		// cover strip at state 0.
		if (sceneState == 0) {
			AppContext.getGameActivityInstace().handler.sendEmptyMessage(0);
		} else {
			sceneState--;
			if (sceneState == 10) {
				sceneState = 10;
				changeToCombatScene(currentBattleFieldIndex);

			} else if (sceneState < 10) {
				sceneState = 0;
				changeToBattleFieldScene();

			}
		}

	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	public boolean selectionRefresh(boolean isForceRefresh) {
		// Skipped while touch is locked unless forced; the method always returns false, so
		// handlers that return its result do not consume the touch.
		if (isLockTouch(MainMenuScene.this) && !isForceRefresh) {
			return false;
		}
		notifyTechCanUpgrade(canTechTreeUpgrade());
		// Weapon counters capped at 99, centred under each description, in the order burning,
		// light, wave, bomber, snipe.
		Tool.drawNumberAnchorCenterTop(engine, superWeaponBoard, numberListOfSuperWeapons.get(0), 70, 127, 0, techHavePointsNumberTextureRegion, SuperWeaponMgr.instance().getBurningCount(), 99);
		Tool.drawNumberAnchorCenterTop(engine, superWeaponBoard, numberListOfSuperWeapons.get(1), 70, 229, 0, techHavePointsNumberTextureRegion, SuperWeaponMgr.instance().getLightCount(), 99);
		Tool.drawNumberAnchorCenterTop(engine, superWeaponBoard, numberListOfSuperWeapons.get(2), 70, 332, 0, techHavePointsNumberTextureRegion, SuperWeaponMgr.instance().getWaveCount(), 99);
		Tool.drawNumberAnchorCenterTop(engine, superWeaponBoard, numberListOfSuperWeapons.get(3), 416, 127, 0, techHavePointsNumberTextureRegion, SuperWeaponMgr.instance().getBomberCount(), 99);
		Tool.drawNumberAnchorCenterTop(engine, superWeaponBoard, numberListOfSuperWeapons.get(4), 416, 229, 0, techHavePointsNumberTextureRegion, SuperWeaponMgr.instance().getSnipeCount(), 99);
		// Owned tech points, right-aligned at 167,62 on the intro panel, capped at 9999.
		Tool.drawNumberAnchorRT(engine, techIntroBoard, numberListOfHaveTechPoints, 167, 62, -3, techHavePointsNumberTextureRegion, TechTree.instance().getCurrentSP(), 9999);
		TechTree.instance().setLinesOpen(engine, techTreeBoard, techLineListTextureRegion);
		TechNode selectionNode = TechTree.instance().getSelection();
		if (selectionNode == null) {
			techTreeSelected.setVisible(false);
		} else {
			buttonTechNodeUpgrade.setEnabled(true);
			// A node at TECH_LEVEL_AVAILABLE_LEVEL_5 gets a disabled upgrade button.
			if (selectionNode.m_level == TechNode.TECH_LEVEL_AVAILABLE_LEVEL_5) {
				buttonTechNodeUpgrade.setEnabled(false);
			}
			techTreeSelected.setVisible(true);
			// The selection frame is drawn 2 px inside the node's position.
			float selectionTechNodeX = selectionNode.m_nPosX + 2;
			float selectionTechNodeY = selectionNode.m_nPosY + 2;
			techTreeSelected.setX(selectionTechNodeX);
			techTreeSelected.setY(selectionTechNodeY);
			// Next-level cost, capped at 999, and the required rank tile.
			Tool.drawNumberAnchorRT(engine, techIntroBoard, numberListOfLevelUpNeed, 167, 91, -3, techLevelUpNeedPointsNumberTextureRegion, selectionNode.getNextLevelPointsRequest(), 999);
			int rankLevel = selectionNode.getNextLevelRankRequest();
			techRequestRank.setCurrentTileIndex(rankLevel);
			techRequestRank.setVisible(true);
		}
		return false;

	}

	private boolean canTechTreeUpgrade() {
		// Requires unspent points and at least one node that can level up.
		return TechTree.instance().getCurrentSP() != 0 && TechTree.instance().canAnyTechNodeLevelUp();
	}

	private void createCombatTitle() {
	}

	private void createCombatDesc() {
		// Replaces the description with the stage text of the first selected flag; nothing happens
		// when flags are not built or none is selected.
		if (combatFlag != null) {
			StageFlag selectedStageFlag = null;
			for (int i = 0; i < combatFlag.length; i++) {
				if (combatFlag[i].isSelected()) {
					selectedStageFlag = combatFlag[i];
					break;
				}
			}
			if (selectedStageFlag != null) {
				String combatDesc = selectedStageFlag.getBindedStage().getDesc();
				if (combatDescAnimation != null) {
					combatDescAnimation.hide();
					combatDescAnimation.release();
				}
				combatDescAnimation = new TextAnimation(engine, rightIntroBoard, 18, 95, combatDescFont, combatDesc, 228, 1.0f, -1, 190, 30, 1);
				combatDescAnimation.show(true);
			}
		}
	}

	/**
	 * rebuilds the text animation named by targetName on the update thread
	 */
	private void createTextAnimation(String targetName, TextAnimation... target) {
		// Posts a dispatch on targetName to the update thread: tech descriptions, combat title or
		// combat description; any other name does nothing.
		boolean isNeedCreate = false;
		if (target != null) {
			for (int i = 0; i < target.length; i++) {
				if (target[i] == null) {
					isNeedCreate = true;
					break;
				}
			}
		}
		if (!isNeedCreate) {
			AppContext.getGameActivityInstace().runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					if (targetName.equals("techNodeDescAnimation")) {
						createTechDesc();

					} else if (targetName.equals("combatTitleAnimation")) {
						createCombatTitle();

					} else if (targetName.equals("combatDescAnimation")) {
						createCombatDesc();
					}

				}
			});
		} else {
			AppContext.getGameActivityInstace().runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					if (targetName.equals("techNodeDescAnimation")) {
						createTechDesc();

					} else if (targetName.equals("combatTitleAnimation")) {
						createCombatTitle();

					} else if (targetName.equals("combatDescAnimation")) {
						createCombatDesc();
					}

				}
			});
		}
	}

	/**
	 * rebuilds the current and next level descriptions of the selected tech node.
	 */
	private void createTechDesc() {
		// Needs a selection. The old texts are hidden and released before new current-level and
		// next-level texts are placed at 14,142 and 14,226 on the intro panel.
		if (TechTree.instance().getSelection() != null) {
			if (techNodeDescAnimation != null) {
				techNodeDescAnimation.hide();
				techNodeDescAnimation.release();
			}
			if (techNodeNextLevelDescAnimation != null) {
				techNodeNextLevelDescAnimation.hide();
				techNodeNextLevelDescAnimation.release();
			}
			techNodeDescAnimation = new TextAnimation(engine, techIntroBoard, 14, 142, techNodeDescFont, TechTree.instance().getSelection().getCurrentLevelDesc(), 176, 1.0f, 4.0f, 60, 30, 1);
			techNodeDescAnimation.show();
			techNodeNextLevelDescAnimation = new TextAnimation(engine, techIntroBoard, 14, 226, techNodeDescFont, TechTree.instance().getSelection().getNextLevelDesc(), 176, 1.0f, 4.0f, 60, 30, 1);
			techNodeNextLevelDescAnimation.show();
		}
	}

	public void setMoreGamesButtonVisibility(boolean isVisible) {
		// Null-safe, so callers may set it before the button is loaded.
		if (gengduo != null) {
			gengduo.setVisible(isVisible);
		}
	}

	/**
	 * used for swipe detection
	 */
	class GestureImpl extends SurfaceGestureDetectorAdapter {

		public GestureImpl(final Context pContext, final int pTriggerFlingVelocity, Handler handler) {
			super(pContext, pTriggerFlingVelocity,handler);
		}

		public GestureImpl(final Context pContext, Handler handler) {
			super(pContext,handler);
		}

		@Override
		protected boolean onSwipeLeft() {
			// Swipes are ignored during a tutorial; a left swipe shows the next cover, and
			// toggleCover clamps the index at cover 2.
			if (TeachModeMgr.instance().isInTeachMode()) {
				return false;
			} else {
				toggleCover(++currentBattleFieldIndex);
				return true;
			}

		}

		@Override
		protected boolean onSwipeRight() {
			// A right swipe shows the previous cover, and toggleCover clamps the index at 0.
			if (TeachModeMgr.instance().isInTeachMode()) {
				return false;
			} else {
				toggleCover(--currentBattleFieldIndex);
				return true;
			}
		}
	}
}
