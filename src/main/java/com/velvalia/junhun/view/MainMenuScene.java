package com.velvalia.junhun.view;

import android.os.Handler;
import android.util.Log;
import com.velvalia.animationdecoder.version2.ClipSprite;
import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.model.stages.StageFlag;
import com.velvalia.junhun.tool.ChangableButtonSprite;
import com.velvalia.junhun.tool.MyScrollBar;
import com.velvalia.junhun.tool.TextAnimation;
import com.velvalia.util.debug.JTLog;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.modifier.PathModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceScrollDetector;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public class MainMenuScene extends MyScene implements ScrollDetector.IScrollDetectorListener{

	public static final String TAG = "MainMenuScene";
	
	private final int TECH_LEVEL_UP_NEED_MAX = 999, TECH_HAVE_POINTS_MAX = 9999, SUPER_WEAPON_COUNT_MAX = 99;
	
	private boolean isNeedLoadRes = true;

	private static boolean touchLock;

	// common layer
	private MyHUD backgroundHUD;
	private GestureImpl gestureDetectorAdapter;
	private boolean isScrolling = false, isFlipping = false, isToggling = false, isBattleFieldScrolling = false, isNeedChangePresentState;
	private int currentBattleFieldIndex = 0;
	
	// scene state
	private int sceneState = 0;
	private final int SCENE_STATE_BATTLE_FIELD = 0, SCENE_STATE_BATTLE_FIELD_OTHERS = 1, SCENE_STATE_COMBAT = 10, SCENE_STATE_COMBAT_OTHERS = 11;
	
	// combat type
	private final int COMBAT_TYPE_EUROPE = 0, COMBAT_TYPE_AFFRICA = 1;
	
	private final int HONOR_BLOCK_COUNT_MAX = 54;
	
	// textureAtals
	private BuildableBitmapTextureAtlas mainMenuTextureAtlas, techTreeTextureAtlas, 
		combatTextureAtlas, superWeaponTextureAtlas, settingTextureAtlas,
	africaCoverTextureAtlas, europeanCoverTextureAtlas, otherTextureAtlas;
	
	// resource
	private Font resetTextFont, techNodeDescFont, helpAndAboutFont, combatDescFont, weaponFont, presentFont, welcomeFont, combatTitleFont, honorFont, selectFont;
	private Engine engine;
	
	// title
	private Text titleText, techTreeText, superWeaponText, settingText, superWeaponTimer, selectCombatText, selectBattleFieldText;
	private ButtonSprite presentIconButton, buttonLeft, buttonRight, presentButton, buttonHelp, buttonSuperWeapon, buttonTechNodeUpgrade, reportSuggestion, buttonEasy = null, buttonMiddle = null, buttonHard = null;
	private ButtonSprite buttonScience, buttonSetting;
	private ButtonSprite buttonStartGameEasy = null, buttonStartGameMiddle = null, buttonStartGameHard = null;
	private TextureRegion buttonHelpTextureRegion, buttonLeftTextureRegion, buttonRightTextureRegion, buttonScienceTextureRegion, buttonSettingTextureRegion, buttonSuperWeaponTextureRegion, reportSuggestionTextureRegion;
	
	// scene
	private SmallScene techTreeSmallScene, settingSmallScene, helpAndAboutSmallScene, battleFieldSmallScene, combatSmallScene;
	private SuperWeaponSmallScene superWeaponSmallScene;
	private SmallScene currentSmallScene;
	
	//backgroud manage
	private TextureRegion mainMenuBackButtonTextureRegion, mainMenuBackButtonPressTextureRegion;
	private ButtonSprite buttonBack;
	
	//scrolling bar
	private MyScrollBar helpScrollingBar;
	
	private TextureRegion mainMenuBackgroundTextureRegion;
	private Sprite backgroundSprite;
	
	// resource
	private TextureRegion wordExpectTextureRegion;
	
	// covers
	private TextureRegion africaCoverTextureRegion, europeanCoverTextureRegion, pacificCoverTextureRegion;
	
	// welcom scene
	private Sprite welcomeText, lingquText, rankingBoard, rankingWelcomeBoard, rankText;
	private TextureRegion[] welcomTextTextureRegions, rankTextTextureRegions, rankTextureRegions;
	private TextureRegion rankingWelcomeBoardTextureRegion;
	private Rectangle fullScreenCover;
	private Camera camera;
	
	// rank sprite
	private TiledSprite techRequestRank;
	
	private TextureRegion rankingIconTextureRegion, techTreeBoardTextureRegion, techSelectedTextureRegion, techCanUpgradeTextureRegion, rankingBoardTextureRegion, techBoardTextureRegion;

	// techTree
	private Rectangle touchLockRectangle;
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
	private Sprite rightIntroBoard, presentCanTake, techIntroBoard;
	
	private TextureRegion wordEuropeanBattleFieldTextureRegion, wordAsianBattleFieldTextureRegion, wordPacificBattleFieldTextureRegion, combatAffricaMapTextureRegion, combatEuropeMapTextureRegion, combatLockTextureRegion, combatFlagTextureRegion, combatSelectTextureRegion;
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
	
	private List<Sprite> 
	              numberListOfHaveTechPoints,
	              numberListOfLevelUpNeed;
	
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
	
	private Sprite[] wordExpect;
	
	// reset board
	private Sprite
	             resetBoard,      
	             resetChoice1, 
	             resetChoice2;
	
	private ButtonSprite resetChoice1Button, resetChoice2Button;
	
	// new ui sign
	private TiledSprite combatTiledTitle;
	
	// word honor
	private SpriteBatch honorSpriteBatch;
	private Sprite honorRect;
	private Text honorText;
	private TextureRegion honourRankTextureRegion, honorRectTextureRegion;
	
	//helpAndAbout
	private Text helpAndAboutText;
		
	private TextAnimation 
								techNodeDescAnimation, 
								techNodeNextLevelDescAnimation,
								helpAndAboutAnimation,
								resetChoice1TextAnimation, 
								resetChoice2TextAnimation,
								combatDescAnimation,
								combatTitleAnimation;
	
	// timer util
	private boolean presentCanTakeCache;
	
	private static final float SCROLL_BAR_X = 703, SCROLL_BAR_Y = 70;
	private static final int MAX_SIDE_IN_DISTANCE = 200;
	private float 
	              coverEndX, 
	              coverStartX,
	              coverWidth;
	
	private ClipSprite[] combatAnimationFlag;
	
	private PathModifier pmLeftButton = null, pmRightButton = null;
	
	private StageFlag[] combatFlag;
	
	private List<ClipSprite> effectList = new ArrayList<ClipSprite>();
	private SurfaceScrollDetector scrollDetector;
	private boolean isBattleFieldLock = false;
	private int count = 0;
	private static final int MAX_COVERS_COUNT = 3;
	
	private static final int TRIGGER_MIN_DISTANCE = 10;//小于该值的距离会被删除掉当滑屏小于它时

	public MainMenuScene(Camera camera) {
		super();
		backgroundHUD = new MyHUD();
		this.camera = camera;
		// The scene is its own scroll listener; drags shorter than TRIGGER_MIN_DISTANCE never
		// reach onScroll.
		scrollDetector = new SurfaceScrollDetector(TRIGGER_MIN_DISTANCE, this);
	}
	

	public void initGesture(Handler handler) {
		gestureDetectorAdapter = new GestureImpl(AppContext.getGameActivityInstace(),
				handler);
	}

	public void setBackground(TextureRegion pTextureRegion, Engine engine) {
		backgroundSprite = new Sprite(0, 0, pTextureRegion, engine
				.getVertexBufferObjectManager());
		// The zIndex only orders the sprite among backgroundHUD's children, and only once that HUD
		// sorts its children.
		backgroundSprite.setZIndex(999);
		backgroundHUD.attachChild(backgroundSprite);
	}
	
	public void setBackground(Sprite sprite) {
		this.backgroundSprite = sprite;
		backgroundHUD.attachChild(sprite);
	}

	/**
	 * The gesture detector gets each event first. When it consumes one, the scroll detector never
	 * sees it and isScrolling is cleared, so a fling and a drag cannot both act on the same event.
	 * Only a consumed gesture returns true.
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
		isScrolling = true;
	}

	@Override
	public void onScroll(ScrollDetector pScollDetector, int pPointerID,
			float pDistanceX, float pDistanceY) {

		// This is set again here because onTouchEvent can clear the flag between the start of a
		// scroll and its moves.
		isScrolling = true;

		// Finger travel is damped before it moves anything, e.g. a 20px drag moves the content
		// 13px.
		pDistanceX *= 0.65f;
		pDistanceY *= 0.65f;

		// The battle field covers move only horizontally, so the vertical distance is dropped
		// there.
		if(isBattleFieldScrolling) {
			battleFieldScrolling(pDistanceX, 0);
		} else {
			helpAndAboutScrolling(pDistanceX, pDistanceY);
		}
	}

	@Override
	public void onScrollFinished(ScrollDetector pScollDetector, int pPointerID,
			float pDistanceX, float pDistanceY) {
		isScrolling = false;
	}

	// scolling the help and about
	private void helpAndAboutScrolling(float pDistanceX, float pDistanceY) {
		// equals the bottom position and top position; 304 is the help and about container height
		if (helpAndAboutAnimation.getY() + pDistanceY >= 0
				|| helpAndAboutAnimation.getY() + pDistanceY <= -helpAndAboutAnimation
						.getHeight() + 304 - 40) 
		{
			helpScrollingBar.showScrollBar(
							(helpAndAboutAnimation.getY() + pDistanceY >= 0) ? 0
									: 1, SCROLL_BAR_X, SCROLL_BAR_Y);
		} else {
			helpAndAboutAnimation.scrolling(pDistanceX, pDistanceY);
			// The bar position is the fraction scrolled, from 0 to 1, e.g. y = -168 with a 600px
			// text gives -168 / -336 = 0.5.
			helpScrollingBar.showScrollBar(helpAndAboutAnimation.getY()
					// dynamic modification of the initial display
					/ (-helpAndAboutAnimation.getHeight()
							+ 304 - 40), SCROLL_BAR_X, SCROLL_BAR_Y);
		}
	}

	// scolling the battle field covers, slowing down near the edges
	private void battleFieldScrolling(float pDistanceX, float pDistanceY) {
		// Once the scene is MAX_SIDE_IN_DISTANCE (200) or more past either bound, scroll input is
		// ignored and the scene does not move.
		if (battleFieldSmallScene.getX() - coverStartX >= MAX_SIDE_IN_DISTANCE 
				|| coverEndX - battleFieldSmallScene.getX() >= MAX_SIDE_IN_DISTANCE)
			return;

		// Past coverStartX, the step shrinks linearly with the overshoot as (200 - overshoot) * d
		// / 200, e.g. 50px past the bound a 10px step moves 7.5px. At 200px past, it moves
		// nothing.
		if (pDistanceX > 0 && battleFieldSmallScene.getX() >= coverStartX) {
			battleFieldSmallScene.setX(battleFieldSmallScene.getX() 
					+ (MAX_SIDE_IN_DISTANCE - (battleFieldSmallScene.getX() - coverStartX))
					* pDistanceX / MAX_SIDE_IN_DISTANCE);
		} else if (pDistanceX < 0 && battleFieldSmallScene.getX() <= coverEndX) {
			battleFieldSmallScene.setX(battleFieldSmallScene.getX() 
					+ (MAX_SIDE_IN_DISTANCE - (coverEndX - battleFieldSmallScene.getX()))
					* pDistanceX / MAX_SIDE_IN_DISTANCE);
		} else {
			// Between the bounds the scene follows the finger one to one, after the 0.65 damping.
			battleFieldSmallScene.setX(battleFieldSmallScene.getX() + pDistanceX);
		}
	}

	@Override
	public void onDestroyAuto() throws Exception {
		Log.e("AutoDestroy", "Auto destroy MainMenuSene.");
		// Both the HUD and the scene are auto destroyed, then their children are detached before
		// disposal. The HUD goes first because it is a separate layer that is not detached by the
		// scene's own detachChildren.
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
		// Updates are stopped before resources are released, so the update loop does not run on
		// sprites whose textures are gone.
		setIgnoreUpdate(true);
		// The HUD is held by the camera, not the scene, so it has to be removed here or it would
		// keep drawing over the next scene.
		camera.setHUD(null);
		// This flag makes the next show of this scene load its resources again, since releaseRes
		// below frees them.
		isNeedLoadRes = true;
		
		releaseRes();
		clearTouchAreas();
	}
	
}
