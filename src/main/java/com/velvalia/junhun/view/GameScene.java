/*
 * Runs one battle of a tower-defense stage: the stage, tower and soldier files are read from
 * assets, then the scrolling map, a right-hand HUD panel and the tower grid are built. The HUD
 * panel holds the mini map, HP bar, money digits and weapon buttons. A repeating 0.02 s timer
 * drives logic, which spawns soldiers wave by wave and steps towers, soldiers, bullets and healing
 * buildings, while a per-frame handler only advances animations and redraws the HP bar. Touches
 * scroll the camera, jump it from the mini map, or open the build and upgrade panels. Static map
 * fields back static helpers such as getMapBlock and getColIndex. Expected order: constructor,
 * onLoadResource, onShow, onDestroy.
 */
package com.velvalia.junhun.view;

import android.graphics.Typeface;
import android.util.Log;
import com.umeng.analytics.game.UMGameAgent;
import com.velvalia.animationdecoder.tools.FPSReporter;
import com.velvalia.animationdecoder.tools.InsertAnimationMgr;
import com.velvalia.animationdecoder.tools.TimeLimitedLogic;
import com.velvalia.animationdecoder.version2.AnimationDecoder;
import com.velvalia.animationdecoder.version2.Animations;
import com.velvalia.animationdecoder.version2.ClipSprite;
import com.velvalia.junhun.dialog.DialogMgr;
import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.main.DoChargeMgr;
import com.velvalia.junhun.main.GameActivity;
import com.velvalia.junhun.main.MmSdkConst;
import com.velvalia.junhun.main.UMengData;
import com.velvalia.junhun.model.BloodBand;
import com.velvalia.junhun.model.Bullet;
import com.velvalia.junhun.model.IConst;
import com.velvalia.junhun.model.MissionData;
import com.velvalia.junhun.model.ModelSize;
import com.velvalia.junhun.model.MyTacticButtonSprite;
import com.velvalia.junhun.model.NeutralBuilding;
import com.velvalia.junhun.model.Soldier;
import com.velvalia.junhun.model.SoldierType;
import com.velvalia.junhun.model.SoundPlayingMgr;
import com.velvalia.junhun.model.Tower;
import com.velvalia.junhun.model.TowerType;
import com.velvalia.junhun.model.Troop;
import com.velvalia.junhun.model.stages.StageMgr;
import com.velvalia.junhun.model.techtree.TechTree;
import com.velvalia.junhun.tool.ChangableButtonSprite;
import com.velvalia.junhun.tool.CommandHelper;
import com.velvalia.junhun.tool.GameMenuSwitcher;
import com.velvalia.junhun.tool.GameSpeedMgr;
import com.velvalia.junhun.tool.HonorMgr;
import com.velvalia.junhun.tool.JunHunPeopleDialogMgr;
import com.velvalia.junhun.tool.MissionMgr;
import com.velvalia.junhun.tool.MySmoothCamera;
import com.velvalia.junhun.tool.PeopleDialog;
import com.velvalia.junhun.tool.ScreenViberator;
import com.velvalia.junhun.tool.StoryMgr;
import com.velvalia.junhun.tool.StoryOfBattleFieldAndCombatMgr;
import com.velvalia.junhun.tool.SuperWeaponMgr;
import com.velvalia.junhun.tool.TeachModeMgr;
import com.velvalia.junhun.tool.Tool;
import com.velvalia.util.debug.JTLog;
import java.io.DataInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.andengine.engine.Engine;
import org.andengine.engine.handler.runnable.RunnableHandler;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.PathModifier;
import org.andengine.entity.modifier.ScaleAtModifier;
import org.andengine.entity.primitive.Line;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.Shape;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.entity.util.FPSCounter;
import org.andengine.extension.tmx.TMXLayer;
import org.andengine.extension.tmx.TMXLoader;
import org.andengine.extension.tmx.TMXTileSet;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.extension.tmx.util.exception.TMXLoadException;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.bitmap.BitmapTextureFormat;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;
import org.andengine.util.debug.Debug;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseLinear;

/**
 * The scene registers itself as its own scene touch listener in the constructor, so every touch
 * that no registered touch area consumes reaches onSceneTouchEvent. Many fields are static and
 * outlive one instance; onLoadResource and parseStageFile reset the ones a new battle depends on.
 */
public class GameScene extends MyScene implements IConst, IOnSceneTouchListener
{
	/**
	 * Player money. parseStageFile sets it from the stage file, addMoney caps it at 999 and
	 * deductMoney floors it at 0. It is static so other classes can read it without a scene
	 * reference.
	 */
	public static int m_nMyMoney;

	/**
	 * Map size in pixels: the block count times mapBlockSize. For example 20 columns at 60 pixels
	 * give a width of 1200. parseStageFile sets all four values, and several other values are
	 * derived from them: the mini map scale, the camera bounds and the scroll limits.
	 */
	public static int mapWidth;
	public static int mapHeight;
	public static int mapWidthBlocks;
	public static int mapHeightBlocks;
	/**
	 * Scroll offset of the map, reset to 0 by initialize. While dragging it moves by the finger
	 * delta and is kept between a computed minimum and 0. On release it is truncated to a whole
	 * number of blocks. drawEntryArrow and drawExitArrow add it to arrow positions.
	 */
	public static float m_nMapPosX;
	public static float m_nMapPosY;
	/**
	 * Example: a block of mapBlockSize 60 pixels becomes 60 × 0.16 = 9.6 pixels at this scale.
	 * smallMapWindow's scale is the reciprocal of this value.
	 */
	public static float SMALL_MAP_SCALE = 0.16f;

	/**
	 * Player rank captured at the start of onLoadResource, before the battle can change it.
	 */
	public static int preRank;

	/**
	 * Current base HP, kept in the range 0..m_nTotalHP by decreaseBaseHP and increaseBaseHp.
	 * Reaching 0 starts the delayed loss sequence.
	 */
	public int m_nMyHP;
	/**
	 * Starting money from the stage file. At difficulty 2 it is 10 less; for example a file value
	 * of 50 becomes 40.
	 */
	public int m_nMyInitMoney;
	// HP_BOARD
	public int m_nTotalHP;

	/**
	 * Set to true by parseStageFile when any block carries object code 10; reset to false at the
	 * start of each parse.
	 */
	public static boolean hasWholes;

	private final String TAG = "GameScene";

	private final int FG_NONE = 0xffff;

	private final int ENTRY_ARROW = 0;
	private final int EXIT_ARROW = 1;
	private final float ENTRY_AND_EXIT_ARROW_ANIMATION_DURATION = 1.0f;
	private final float BACKGROUND_SCALE_DURATION = 0.1f;

	private final int FRAME_PER_SECOND = 20;
	private final float ICON_SPACE = 19.0f;

	final int TELESCOPE_SMALL_ICON_IN_DISPLAY_MAX = 3;
	private final float TELESCOPE_SMALL_ICON_MOVE = 2.0f;

	final int DAMAGE_TACTICS = 0;
	final int SPECAIL_TACTICS = 1;

	private GameActivity activity;
	private MySmoothCamera camera;

	private short[] m_abMapBg;
	private short m_abMapFg[];
	private byte[] m_abMapTrasBg;
	private byte[] m_abMapTrasFg;
	/**
	 * One byte per map block in row-major order, indexed by row * mapWidthBlocks + col and read
	 * with & 0xFF. Blocks 0 and 6 accept towers, and 6 selects the ocean tower board. Code 4 marks
	 * an entry, 5 an exit, and 11 and 12 mark neutral buildings. It stays alive after
	 * createGameView because touch handling and getMapBlock keep reading it.
	 */
	public static byte[] m_abMapObj;

	/**
	 * Indexed [row][col]. buildOneTower sets a cell to true before the tower finishes building,
	 * and removeTower clears it. A tap on an occupied cell opens the upgrade view instead of the
	 * build panel.
	 */
	private boolean[][] mapBlockOccupied;

	/**
	 * Map coordinates and block indices convert through this size. Changing it also changes the
	 * small map scale example above.
	 * Tile size in pixels on the full map. Scaled by SMALL_MAP_SCALE it gives 9.6 pixels per tile
	 * on the mini map.
	 */
	public static int mapBlockSize = 60;
	/**
	 * Fixed at five slots each, so a map can define at most five entries and five exits. These
	 * arrays are static and shared between instances.
	 * These are map entry rows and columns for up to 5 entries. A slot with both values set to -1
	 * ends the list.
	 */
	public static int[] m_aiMapEntryRow = new int[5];
	/**
	 * parseStageFile refills all four arrays in row-major scan order, so entry i is the i-th block
	 * with code 4 met while scanning. Unused slots stay at -1, which is what the drawing loops
	 * stop on.
	 */
	public static int[] m_aiMapEntryCol = new int[5];
	public static int[] m_aiMapExitRow = new int[5];
	public static int[] m_aiMapExitCol = new int[5];

	private Line[] cameraBoundaryInSmallMap = null;

	/**
	 * Both maps are loaded from the same TMX asset. The first is attached full size to the scene
	 * and the second goes into smallFgMap at mini map scale. onDestroy disposes layer i of both in
	 * one loop, so the two must have the same layer count.
	 */
	private TMXTiledMap mTMXTiledMap;
	private TMXTiledMap smallMap;

	/**
	 * A transparent 5x5 rectangle used only as a container. Scaled by SMALL_MAP_SCALE, it holds
	 * the small TMX layers, the red soldier dots, the yellow tower dots and the camera window, so
	 * children placed in map pixels land at the matching mini map spot.
	 */
	private Rectangle smallFgMap;
	/**
	 * Sprite batches of capacity one that hold the stage background image, one at full size in the
	 * scene and one scaled into the mini map.
	 */
	private SpriteBatch bigBaseMap;
	private SpriteBatch smallBaseMap;
	private Sprite smallMapWindow;
	private TextureRegion smallMapWindowTextureRegion;
	private TextureRegion m_imgMapBGBase;

	private Sprite displayIcon;

	private final int TOUCH_STATE_REST = 0;
	private final int TOUCH_STATE_MOVE = 1;
	private final int TOUCH_STATE_SMALL_MAP = 2;

	/**
	 * The code compares against the literal values 0, 1 and 2 rather than these constants. A press
	 * inside the mini map sets 2, a drag beyond 10 pixels sets 1, and release sets 0 again.
	 */
	private int touchState = TOUCH_STATE_REST;// 定义三种手指点触碰屏幕的状态，---“睡眠”状态----“滑动地图”状态------“小地图”状态


	/**
	 * Static texture regions created in onLoadResource so bullet and tower code can reach them
	 * without a scene reference; onDestroy sets them back to null.
	 */
	public static TextureRegion grenadeTextureRegion;

	public static TextureRegion missileTextureRegion;
	public static TextureRegion missileFishTextureRegion;

	public static TextureRegion[][] planesShadowTextureRegions;

	public static TextureRegion towerLevelOneIconTextureRegion;
	public static TextureRegion towerLevelTwoIconTextureRegion;
	public static TextureRegion towerLevelThreeIconTextureRegion;
	public static TextureRegion towerLevelFourIconTextureRegion;
	public static TextureRegion towerLevelFiveIconTextureRegion;

	private Sprite attrBoard;

	private TextureRegion attrBoardTextureRegion;

	/**
	 * Equals the mini map width, mapWidth * SMALL_MAP_SCALE, which is 180 after parseStageFile.
	 * Touch handling treats this strip at the right edge of the camera as the side panel, both
	 * when limiting scrolling and when rejecting map taps.
	 */
	private float attrSectionWidth;

	/**
	 * HUD of the scene
	 */
	private MyHUD hud;

	/**
	 * a list with bullets in this scene,use to manage and tracking quickly
	 */
	private List<Bullet> bulletList;

	private ButtonSprite buttonAddMoney;
	private TextureRegion buttonAddMoneyTextureRegion;
	private TextureRegion buttonAddMoneyPressTextureRegion;

	private TextureRegion canBuildTowerRectTextureRegion;

	private TextureRegion cannotBuildTowerRectTextureRegion;

	private AnimatedSprite cursor;

	private TiledTextureRegion cursorImg;

	private AnimatedSprite cannotTouchAnimation;
	private TiledTextureRegion cannotTouchAnimationTiledTextureRegion;

	/**
	 * Pulsing overlay sprites created by showBuildableMapBlock over buildable blocks.
	 * hideBuildableMapBlock detaches them on the update thread.
	 */
	private List<Sprite> buildableMapBlockList = new ArrayList<Sprite>();
	private List<Sprite> unbuildableMapBlockList = new ArrayList<Sprite>();

	/**
	 * Hidden mini map markers, one per map entry, created at the end of createGameView and blinked
	 * by flashOh.
	 */
	private List<Sprite> entranceList;
	private TiledTextureRegion entryAndExitArrow;

	private Tower currentChosenTower;

	/**
	 * a list with soldiers in this scene, use to manage quickly
	 */
	private List<Soldier> soldierList = new ArrayList<Soldier>();
	/**
	 * Holds the same soldiers as soldierList. addOneSoldier adds to both and removeOneSoldier
	 * removes from both. Wave logic, tower targeting and healing read this Vector; the animation
	 * loop, bullets and tactics read the list.
	 */
	private Vector<Soldier> soldierVector;
	/**
	 * Race code per wave, computed in drawTelescope: 0 to 3 for a single race, or 4 when a wave
	 * mixes races. enemyWaveLogic passes the value of the coming wave to Troop.playSound.
	 */
	private int[] soldierUnitRaceArray;

	/**
	 * Scene coordinates where the current touch went down; drag and tap distances are measured
	 * from here. During a drag an axis is moved to the current finger position when the camera
	 * reports the matching bit.
	 */
	private float touchPosX;
	private float touchPosY;

	/**
	 * two dimension array with tower object, the location of the array memory
	 * tower's location in game
	 */
	private Tower[][] towerArray;

	public SoldierType[] m_aSoldierType;
	/**
	 * One troop per wave, in play order, loaded from the stage file. Each troop lists three
	 * soldier type ids.
	 */
	private Troop[] m_aTroop;

	/**
	 * Index of the next soldier to spawn in the current wave. It is reset to 0 when the wave
	 * advances, and killSoldierWave pushes it to the wave's soldier count so nothing more spawns.
	 */
	private int m_nSoldierIndex;
	/**
	 * Current wave. When it reaches m_aTroop.length, the next wave tick calls gameWin.
	 */
	private int m_nWaveIndex;

	private TiledTextureRegion speedButtonTextureRegion;
	private ChangableButtonSprite speedChangeButton;
	
	/**
	 * Number of waves, read as a single byte from the stage file. It is shown as the total in the
	 * wave counter text.
	 */
	private int nTroopCnt;

	/**
	 * Template towers offered by the build side board. initTowerList counts how many tower types
	 * are open for the stage on land and on ocean, and createGameView fills arrays of exactly
	 * those sizes using the same test. A type open for both kinds appears in both arrays.
	 */
	private Tower[] m_aAvailableOceanTower;
	private Tower[] m_aAvailableLandTower;
	private int availableOceanTowerCount;
	private int availableLandTowerCount;

	private TiledTextureRegion hospitalIconTextureRegion;
	private TiledTextureRegion factoryIconTextureRegion;

	private int EQUALETTE_HEIGHT = 0;
	private final int HP_PICTURE_WIDTH = 3;
	/**
	 * Full HP bar width in pixels. drawHP uses the same 156 as a literal and draws one 3-pixel
	 * segment per step, so a full bar is 52 segments.
	 */
	private final int HP_MAX = 156;
	/**
	 * Fraction of base HP left. hpPercentLast and hpCount let drawHP skip redrawing when neither
	 * has changed.
	 */
	private float hpPercent = 1;
	private float hpPercentLast = 1;
	private int hpCount = 0;
	private TiledTextureRegion bloodImg;
	private TextureRegion bloodBgImg;
	private Sprite bloodAdd;
	private TextureRegion bloodAddTextureRegion;

	private Text baseHPNum;

	private TowerType[] m_aTowerType;

	private final int TELESCOPE_SMALL_ICON_PICTURE_WIDTH = 23;
	private final int TELESCOPE_SMALL_ICON_PICTURE_HEIGHT = 23;
	private final int TELESCOPE_SMALL_ICON_SPACE = 10;
	/**
	 * Nine speaker portraits, each split into three tiles, picked by dialogPersonMapper.
	 */
	private TiledTextureRegion personheadTiledTextureRegions[];

	/**
	 * tower building animations; null when no tower building animation is
	 * painting
	 */
	private List<ClipSprite> towerBuildingAnimationSpriteList = new ArrayList<ClipSprite>();
	/**
	 * a list with effects in this scene, use to manage quickly
	 */
	private List<ClipSprite> effectList = new ArrayList<ClipSprite>();

	private Text enemyWaveIndexText;
	private Font enemyWaveIndexFont;

	private Font mFont;


	private TextureRegion telescopeMixTextureRegion;
	private TextureRegion telescopeSoldierTextureRegion;
	private TextureRegion telescopePlaneTextureRegion;
	private TextureRegion telescopeShipTextureRegion;
	private TextureRegion telescopeTankTextureRegion;
	private TextureRegion telescopeMixCurrentTextureRegion;
	private TextureRegion telescopeSoldierCurrentTextureRegion;
	private TextureRegion telescopePlaneCurrentTextureRegion;
	private TextureRegion telescopeShipCurrentTextureRegion;
	private TextureRegion telescopeTankCurrentTextureRegion;

	private Sprite[] telescopeSpriteList;

	private final int RESOURCES_DISPLAY_MAX = 999;
	private List<Sprite> resourcesNumberSprites;

	private TextureRegion[] resourcesNumberTextureRegions;
	private static Text resourceNum;
	private Rectangle telescopeBackground;

	private TextureRegion goldSymbolTextureRegion;
	private TextureRegion[] goldTextureRegions;
	private TextureRegion decreaseHpSymbolTextureRegion;
	private TextureRegion[] decreaseHpTextureRegions;

	private TextureRegion rankTextureRegion;
	private TextureRegion smallOhTextureRegion;
	private TextureRegion menuVirtualButtonTextureRegion;

	public boolean isEduMode;
	private boolean isShowingBreathRects;

	private TextureRegion dialogBoardTextureRegion;

	private TextureRegion healingCircleTextureRegion;

	private Tower tempTower;

    private final float TIME_BEFORE_FIRST_WAVE = 2.0f;
    /**
     * Seconds of unpaused logic since loading. Waves start once it reaches 2, and attrBoard
     * ignores touches until it passes 2.5. flashingTime fires flashOh once after 1 second.
     */
    private float waittingTime = 0;
    private float flashingTime = 0;
    /**
     * Set on the first wave tick. Until then a tap on an empty buildable block returns without
     * opening the build panel.
     */
    private boolean isFirstWaveAppear = false;
    /**
     * openMissionBrif shows the brief board only while this is true and then clears it. Later
     * calls just resume the scene. gameWin sets it again so the brief reopens after the victory
     * animation.
     */
    public boolean isNeedOpenMissionBrifBoard = true;

	/**
	 * Soldier resource ids used by this stage's troops, three per troop; duplicates are allowed.
	 * onLoadResource decodes only the soldier animations whose id appears here.
	 */
	private List<Integer> currentSoldierResList = new ArrayList<Integer>();

	/**
	 * Neutral buildings created from map codes 11 and 12. healingBuildingLogic passes
	 * soldierVector to each of them every tick.
	 */
	private List<NeutralBuilding> healingBuildingList = new ArrayList<NeutralBuilding>();

	//Game Menu Area------------------------------------------------------------------------
	private GameMenuAtlas gameMenuBoard;
	public GameMenuMissionBrief gameMenuMissionBrief;
	public GameMenuWeaponIntro gameMenuWeaponIntro;
	public GameMenuWeaponPurchase gameMenuWeaponPurchase;

	/**
	 * check menu scene is showing
	 */
	public boolean isMenuShowing;

	private Engine engine;

	private GameMenuMusicSetting gameMenuMusicSetting;

	private GameOverScene gameOverScene;

	/**
	 * When true, logic does nothing at all: wave, tower, soldier, bullet and healing steps are all
	 * skipped. enemyWaveLogic sets it when a one-time teaching step triggers.
	 */
	public boolean isGamePaused;

	/**
	 * whether the game is over; while it is true the full-screen cover is
	 * shown
	 */
	private boolean isGameOver = false;
	/**
	 * True from the moment base HP reaches zero until gameLose runs 400 ms later. During that
	 * window further damage and wave steps are ignored, and gameWin refuses to run.
	 */
	private boolean isGameOvering = false;

	public boolean m_bIsDistroyAll;
	public boolean m_bIsDistroyAllSeaEnemy;
	public boolean m_bIsDistroyBoss;
	public boolean m_bIsDistroyFootMan;
	public boolean m_bIsDistroyPlane;
	public boolean m_bIsDistroyTank;

	/**
	 * Flash cycles left for the HP bar. drawHP starts a new flashing thread only when the counter
	 * is 2 or lower; otherwise it just tops the running thread back up to 10.
	 */
	private int hpFlashingCounter = 0;
	/**
	 * isShowingCannotTouch marks the refusal icon as visible. isGiveUpLastProcess tells the
	 * running hide thread to restart its countdown instead of starting a second thread.
	 */
	private boolean isShowingCannotTouch = false;
	private boolean isGiveUpLastProcess = false;
	private int showCannotTouchCounter = 0;
	private boolean isPlayedOh = false;
	private int count = 0;
	private boolean isPreBuyTowerViewShowing = false;
	private boolean isSamePointerID = false;

	private ClipSprite gameCompleteAniamtion;

	/**
	 * A camera-sized black rectangle at 30% alpha on the HUD. drawFillScreenCover shows it while a
	 * menu is open or the game is over.
	 */
	private Rectangle fullScreenCover;

	private static final int MENU_RESUME = 0;
	private static final int MENU_RESTART = 1;
	private static final int MENU_QUIT = 2;
	private static final int MENU_QUIT_OK = 3;
	private static final int MENU_QUIT_BACK = 4;
	private static final int MENU_GAME_WIN = 5;
	private static final int MENU_GAME_FAIL = 6;

	/**
	 * Same cap as the literal 999 used by addMoney and the digit drawing calls.
	 */
	private static final int MONEY_MAX = 999;


	private MissionData missionData;
	private TowerUpgradeAndSellModel towerUpgradeAndSellModel;

	private boolean isTowerOperationViewShowing;
	private boolean isBuyTowerViewShowing;

	private TextureRegion buildingRectTextureRegion;
	private TextureRegion buildingBgTextureRegion;
	private BuildingTowerSideBoard buildingTowerSideBoard;
	private Rectangle buyTowerBackgroundRect;

	/**
	 * Two alpha modifiers that restart each other, fading between 0.6 and 0.2 over 0.7 s each way.
	 * They are registered only on the first buildable overlay sprite, and their update callbacks
	 * copy its alpha to every other overlay, so all overlays pulse in step.
	 */
	private AlphaModifier amToWeak;
	private AlphaModifier amToStrong;

	/** GameScene->hpSprite Texture
	 *  */
	private TextureRegion hpTextureRegion;
	/**
	 * Batch of up to 156 HP segment sprites redrawn by drawHP and drawHPByFlashing. It sits on the
	 * panel at (43, 249) and also carries hpText.
	 */
	private SpriteBatch hpSpriteBatch;
	private Sprite hpSprite;
	private Sprite hpLightSprite;
	private TextureRegion hpLightTextureRegion;
	private Text hpText;
	private Font hpFont;

	private BuildableBitmapTextureAtlas mapBaseTextureAtlas;
	private BuildableBitmapTextureAtlas otherTextureAtlas;
	private BuildableBitmapTextureAtlas shadowTextureAtlas;
	private BuildableBitmapTextureAtlas soldierTextureAtlas;
	private BuildableBitmapTextureAtlas dialogTextureAtlas;

	private TextureRegion tacticBombTextureRegion;
	private TextureRegion tacticBombPressTextureRegion;
	private TextureRegion tacticBurningTextureRegion;
	private TextureRegion tacticBurningPressTextureRegion;
	private TextureRegion tacticLightTextureRegion;
	private TextureRegion tacticLightPressTextureRegion;
	private TextureRegion tacticSnipeTextureRegion;
	private TextureRegion tacticSnipePressTextureRegion;
	private TextureRegion tacticWaveTextureRegion;
	private TextureRegion tacticWavePressTextureRegion;
	/**
	 * Ten regions: indexes 0 to 4 are the normal covers of the five weapon buttons and 5 to 9 are
	 * their pressed versions.
	 */
	private TextureRegion[] tacticCoverTextureRegions;
	/**
	 * Overlay buttons attached to the five tactic buttons. Each is visible only while its weapon
	 * count is above zero, and notifySuperWeaponStateChange toggles them.
	 */
	private ButtonSprite[] tacticButtonsHaveButtonSprites;

	/** show tactic text menu,tactic ani */
	public TacticChildScene tacticChildScene;

	/**
	 * Only stores references, creates the mission record and registers the touch listener. All
	 * textures, the map and the HUD are created later by onLoadResource.
	 */
	public GameScene (GameActivity act, Engine engine, MySmoothCamera camera){
		activity = act;
		this.camera = camera;
		this.setOnSceneTouchListener(this);
		missionData = new MissionData();
		this.engine = engine;
	}

	/**
	 * Destroys the scene, HUD and game-over scene through autoDestroyObj. It then queues the
	 * removal of handlers, child scenes, children and touch areas on the update thread so nothing
	 * is detached in the middle of a frame.
	 */
	@Override
	public void onDestroyAuto() throws Exception
	{
		Log.e("AutoDestroy", "Auto destroy GameSene.");
		autoDestroyObj(this);
		autoDestroyObj(hud);
		autoDestroyObj(gameOverScene);
		// detach everything on the update thread so the engine is not mid-frame
		engine.runOnUpdateThread(new Runnable(){
			@Override
			public void run(){
				clearUpdateHandlers();
				clearChildScene();
				detachChildren();
				gameOverScene.detachChildren();
				hud.detachChildren();
				clearTouchAreas();
			}
		});
	}

	/**
	 * Order matters here. Music and updates stop first, the managers are destroyed, and handler
	 * and touch cleanup is queued on the update thread. Then the TMX layers and textures are
	 * freed, followed by every sprite, atlas, font and array, and the fields are set to null so a
	 * later onLoadResource starts from empty state.
	 */
	@Override
	public void onDestroy() throws Exception {
		SoundPlayingMgr.instance().pauseMusics();
		setIgnoreUpdate(true);
		{
			// Sends a level-fail event to the analytics agent under the stage name plus the
			// difficulty suffix.
			UMGameAgent.failLevel(UMengData.STAGE_NAME[AppContext.m_nCurrStage] + UMengData.STAGE_DIFF[MissionMgr.instance().getDifficaulty()]);
		}
		JunHunPeopleDialogMgr.instance().onDestroy();
		GameMenuSwitcher.instance().onDestroy();
		SuperWeaponMgr.instance().onDestroy();
		
		engine.runOnUpdateThread(new Runnable() {
			public void run() {
				clearUpdateHandlers();
				clearChildScene();
				clearTouchAreas();
			}
		});

		// Disposes layer i of the big map and layer i of the small map in one pass; the small map
		// is indexed by the big map's layer count.
		for (int i = 0; i < mTMXTiledMap.getTMXLayers().size(); i++) {
			TMXLayer tmxLayer = (TMXLayer) mTMXTiledMap.getTMXLayers().get(i);
			tmxLayer.dispose();
			
			tmxLayer = (TMXLayer) smallMap.getTMXLayers().get(i);
			tmxLayer.dispose();
		}
		for (int i = 0; i < mTMXTiledMap.getTMXTileSets().size(); i++) {
			((TMXTileSet) mTMXTiledMap.getTMXTileSets().get(i)).getTexture().unload();
		}
		for (int i = 0; i < smallMap.getTMXTileSets().size(); i++) {
			((TMXTileSet) smallMap.getTMXTileSets().get(i)).getTexture().unload();
		}
		mTMXTiledMap = null;
		smallMap = null;
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (gameCompleteAniamtion != null) {
			gameCompleteAniamtion.releaseFromUpdateThread();
			gameCompleteAniamtion = null;
		}
		
		hpLightTextureRegion = null;
		if (hpLightSprite != null) {
			hpLightSprite.dispose();
			hpLightSprite = null;
		}
		if (fullScreenCover != null) {	
			fullScreenCover.dispose();
			fullScreenCover.detachSelf();
			fullScreenCover = null;
		}
		if (tacticButtonsHaveButtonSprites != null) {
			for (int i = 0; i < tacticButtonsHaveButtonSprites.length; i++) {
				tacticButtonsHaveButtonSprites[i].dispose();
			}
			tacticButtonsHaveButtonSprites = null;
		}
		
		factoryIconTextureRegion = null;
		hospitalIconTextureRegion = null;
		healingCircleTextureRegion = null;
		buildingBgTextureRegion = null;
		buildingRectTextureRegion = null;
		goldSymbolTextureRegion = null;
		decreaseHpSymbolTextureRegion = null;
		goldTextureRegions = null;
		decreaseHpTextureRegions = null;
		
		if (entranceList != null) {
			for (int i = 0; i < entranceList.size(); i++) {
				entranceList.get(i).dispose();
				entranceList.get(i).detachSelf();
			}
			entranceList.clear();
		}

		
		buttonAddMoneyTextureRegion = null;
		buttonAddMoneyPressTextureRegion = null;
		
		if (buttonAddMoney != null) {
			buttonAddMoney.dispose();
			buttonAddMoney.detachSelf();
			buttonAddMoney = null;
		}
		
		if (hpText != null) {
			hpText.dispose();
			hpText.detachSelf();
			hpText = null;
		}
		if (healingBuildingList != null) {
			healingBuildingList.clear();
		}
		
		canBuildTowerRectTextureRegion = null;
		cannotBuildTowerRectTextureRegion = null;
		if (buildableMapBlockList != null) {
			for (int i = 0; i < buildableMapBlockList.size(); i++) {
				if (buildableMapBlockList.get(i) != null) {
					buildableMapBlockList.get(i).dispose();
					buildableMapBlockList.get(i).detachSelf();
				}
			}
			buildableMapBlockList.clear();
		}
		if (unbuildableMapBlockList != null) {
			for (int i = 0; i < unbuildableMapBlockList.size(); i++) {
				if (unbuildableMapBlockList.get(i) != null) {
					unbuildableMapBlockList.get(i).dispose();
					unbuildableMapBlockList.get(i).detachSelf();
				}
			}
			unbuildableMapBlockList.clear();
		}
		
		
		cannotTouchAnimationTiledTextureRegion = null;
		if (cannotTouchAnimation != null) {
			cannotTouchAnimation.dispose();
			cannotTouchAnimation.detachSelf();
			cannotTouchAnimation = null;
		}

		if (smallMapWindow != null) {
			smallMapWindow.dispose();
			smallMapWindow.detachSelf();
			smallMapWindow = null;
		}
		
		if (gameOverScene != null) {
			gameOverScene.onDestroy();
			gameOverScene.onDestroyAuto();
			gameOverScene.dispose();
		}

		personheadTiledTextureRegions = null;

		if (attrBoard != null) {
			attrBoard.dispose();
			attrBoard = null;
		}
		
		rankTextureRegion = null;
		menuVirtualButtonTextureRegion = null;
		
		if (towerUpgradeAndSellModel != null) {
			towerUpgradeAndSellModel.onDestroy();
		}
		
		if (missionData != null) {
			missionData.clear();
		}
		

		// Drops the HUD and recentres the camera at half its own size so the next scene starts
		// from the map origin.
		camera.setHUD(null);
		camera.setCenterDirect(camera.getWidth() / 2f, camera.getHeight() / 2f);
		
		// Clears soldiers, bullets, the map batches and every built tower before the animation
		// decoder is released below.
		uninitialize();
		
		// Called after the towers and bullets built from decoded animations have been released by
		// uninitialize.
		AnimationDecoder.instance().release();
		
		resourcesNumberTextureRegions = null;
		
		if (resourcesNumberSprites != null) {
			for (int i = 0; i < resourcesNumberSprites.size(); i++) {
				resourcesNumberSprites.get(i).dispose();
			}
			resourcesNumberSprites.clear();
			resourcesNumberSprites = null;
		}
		

		
		towerLevelOneIconTextureRegion = null;
		towerLevelTwoIconTextureRegion = null;
		towerLevelThreeIconTextureRegion = null;
		towerLevelFourIconTextureRegion = null;
		towerLevelFiveIconTextureRegion = null;
		
		if (gameMenuBoard != null) {
			gameMenuBoard.onDestroy();
			gameMenuBoard.dispose();
			gameMenuBoard = null;
		}

		if (gameMenuMissionBrief != null) {
			gameMenuMissionBrief.onDestroy();
			gameMenuMissionBrief.dispose();
			gameMenuMissionBrief = null;
		}

		if (gameMenuWeaponIntro != null) {
			gameMenuWeaponIntro.onDestroy();
			gameMenuWeaponIntro.dispose();
			gameMenuWeaponIntro = null;
		}

		if (gameMenuMusicSetting != null) {
			gameMenuMusicSetting.onDestroy();
			gameMenuMusicSetting.dispose();
			gameMenuMusicSetting = null;
		}

		if (gameMenuWeaponPurchase != null) {
			gameMenuWeaponPurchase.onDestroy();
			gameMenuWeaponPurchase.dispose();
			gameMenuWeaponPurchase = null;
		}
		
		if (tacticChildScene != null) {
			tacticChildScene.onDestroy();
			tacticChildScene.dispose();
			tacticChildScene = null;
		}
		
		tacticBurningTextureRegion = null;
		tacticBombTextureRegion = null;
		tacticSnipeTextureRegion = null;
		tacticLightTextureRegion = null;
		tacticWaveTextureRegion = null;
	
		tacticBurningPressTextureRegion = null;
		tacticBombPressTextureRegion = null;
		tacticSnipePressTextureRegion = null;
		tacticLightPressTextureRegion = null;
		tacticWavePressTextureRegion = null;
		
		if (bloodAdd != null) {
			bloodAdd.clearEntityModifiers();
			bloodAdd.dispose();
			bloodAdd = null;
		}
		bloodAddTextureRegion = null;

		if (telescopeBackground != null) {
			telescopeBackground.dispose();
			telescopeBackground = null;
		}
		
		if (telescopeSpriteList != null) {
			for (int i = 0; i < telescopeSpriteList.length; i++) {
				telescopeSpriteList[i].dispose();
			}
			telescopeSpriteList = null;
		}
		
		telescopeSoldierTextureRegion = null;
		telescopeSoldierCurrentTextureRegion = null;
		telescopeTankTextureRegion = null;
		telescopeTankCurrentTextureRegion = null;
		telescopePlaneTextureRegion = null;
		telescopePlaneCurrentTextureRegion = null;
		telescopeMixTextureRegion = null;
		telescopeMixCurrentTextureRegion = null;
		telescopeShipTextureRegion = null;
		telescopeShipCurrentTextureRegion = null;
		
		if (hpSpriteBatch != null) {
			hpSpriteBatch.dispose();
			hpSpriteBatch = null;
		}
		
		if (hpSprite != null) {
			hpSprite.dispose();
			hpSprite = null;
		}

		hpTextureRegion = null;
		if (buildingTowerSideBoard != null) {
			buildingTowerSideBoard.onDestroy();
			buildingTowerSideBoard.dispose();
			buildingTowerSideBoard = null;
		}
		
		isBuyTowerViewShowing = false;
		isGamePaused = false;
		isMenuShowing = false;
		isTowerOperationViewShowing = false;
		
		if (dialogTextureAtlas != null) {
			dialogTextureAtlas.clearTextureAtlasSources();
			dialogTextureAtlas.unload();
			dialogTextureAtlas = null;
		}
		
		if (mapBaseTextureAtlas != null) {
			mapBaseTextureAtlas.clearTextureAtlasSources();
			mapBaseTextureAtlas.unload();
			mapBaseTextureAtlas = null;
		}
		
		dialogBoardTextureRegion = null;
		
		if (shadowTextureAtlas != null) {
			shadowTextureAtlas.clearTextureAtlasSources();
			shadowTextureAtlas.unload();
			shadowTextureAtlas = null;
		}
		
		planesShadowTextureRegions = null;
		
		entryAndExitArrow = null;
		
		if (soldierTextureAtlas != null) {
			soldierTextureAtlas.clearTextureAtlasSources();
			soldierTextureAtlas.unload();
			soldierTextureAtlas = null;
		}
		
		if (m_aSoldierType != null) {
			for (int i = 0; i < m_aSoldierType.length; i++) {
				if (m_aSoldierType[i] != null) {
					m_aSoldierType[i].soldierTextureRegion = null;
					m_aSoldierType[i] = null;
				}
			}
		}
		m_aSoldierType = null;
		
		if (m_aTroop != null) {
			for (int i = 0; i < m_aTroop.length; i++) {
				m_aTroop[i] = null;
			}
		}
		m_aTroop = null;
		
		if (m_aTowerType != null) {
			for (int i = 0; i < m_aTowerType.length; i++) {
				if (m_aTowerType[i] != null) {
					m_aTowerType[i].towerTextureRegion = null;
					m_aTowerType[i] = null;
				}
			}
		}
		m_aTowerType = null;
		
		if (towerBuildingAnimationSpriteList != null) {
			for (int i = 0; i < towerBuildingAnimationSpriteList.size(); i++) {
				towerBuildingAnimationSpriteList.get(i).dispose();
			}
			towerBuildingAnimationSpriteList.clear();
		}
			
		// Template towers created in createGameView for the build board; they are released the
		// same way as built towers.
		if (m_aAvailableLandTower != null) {
			for (int i = 0; i < m_aAvailableLandTower.length; i++) {
				m_aAvailableLandTower[i].release();
				
				m_aAvailableLandTower[i].dispose();
				m_aAvailableLandTower[i] = null;
			}
		}
		m_aAvailableLandTower = null;

		if (m_aAvailableOceanTower != null) {
			for (int i = 0; i < m_aAvailableOceanTower.length; i++) {
				m_aAvailableOceanTower[i].release();
				
				m_aAvailableOceanTower[i].dispose();
				m_aAvailableOceanTower[i] = null;
			}
		}
		m_aAvailableOceanTower = null;

		// Static tower resources are freed only after every tower instance above has been
		// released.
		Tower.releaseStaticRes();

		//texture atlas to unload
		if (otherTextureAtlas != null) {
			otherTextureAtlas.clearTextureAtlasSources();
			otherTextureAtlas.unload();
			otherTextureAtlas = null;
		}
		attrBoardTextureRegion = null;
		cursorImg = null;
		missileTextureRegion = null;
		missileFishTextureRegion = null;
		grenadeTextureRegion = null;
		if (mFont != null) {
			mFont.unload();
		}
		mFont = null;		
		if (hpFont != null) {
			hpFont.unload();
		}
		hpFont = null;
		if (enemyWaveIndexFont != null) {
			enemyWaveIndexFont.unload();
		}
		enemyWaveIndexFont = null;
		if (enemyWaveIndexText != null) {
			enemyWaveIndexText.dispose();
			enemyWaveIndexText = null;
		}

		// Live soldiers are detached, released and disposed one by one, then the list is emptied.
		if (soldierList != null) {
			for (int i = 0; i < soldierList.size(); i++) {
				soldierList.get(i).detachSelf();
				soldierList.get(i).releaseFromUpdateThread();
				soldierList.get(i).dispose();
			}
			soldierList.clear();
		}
		
		if (effectList != null) {
			effectList.clear();
		}

		if (displayIcon != null) {
			displayIcon.dispose();
			displayIcon = null;
		}
			
		//Player Info
		if (buyTowerBackgroundRect != null) {
			buyTowerBackgroundRect.dispose();
			buyTowerBackgroundRect = null;
		}
		if (resourceNum != null) {
			resourceNum.dispose();
			resourceNum = null;
		}
		if (baseHPNum != null) {
			baseHPNum.dispose();
			baseHPNum = null;
		}
		
		//Line array
		if (cameraBoundaryInSmallMap != null) {
			for (int i = 0; i < cameraBoundaryInSmallMap.length; i++) {
				if (cameraBoundaryInSmallMap[i] != null) {
					cameraBoundaryInSmallMap[i].dispose();
				}
			}
			cameraBoundaryInSmallMap = null;
		}
		

		currentChosenTower = null;
		

		availableLandTowerCount = 0; 
		availableOceanTowerCount = 0;
	}

	// ======================================================
	// private method
	// ======================================================

	/**
	 * register the handlers that run the logic and draw this main scene's
	 * objects, such as soldiers, effects, bullets, towers and the HUD
	 */
	private void registerUpdateHandlers() {

		FPSCounter fpsCounter = new FPSCounter();
		engine.registerUpdateHandler(fpsCounter);

		// The text buffer is sized for "FPS: XXXXX", ten characters. The text is attached to the
		// HUD only when AppContext.CHEAT is set.
		final Text fpsText = new Text(5, 5, mFont, "FPS:", "FPS: XXXXX".length(),
				new TextOptions(HorizontalAlign.LEFT), engine
						.getVertexBufferObjectManager());
		if (AppContext.CHEAT) {
			hud.attachChild(fpsText);
		}

		// Game logic runs in fixed steps: every 0.02 s of engine time, logic receives exactly
		// 0.02, which is 50 steps per second of play however fast frames are drawn.
		this.registerUpdateHandler(new TimerHandler(0.02f, true,
				new ITimerCallback() {

					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						// run the game logic every 0.02 second
						if (AppContext.CHEAT) {
							DecimalFormat df = new DecimalFormat("00.00");
							final String VALUE = df.format(fpsCounter.getFPS());
							fpsText.setText("FPS: " + VALUE);
						}

						FPSReporter.instance().setFPS(fpsCounter.getFPS());
						// The FPS reading also goes to FPSReporter whether or not the cheat text
						// is shown.
						GameScene.this.logic(0.02f);
					}
				}));

		// Per-frame drawing pass: it advances animations but changes no game state. It walks
		// soldiers, effects, bullets, towers, building animations and tactic drawing, then
		// re-sorts children, redraws the HP bar and the weapon counts.
		this.registerUpdateHandler(new RunnableHandler() {

			@Override
			public synchronized void onUpdate(float pSecondsElapsed) {
				TimeLimitedLogic.instance().timeLimitedLogic();

				try {

					for (int i = 0; i < soldierList.size(); i++) {

						Soldier soldier = soldierList.get(i);
						// isGotoNextFrame's result is scaled by 1e-9, that is, treated as
						// nanoseconds, and a zero result means no frame is due this update. The
						// converted seconds are added to the frame time passed to paintCartoon.
						float elapseTime = soldier.isGotoNextFrame()
								/ 1000000000f;
						if (elapseTime != 0) {
							soldier.paintCartoon(GameScene.this, pSecondsElapsed
									+ elapseTime);
						}
					}

					for (int i = 0; i < effectList.size(); i++) {
						ClipSprite effect = effectList.get(i);
						float elapseTime = effect.isGotoNextFrame()
								/ 1000000000f;
						if (elapseTime != 0) {
							effect.paintCartoon(GameScene.this, pSecondsElapsed
									+ elapseTime);
						}
					}

					for (int i = 0; i < bulletList.size(); i++) {
						Bullet bullet = bulletList.get(i);
						float elapseTime = bullet.isGotoNextFrame() / 1000000000f;
						if (elapseTime != 0f) {
							bullet.paintCartoonAndSmoothyMove(GameScene.this,
									pSecondsElapsed + elapseTime);
						}
					}

					for (int i = 0; i < towerArray.length; i++) {
						for (int j = 0; j < towerArray[i].length; j++) {
							Tower tower = towerArray[i][j];
							if (tower != null) {
								tower = towerArray[i][j];
								float elapseTime = tower.isGotoNextFrame()
										/ 1000000000f;
								if (elapseTime != 0) {
									// The Z index follows the screen Y, so a tower lower on the
									// map draws over one above it once sortChildren runs; for
									// example y = 240 gives 24000.
									tower.setZIndex((int) (tower.getY() * 100));
								
									tower.paintCartoon(GameScene.this,
											pSecondsElapsed + elapseTime);
								}
							}
						}
					}

					if (towerBuildingAnimationSpriteList != null) {
						for (ClipSprite sprite : towerBuildingAnimationSpriteList) {
							float elapseTime = sprite.isGotoNextFrame()
									/ 1000000000f;
							if (elapseTime != 0f) {
								sprite.paintCartoon(GameScene.this,
										pSecondsElapsed + elapseTime);
							}
						}
					}

					if (tacticChildScene != null) {
						tacticChildScene.drawTactic(GameScene.this);
					}

					InsertAnimationMgr.instance().paintCartoon(GameScene.this);
				
					GameScene.this.sortChildren();

					// draw HP bars
					drawHP();
					
					//draw present super wepon held
					SuperWeaponMgr.instance().drawWeaponCount();
				} catch (Exception e2) {
					// Exceptions are caught so one failing entity does not stop the handler from
					// running on later frames.
					e2.printStackTrace();
				}
			}
		});

		// HUD pass: it toggles the cover and plays the victory animation. It also keeps tactic
		// effects drawing while a child scene is open.
		hud.registerUpdateHandler(new RunnableHandler() {

			@Override
			public synchronized void onUpdate(float pSecondsElapsed) {

				drawFillScreenCover();

				if (gameCompleteAniamtion != null) {

					TimeLimitedLogic.instance().timeLimitedLogic();
					float elapseTime = gameCompleteAniamtion.isGotoNextFrame()
							/ 1000000000f;
					if (elapseTime != 0f) {
						// 2147483627 is Integer.MAX_VALUE minus 20, which places the victory
						// animation above the other HUD children when they are sorted.
						gameCompleteAniamtion.setZIndexImmediately(2147483627);
						gameCompleteAniamtion.paintCartoon(hud, elapseTime);
					}
				}

				hud.sortChildren();

				if (hasChildScene()) {
					TimeLimitedLogic.instance().timeLimitedLogic();
					if (tacticChildScene != null) {
						tacticChildScene.drawTactic(GameScene.this);
					}
				}
			}
		});
	}

	/**
	 * if menu scene is openning or game over, fill screen cover is visible
	 * else, it's invisible
	 */
	private void drawFillScreenCover(){
		// Runs every HUD frame, so the cover follows isMenuShowing and isGameOver without explicit
		// show or hide calls.
		if(isMenuShowing || isGameOver){
			fullScreenCover.setVisible(true);
		}else{
			fullScreenCover.setVisible(false);
		}
	}

	@Override
	public void onLoadResource(Engine engine)
	{
        // All per-battle flags are reset first because the same instance can be loaded again after
        // onDestroy.
        preRank = HonorMgr.instance().getCurrentRank();
	    isSamePointerID = false;
		hpFlashingCounter = 0;
		waittingTime = 0;
		flashingTime = 0;
		isFirstWaveAppear = false;
		isPlayedOh = false;
		isNeedOpenMissionBrifBoard = true;
		isGameOver = false;
		isGameOvering = false;
		
	    // A new HUD ignores updates until loading ends. The camera gets no HUD until onShow.
	    hud = new MyHUD();
        hud.setIgnoreUpdate(true);
        this.camera.setHUD(null);
		
		this.engine = engine;
		this.entranceList = new ArrayList<Sprite>();
		
		// Undoes the setIgnoreUpdate(true) made in onDestroy for a reused instance.
		setIgnoreUpdate(false);
		
		TeachModeMgr.instance().loadData();
		
		healingBuildingList.clear();
		missionData.clear();
		missionData.setDifficaulty(MissionMgr.instance().getDifficaulty());
		missionData.setRanking(HonorMgr.instance().getCurrentRank());
		// Stage 0 at difficulty 0 arms the one-time teaching flow and marks the mission record as
		// an education run.
		if(AppContext.m_nCurrStage == 0 && MissionMgr.instance().getDifficaulty() == 0)
		{
	        TeachModeMgr.instance().setTeachModeTriggerOneTime();
			missionData.setEducation(true);
		}
        
        // Reports the level start to the analytics agent, using the same key onDestroy and gameWin
        // report under.
        UMGameAgent.startLevel(UMengData.STAGE_NAME[AppContext.m_nCurrStage] +
        		UMengData.STAGE_DIFF[MissionMgr.instance().getDifficaulty()]);

		// for test
		UMGameAgent.startLevel("test");
		
		AppContext.getGameActivityInstace().setLoadingPercent(0.05f);		
		
		JunHunPeopleDialogMgr.instance().onLoadResources(engine);
		
		MissionMgr.instance().parseMissionsFile(AppContext.getGameActivityInstace());
		
		GameSpeedMgr.instance().reset();

		// Three fonts: a 30 px bold one for dialogs and the FPS text, a 16 px white one for HP
		// numbers, and a 13 px one for the wave counter. Each must be loaded before any Text uses
		// it.
		mFont = FontFactory.create(engine.getFontManager(),
						 engine.getTextureManager(),
						 1024,
						 512,
						 TextureOptions.BILINEAR,
						 Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 
						 30, 0xff7ba867);
		mFont.load();
		
		hpFont = FontFactory.create(engine.getFontManager(),
				 engine.getTextureManager(),
				 128,
				 64,
				 TextureOptions.BILINEAR,
				 Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 
				 16, 0xffffffff);
		hpFont.load();
		
		enemyWaveIndexFont = FontFactory.create(engine.getFontManager(),
				 engine.getTextureManager(),
				 128,
				 64,
				 TextureOptions.BILINEAR,
				 Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 
				 13, 0xffb6bc8e);
		enemyWaveIndexFont.load();
		
		AppContext.getGameActivityInstace().setLoadingPercent(0.1f);
		
		AppContext.getGameActivityInstace().setLoadingPercent(0.2f);
		
		gameOverScene = new GameOverScene();
		gameOverScene.onLoadResource(engine);
		gameOverScene.setToperThanHUD(true);
		
		AppContext.getGameActivityInstace().setLoadingPercent(0.25f);
		
		buildingTowerSideBoard = new BuildingTowerSideBoard(engine, camera, hud);
		buildingTowerSideBoard.onLoadResource(engine);
		hud.attachChild(buildingTowerSideBoard);

		AppContext.getGameActivityInstace().setLoadingPercent(0.35f);
		
		// The asset base path is shared by every later factory call, so each group of assets sets
		// its folder before its createFromAsset calls.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("item/");
        this.otherTextureAtlas = new BuildableBitmapTextureAtlas(this.engine.getTextureManager(), 800, 1250, TextureOptions.DEFAULT);
        this.entryAndExitArrow = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.otherTextureAtlas, this.activity, "entrance_exit_arrow.png", 2, 1);
        this.cursorImg = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.otherTextureAtlas, this.activity, "cursor.png", 3, 1);
        this.bloodBgImg = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "blood_band_bg.png");
        this.smallMapWindowTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "small_map_window.png");
        this.bloodImg = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.otherTextureAtlas, this.activity, "blood_band.png", 1, 3);
        this.cannotTouchAnimationTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.otherTextureAtlas, this.activity, "cannot.png", 2, 1);
        
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("bullet/"); 
        missileTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "missile_small.png");
        missileFishTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "missile_fish.png");
        grenadeTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "grenade.png");
        
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("rank/"); 
        int rankNum = HonorMgr.instance().getCurrentRank();
        this.rankTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "rank_level_"+rankNum+".png");
        
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("tower/");
        towerLevelOneIconTextureRegion   = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "tower_level_icon_0.png");
    	towerLevelTwoIconTextureRegion  = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "tower_level_icon_1.png");
    	towerLevelThreeIconTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "tower_level_icon_2.png");
    	towerLevelFourIconTextureRegion  = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "tower_level_icon_3.png");
    	towerLevelFiveIconTextureRegion  = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "tower_level_icon_4.png");
    	
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("game/");	    
        this.attrBoardTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "attr_board.png");
        this.hpTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "hp.png");
        this.hpLightTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "hp_light.png");
	    this.telescopeSoldierTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "telescope_soldier.png");
	    this.telescopeSoldierCurrentTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "telescope_soldier_current.png");
	    this.telescopeTankTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "telescope_tank.png");
	    this.telescopeTankCurrentTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "telescope_tank_current.png");
	    this.telescopePlaneTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "telescope_plane.png");
	    this.telescopePlaneCurrentTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "telescope_plane_current.png");
	    this.telescopeMixTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "telescope_mix.png");
	    this.telescopeMixCurrentTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "telescope_mix_current.png");
	    this.telescopeShipTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "telescope_ship.png");
	    this.telescopeShipCurrentTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "telescope_ship_current.png");
	    this.bloodAddTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "blood_add_ori.png");

        this.speedButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.otherTextureAtlas, this.activity, "speed_button.png", 3, 1);
    	
    	// Digit images 0 to 9 for money. Each sprite below gets a deepCopy of its region so one
    	// sprite's texture changes do not affect another.
    	resourcesNumberTextureRegions = new TextureRegion[10];
		for (int i = 0; i < 10; i ++)
		{
			resourcesNumberTextureRegions[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(otherTextureAtlas, AppContext.getGameActivityInstace(), "res" + i + ".png");
		}

		resourcesNumberSprites = new ArrayList<Sprite>();
		for (int i = 0; i < 10; i ++)
		{
			Sprite sprite = new Sprite(0, 0, resourcesNumberTextureRegions[i].deepCopy(), engine.getVertexBufferObjectManager());
			resourcesNumberSprites.add(sprite);
		}
		
		goldTextureRegions = new TextureRegion[10];
		for (int i = 0; i < 10; i ++)
		{
			goldTextureRegions[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(otherTextureAtlas, AppContext.getGameActivityInstace(), "gold" + i + ".png");
		}
		
		decreaseHpTextureRegions = new TextureRegion[10];
		for (int i = 0; i < 10; i ++)
		{
			decreaseHpTextureRegions[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(otherTextureAtlas, AppContext.getGameActivityInstace(), "dec" + i + ".png");
		}

		this.goldSymbolTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "gold_symbol.png");
		this.decreaseHpSymbolTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "dec_symbol.png");
		
		this.buildingBgTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "building_bg.png");
		this.buildingRectTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "building_rect.png");
		this.menuVirtualButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "menu_virtual_button.png");
		this.cannotBuildTowerRectTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "map_block_cannot_build.png");
		this.canBuildTowerRectTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "map_block_can_build.png");
		this.factoryIconTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.otherTextureAtlas, this.activity, "factory_icon.png", 8, 1);
		this.hospitalIconTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.otherTextureAtlas, this.activity, "hospital_icon.png", 9, 1);
	    this.healingCircleTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "healing_circle.png");
		this.buttonAddMoneyTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "add_money.png");
		this.buttonAddMoneyPressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "add_money1.png");
		this.smallOhTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "enemy_out.png");
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("tactical/");
		this.tacticBurningTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "tactic_button_burning.png");
		this.tacticBombTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "tactic_button_bomb.png");
		this.tacticSnipeTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "tactic_button_snipe.png");
		this.tacticLightTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "tactic_button_light.png");
		this.tacticWaveTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "tactic_button_wave.png");
		this.tacticBurningPressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "tactic_button_burning_press.png");
		this.tacticBombPressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "tactic_button_bomb_press.png");
		this.tacticSnipePressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "tactic_button_snipe_press.png");
		this.tacticLightPressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "tactic_button_light_press.png");
		this.tacticWavePressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "tactic_button_wave_press.png");
		
		//Load sheet of tactic
        tacticCoverTextureRegions = new TextureRegion[10];
        for (int i = 0 ; i < tacticCoverTextureRegions.length; i++)
        {
        	// j picks the weapon and i picks the state: indexes 0 to 4 load "j0" to "j4" and
        	// indexes 5 to 9 load the "_press" images of the same five. For example, i = 7 gives
        	// the pressed cover for weapon 2.
        	int j = i % 5;
        	if(i <= 4)
        		tacticCoverTextureRegions[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(otherTextureAtlas, activity, "j" + j + ".png");
        	else
        		tacticCoverTextureRegions[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(otherTextureAtlas, activity, "j" + j + "_press.png");
        }
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("effect/");
		Tower.radiusImg = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "radius_circle.png");
		Tower.radiusSquadImg = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "radius_squad.png");
		
		try {
			// The atlas is packed with 1 pixel of spacing and then loaded. A packing failure is
			// only logged, so later sprites would have no usable texture data.
			this.otherTextureAtlas.build(new BlackPawnTextureAtlasBuilder<>(1, 1, 1));
			this.otherTextureAtlas.load();
		} catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			Debug.e(e);
		}
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("effect/");
		this.dialogTextureAtlas = new BuildableBitmapTextureAtlas(engine.getTextureManager(), 810, 400, TextureOptions.BILINEAR);
		this.dialogBoardTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.dialogTextureAtlas, this.activity, "dialog_board.png");

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("story/");

		personheadTiledTextureRegions = new TiledTextureRegion[9];
		for(int i = 0; i < personheadTiledTextureRegions.length; i++)
		{
			personheadTiledTextureRegions[i] = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.dialogTextureAtlas, AppContext.getGameActivityInstace(), i + ".png", 1, 3);
		}
		try {
			this.dialogTextureAtlas.build(new BlackPawnTextureAtlasBuilder<>(1, 1, 1));
			this.dialogTextureAtlas.load();
		} catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			Debug.e(e);
		}
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("soldier/");
		this.shadowTextureAtlas = new BuildableBitmapTextureAtlas(engine.getTextureManager(), 500, 500, TextureOptions.BILINEAR);
		// Plane shadows as a 4x4 grid: row i is plane image i + 1 and column j is shadow frame j +
		// 1. addOneSoldier chooses the row.
		GameScene.planesShadowTextureRegions = new TextureRegion[4][4];
		for(int i = 0; i < GameScene.planesShadowTextureRegions.length; i++)
		{
			for(int j = 0; j < GameScene.planesShadowTextureRegions[i].length; j++)
			{
				GameScene.planesShadowTextureRegions[i][j] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.shadowTextureAtlas, this.activity, "plane_" + (i + 1) + "_shadow_" + (j + 1) + ".png");
			}
		}
		
		try {
			this.shadowTextureAtlas.build(new BlackPawnTextureAtlasBuilder<>(1, 1, 1));
			this.shadowTextureAtlas.load();
		} catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			Debug.e(e);
		}

		// Must run after the hospital, factory and healing circle regions exist, because parsing
		// attaches neutral building sprites. It must also run before the animation loop below,
		// which reads the soldier resource list it fills.
		loadStageFile(AppContext.m_nCurrStage);

		AppContext.getGameActivityInstace().setLoadingPercent(0.35f);
		
		// load soldiers' animations
		AnimationDecoder.instance().init(this.activity, this.engine);

		// Resource ids 0 to 24 are checked against the stage's list; only ids in use are decoded.
		// Progress moves from 0.35 toward 0.55; for example id 10 reports 0.35 + 0.2 * 10 / 25 =
		// 0.43.
		int soldierNum = 25;
		for (int i = 0; i < soldierNum; i ++)
		{
			boolean isNeedLoad = false;
			for (int j = 0; j < currentSoldierResList.size(); j ++)
			{
				if (i == currentSoldierResList.get(j))
				{
					isNeedLoad = true;
					break;
				}
			}
			
			if (isNeedLoad)
			{
				JTLog.e("GameScene", "DECODE soldier/soldier" + i);
				AnimationDecoder.instance().decodeFromAssets("soldier/soldier" + i, 
						Soldier.SOLDIER_ANIMATION_WIDTH[i], Soldier.SOLDIER_ANIMATION_HEIGHT[i]);
				AppContext.getGameActivityInstace().setLoadingPercent(0.35f + 0.2f * i/soldierNum);
			}
		}
		
		AppContext.getGameActivityInstace().setLoadingPercent(0.55f);
		
		// load entities' animations
		AnimationDecoder.instance().decodeFromAssets("tower/tower_sea_base", 256, 128);
		
		int towerTypeNum = 13;
		for(int i = 0; i < towerTypeNum; i++)
		{
			AnimationDecoder.instance().decodeFromAssets("tower/tower" + i, 
					Tower.TOWER_ANIMATION_WIDTH[i], 
					Tower.TOWER_ANIMATION_HEIGHT[i]);
			
			// Decoding the 13 tower animations moves loading from 0.55 toward 0.75; for example i
			// = 6 reports about 0.642.
			AppContext.getGameActivityInstace().setLoadingPercent(0.55f + 0.2f * (float)i/towerTypeNum);
		}
		
		AnimationDecoder.instance().decodeFromAssets("bullet/mine", 128, 32);
		AnimationDecoder.instance().decodeFromAssets("bullet/water_mine", 228, 44);
		AnimationDecoder.instance().decodeFromAssets("bullet/water_explosion", 400, 200);
		AnimationDecoder.instance().decodeFromAssets("bullet/explosion_0", 354, 193);
		AnimationDecoder.instance().decodeFromAssets("bullet/explosion_1", 354, 193);
		AnimationDecoder.instance().decodeFromAssets("bullet/missile_explosion", 319, 227);
		AnimationDecoder.instance().decodeFromAssets("bullet/grenade_explosion", 459, 459);
		AnimationDecoder.instance().decodeFromAssets("bullet/normal_bullet_hit_soldier_explosion", 100, 100);
		AnimationDecoder.instance().decodeFromAssets("bullet/normal_bullet_hit_armor_explosion", 159, 51);
		AnimationDecoder.instance().decodeFromAssets("bullet/flame_explosion", 400, 310);

		AnimationDecoder.instance().decodeFromAssets("effect/skill_bomb", 480, 633);
		AnimationDecoder.instance().decodeFromAssets("effect/skill_burning_rocks", 495, 132);
		AnimationDecoder.instance().decodeFromAssets("effect/skill_burning_explosion", 800, 374);
		AnimationDecoder.instance().decodeFromAssets("effect/skill_snipe_aim", 424, 251);
		AnimationDecoder.instance().decodeFromAssets("effect/skill_snipe_shoot", 444, 480);
		AnimationDecoder.instance().decodeFromAssets("effect/skill_light_fall", 435, 148);
		AnimationDecoder.instance().decodeFromAssets("effect/skill_light_explosion", 1000, 866);
		AnimationDecoder.instance().decodeFromAssets("effect/skill_wave", 798, 224);
		
		AnimationDecoder.instance().decodeFromAssets("effect/yun", 53, 15);
		AnimationDecoder.instance().decodeFromAssets("effect/slow_down", 130, 101);

		AnimationDecoder.instance().decodeFromAssets("tower/xuanzhuan", 702, 124);
		AnimationDecoder.instance().decodeFromAssets("tower/tower_lvl_up", 169, 147);
		AnimationDecoder.instance().decodeFromAssets("tower/tower_sell_explosion", 396, 139);
		AnimationDecoder.instance().decodeFromAssets("tower/tower_lvl_up_bomb", 318, 301);
		AnimationDecoder.instance().decodeFromAssets("tower/tower_lvl_up_flash", 374, 162);

		AnimationDecoder.instance().decodeFromAssets("effect/tactic_casting", 319, 100);

		AnimationDecoder.instance().decodeFromAssets("effect/hp_up", 78, 35);
		AnimationDecoder.instance().decodeFromAssets("game/game_complete", 540, 465);
		
		AppContext.getGameActivityInstace().setLoadingPercent(0.95f);
		
		AnimationDecoder.instance().decodeFromAssets("soldier/soldier_dead", 294, 129);
		AnimationDecoder.instance().decodeFromAssets("soldier/other_dead", 541, 294);
		
		AppContext.getGameActivityInstace().setLoadingPercent(0.97f);

		AnimationDecoder.instance().decodeFromAssets("tower/tower_building", 512, 512);
		
		// Needs the background atlas and map sizes from parseStageFile and the tower and soldier
		// types. It builds the grid and calls createGameView.
		initialize();

		tacticChildScene = new TacticChildScene(engine, this, camera, hud);
		tacticChildScene.onLoadResources();

		AppContext.getGameActivityInstace().setLoadingPercent(1);

		gameMenuBoard = new GameMenuAtlas(engine, camera, hud);
		gameMenuBoard.onLoadResources();
		// The HUD is passed so each menu becomes a touch area of the HUD; registerTouchArea also
		// turns on binding on ACTION_DOWN for that scene.
		registerTouchArea(hud, gameMenuBoard);
		
		gameMenuMissionBrief = new GameMenuMissionBrief(engine, camera, hud);
		gameMenuMissionBrief.onLoadResources();
		registerTouchArea(hud, gameMenuMissionBrief);

		
		gameMenuMusicSetting = new GameMenuMusicSetting(engine, camera, hud);
		gameMenuMusicSetting.onLoadResources();
		registerTouchArea(hud, gameMenuMusicSetting);
		
		gameMenuWeaponPurchase = new GameMenuWeaponPurchase(engine, camera, hud);
		gameMenuWeaponPurchase.onLoadResources();
		registerTouchArea(hud, gameMenuWeaponPurchase);
		
		gameMenuWeaponIntro = new GameMenuWeaponIntro(engine, camera, hud);
		gameMenuWeaponIntro.onLoadResources();
		registerTouchArea(hud, gameMenuWeaponIntro);
		
		// The switcher gets every menu so it can move between them. clear then starts it with no
		// menu active.
		GameMenuSwitcher.instance().setNecessaryVaribles(hud, gameMenuBoard, gameMenuMissionBrief, gameMenuMusicSetting, 
				gameMenuWeaponPurchase, gameMenuWeaponIntro);
		
		GameMenuSwitcher.instance().clear();

		towerUpgradeAndSellModel = new TowerUpgradeAndSellModel(engine, this);
		towerUpgradeAndSellModel.onLoadResources();
		
		
		// The pulsing buildable overlays appear at start only outside teaching.
		if (!TeachModeMgr.instance().isInTeachMode() &&
				!TeachModeMgr.instance().canTriggerOneTime())
		{
			showBuildableMapBlock();
		}
	

		
		this.fullScreenCover = new Rectangle(0, 0, this.camera.getWidth(), this.camera.getHeight(), engine.getVertexBufferObjectManager());
		this.fullScreenCover.setColor(Color.BLACK);
		this.fullScreenCover.setAlpha(0.3f);
		this.fullScreenCover.setVisible(false);
		this.fullScreenCover.setZIndex(5);
		this.hud.attachChild(this.fullScreenCover);
		
		// Registered last, because the handlers read towerArray, bulletList, the HP batch and the
		// menus created above.
		registerUpdateHandlers();
		
		hud.setIgnoreUpdate(false);
		hud.sortChildren();
		// Updates resume only after the first HUD sort, then battle music starts.
		SoundPlayingMgr.instance().playMusic(SoundPlayingMgr.MUSIC_BATTLE_FIELD_DEFAULT, true);
	}

	/**
	 * 显示士兵死亡获得的金币，金币图标和数字向上飘动后消失
	 * 
	 * @param x
	 * @param y
	 * @param gold
	 */
	public void showSoldierDeadGold(float x, float y, final int gold) {
		// The gold symbol and digit sprites are attached to the scene at the soldier position. The
		// digits start 45 pixels right of the symbol.
		final Sprite goldSymbol = new Sprite(0, 0, goldSymbolTextureRegion, engine.getVertexBufferObjectManager());
		goldSymbol.setPosition(x, y);
		attachChild(goldSymbol);

		final List<Sprite> goldList = Tool.drawNumberOneTimeAnchorLT(engine, GameScene.this, x + 45, y, -1,
				goldTextureRegions, gold, 999);
		// A background thread posts 50 moves of 0.5 pixels, 20 ms apart, so the label rises about
		// 25 pixels in about a second. Detaching and disposing is then posted to the update
		// thread. 2147483617 is Integer.MAX_VALUE minus 30, keeping the label above map sprites.
		new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < 50; i++) {
					engine.runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							goldSymbol.setY(goldSymbol.getY() - .5f);
							goldSymbol.setZIndex(2147483617);
							for (int in = 0; in < goldList.size(); in++) {
								goldList.get(in).setZIndex(2147483617);
								goldList.get(in).setY(goldList.get(in).getY() - .5f);
							}
						}
					});

					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				engine.runOnUpdateThread(new Runnable() {

					@Override
					public void run() {
						for (int in = 0; in < goldList.size(); in++) {
							goldList.get(in).dispose();
							goldList.get(in).detachSelf();
						}
						goldList.clear();
						goldSymbol.dispose();
						goldSymbol.detachSelf();
					}
				});
			}
		}.start();
	}

	/**
	 * 创建建栏
	 * 
	 * @param x
	 * @param y
	 * @param totalTime
	 *            以秒为单位
	 */
	public void showBuildingRect(final float x, final float y, final float totalTime) {

		// The background is centred horizontally on x and sits 2 pixels below y. The fill bar
		// starts 2 pixels inside it with width 0.
		final float POS_X = x - buildingBgTextureRegion.getWidth() / 2;
		final float POS_Y = y + 2;

		final Sprite buildingBg = new Sprite(POS_X, POS_Y, buildingBgTextureRegion, engine
				.getVertexBufferObjectManager());
		buildingBg.setZIndex(2147483607);
		attachChild(buildingBg);

		final Sprite buildingRect = new Sprite(2, 2, buildingRectTextureRegion, engine.getVertexBufferObjectManager());
		final float TOTAL_WIDTH = buildingRectTextureRegion.getWidth();
		buildingRect.setWidth(0);
		buildingBg.attachChild(buildingRect);

		new Thread() {
			@Override
			public void run() {
				// Time is counted in 50 ms steps; for example totalTime 2 gives 2000 ms, or 40
				// steps, each adding one fortieth of the full width. Steps do not advance while
				// GameSpeedMgr reports a pause.
				final float TOTAL = totalTime * 1000;
				float current = 0.0f;
				while (current < TOTAL) {

					if (!GameSpeedMgr.instance().isPause()) {
						buildingRect.setWidth(TOTAL_WIDTH * current / TOTAL);
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						current += 50;
					}
				}

				// Both sprites are removed on the update thread once the bar is full.
				engine.runOnUpdateThread(new Runnable() {

					@Override
					public void run() {

						buildingRect.dispose();
						buildingRect.detachSelf();
						buildingBg.dispose();
						buildingBg.detachSelf();
					}
				});
			}
		}.start();
	}

	/**
	 * Same rising-label pattern as showSoldierDeadGold, but attached to the side panel with the
	 * digits 25 pixels right of the symbol. decreaseBaseHP calls it at (100, 230).
	 */
	public void showDecreaseBaseHP(float x, float y, final int damage) {
		final Sprite hpSymbol = new Sprite(0, 0, decreaseHpSymbolTextureRegion, engine
				.getVertexBufferObjectManager());
		hpSymbol.setPosition(x, y);
		attrBoard.attachChild(hpSymbol);

		final List<Sprite> hpList = Tool.drawNumberOneTimeAnchorLT(engine, attrBoard, x + 25, y, -1,
				decreaseHpTextureRegions, damage, 999);
		new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < 50; i++) {
					engine.runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							hpSymbol.setY(hpSymbol.getY() - .5f);
							hpSymbol.setZIndex(2147483617);
							for (int in = 0; in < hpList.size(); in++) {
								hpList.get(in).setZIndex(2147483617);
								hpList.get(in).setY(hpList.get(in).getY() - .5f);
							}
						}
					});

					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				engine.runOnUpdateThread(new Runnable() {

					@Override
					public void run() {
						for (int in = 0; in < hpList.size(); in++) {
							hpList.get(in).dispose();
							hpList.get(in).detachSelf();
						}
						hpList.clear();
						hpSymbol.dispose();
						hpSymbol.detachSelf();
					}
				});
			}
		}.start();
	}

	public PeopleDialog createPeopleDialog(String cName, String content, int waveIndex, int number) {
		// Uses a text speed of 30.
		return createPeopleDialog(cName, content, waveIndex, number, 30);
	}

	/**
	 * The dialog key "dialog_<stage>_<wave>_<number>" is what enemyWaveLogic looks up; number 0 is
	 * the dialog shown before the wave starts.
	 */
	public PeopleDialog createPeopleDialog(String cName, String content, int waveIndex, int number, int speed) {
		int index = 0;
		try {
			// If mapping the name throws, for example on a null name, the portrait index stays 0.
			index = dialogPersonMapper(cName);
		} catch (Exception e) {

		}

		PeopleDialog dialog = new PeopleDialog(engine, hud, mFont, dialogBoardTextureRegion,
				personheadTiledTextureRegions[index], "dialog_" + AppContext.m_nCurrStage + "_" + waveIndex + "_"
						+ number, cName, content, 107, 44, 640 - 2, 1f, 3f, 40, speed, 1);
		JunHunPeopleDialogMgr.instance().addDialog(dialog);
		return dialog;
	}

	/**
	 * Maps each of nine known speaker names to a portrait index from 0 to 8. Any other name gets
	 * 0.
	 */
	private int dialogPersonMapper(String name) {
		int index = 0;
		if (name.equals("盟军军官")) {
			index = 0;
		} else if (name.equals("艾森豪威尔")) {
			index = 1;
		} else if (name.equals("通讯兵")) {
			index = 2;
		} else if (name.equals("蒙哥马利")) {
			index = 3;
		} else if (name.equals("参谋")) {
			index = 4;
		} else if (name.equals("山本五十六")) {
			index = 5;
		} else if (name.equals("隆美尔")) {
			index = 6;
		} else if (name.equals("德国军官")) {
			index = 7;
		} else if (name.equals("墨索里尼")) {
			index = 8;
		}

		return index;

	}

	public MissionData getMissionData() {
		return missionData;
	}

	/**
	 * Centres the camera at (400, 240) before the teaching step so highlight rectangles in fixed
	 * coordinates line up with map blocks.
	 */
	private void checkTeachMode() {
		camera.setCenter(400, 240);
		// Returns the teaching type from this list that fires, or -1 when none does, in which case
		// nothing is paused.
		int ret = TeachModeMgr.instance().triggerTeachMode(9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21);

		if (ret != -1) {
			GameSpeedMgr.instance().pauseGameForTeachMode();
			setIgnoreUpdate(true);
			Rectangle rectangle = null;
			// With 60-pixel blocks, (360, 180) is column 6 and row 3 and (240, 180) is column 4
			// and row 3, the same blocks checkTeachModeOperationValid accepts for types 18 to 20.
			// Other types pass a null rectangle.
			switch (ret) {
			case 18:
			case 19:
				rectangle = new Rectangle(360, 180, 64, 64, engine.getVertexBufferObjectManager());
				break;
			case 20:
				rectangle = new Rectangle(240, 180, 64, 64, engine.getVertexBufferObjectManager());
				break;

			}

			TeachModeMgr.instance().setParent(hud, hud);//添加悬浮窗到hud
			TeachModeMgr.instance().prepareTeachSteps(ret);
			TeachModeMgr.instance().showTeachSteps(rectangle);///显示悬浮窗
		}

	}

	private synchronized void drawHP() {
		// Skips all work when neither the rounded bar length nor the HP fraction has changed since
		// the last call.
		if ((int) (hpPercent * 156) == hpCount && hpPercentLast == hpPercent) {
			return;
		}

		hpPercentLast = hpPercent;
		// For example 7 of 10 HP gives 0.7 * 156 = 109.2, truncated to 109. That makes 109 / 3 =
		// 36 segments at x = 0, 3, ... 105, so the bar shows 108 pixels.
		hpCount = (int) (hpPercent * 156);
		hpSpriteBatch.reset();
		for (int i = 0; i < hpCount / 3; i++) {
			hpSprite.setX(i * 3);
			hpSpriteBatch.draw(hpSprite);
		}
		hpSpriteBatch.submit();
		hpText.setText(Tool.intTo2BitsString(m_nMyHP) + "/" + Tool.intTo2BitsString(m_nTotalHP));

		// A change starts ten flash cycles of 100 ms each, alternating the light and normal
		// segment sprites. A change during an active flash only tops the counter back up to 10.
		if (hpFlashingCounter <= 2) {
			hpFlashingCounter = 10;
			new Thread() {
				@Override
				public void run() {
					while (hpFlashingCounter > 0) {
						try {
							drawHPByFlashing(true);
							Thread.sleep(50);
							drawHPByFlashing(false);
							Thread.sleep(50);
							hpFlashingCounter--;
						} catch (Exception e) {
							hpFlashingCounter = 0;
						}
					}
				}
			}.start();
		} else {
			hpFlashingCounter = 10;
		}

	}

	/**
	 * Redraws the same number of segments as drawHP, choosing the light or normal sprite. hpCount
	 * is recomputed so the flash follows the current HP.
	 */
	private void drawHPByFlashing(boolean isLight) {
		hpCount = (int) (hpPercent * 156);
		hpSpriteBatch.reset();
		Sprite target;

		if (isLight) {
			target = hpLightSprite;
		} else {
			target = hpSprite;
		}
		for (int i = 0; i < hpCount / 3; i++) {
			target.setX(i * 3);
			hpSpriteBatch.draw(target);
		}
		hpSpriteBatch.submit();
	}

	@Override
	public void onShow() {
		// onLoadResource leaves the camera without a HUD, so the battle HUD appears only when the
		// scene is shown.
		camera.setHUD(hud);
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onKeyBack() {

		// Back is ignored during teaching, modal dialogs and game over.
		if (TeachModeMgr.instance().isInTeachMode() || TeachModeMgr.instance().canTriggerOneTime()
				|| DialogMgr.instance().isShowing() || isGameOver || gameOverScene.isShowing()) {
			return;
		}
		// An open build panel is closed first; only otherwise does Back toggle the game menu.
		if (isBuyTowerViewShowing) {
			closeBuyTowerView();
			removeCursor(GameScene.this);
		} else {
			if (!JunHunPeopleDialogMgr.instance().isShowing()) {
				// With a menu open, Back steps the switcher back one level.
				if (isMenuShowing) {
					GameMenuSwitcher.instance().back();
					if (isWin()) {
						openGameWinBoard();
					}
				} else {
					openGameMenu();
				}

			}
		}
	}

	/**
	 * 游戏胜利 胜利有胜利板，失败有失败板
	 */
	public void gameWin() {
		// The guard covers both a finished game and the 400 ms loss window, so a win cannot follow
		// a lethal escape.
		if (isGameOver || isGameOvering) {
			return;
		}
		UMGameAgent.finishLevel(UMengData.STAGE_NAME[AppContext.m_nCurrStage]
				+ UMengData.STAGE_DIFF[MissionMgr.instance().getDifficaulty()]);
		UMGameAgent.finishLevel("test");

		tacticChildScene.pause();
		isGameOver = true;
		missionData.setWin(true);
		MissionMgr.instance().commitMissionData(missionData);
		closeBuyTowerView();
		StageMgr.instance().pass(AppContext.m_nCurrStage);

		Animations animation = AnimationDecoder.instance().getAnimations("game/game_complete");
		animation.setPlayCountMax(1);
		// The victory animation plays once at 15 fps at (400, 240) on the HUD. Its finish listener
		// hides it and reopens the mission brief.
		gameCompleteAniamtion = new ClipSprite(400, 240, 10, 10, animation, engine.getVertexBufferObjectManager());
		gameCompleteAniamtion.startAnimation();
		gameCompleteAniamtion.setCurrentAnimationFPS(15);
		gameCompleteAniamtion.setChangedAnimationListener(new ClipSprite.ChangedAnimationListener() {

			@Override
			public void onPlayFinish() {
				gameCompleteAniamtion.setVisible(false);
				isNeedOpenMissionBrifBoard = true;
				openMissionBrif();
			}
		});

		hud.attachChild(gameCompleteAniamtion);
	}

	public void openGameWinBoard() {
		tacticChildScene.pause();
		setChildScene(gameOverScene, false, true, true);
		gameOverScene.setWinOrLose(true);
		gameOverScene.adjustPositionByCamera(camera);
		gameOverScene.onShow();
		// The score gets the HP lost, computed as total minus current, and the money left.
		gameOverScene.commitGameScore(m_nTotalHP - m_nMyHP, m_nMyMoney);
	}

	/**
	 * Reports isGameOver, which gameWin and gameLose both set.
	 */
	public boolean isWin() {
		return isGameOver;
	}

	/**
	 * 游戏失败
	 */
	public void gameLose() {
		// Pauses tactics, closes the build panel and shows the game-over scene in its lose state
		// above the HUD.
		if (isGameOver) {
			return;
		}

		tacticChildScene.pause();
		isGameOver = true;
		closeBuyTowerView();
		setChildScene(gameOverScene, false, true, true);
		gameOverScene.setWinOrLose(false);
		gameOverScene.adjustPositionByCamera(camera);
		gameOverScene.onShow();
	}

	public void killSoldierWave() {
		Troop troop = m_aTroop[m_nWaveIndex];
		// Setting the index to the wave's count stops further spawning; every live soldier then
		// takes 99999 damage.
		m_nSoldierIndex = troop.m_nSoldierCnt;
		for (int i = 0; i < soldierList.size(); i++) {
			soldierList.get(i).decreaseHP(99999);
		}
	}

	public void proceedNextStage() {
		// After stages 8 and 17 the game returns to the main menu with an empty callback instead
		// of advancing.
		if (AppContext.m_nCurrStage == 8 || AppContext.m_nCurrStage == 17) {
			Runnable aciton = new Runnable() {

				@Override
				public void run() {
				}
			};
			AppContext.getGameActivityInstace().changeToMainMenuScene(aciton);
		} else {
			AppContext.m_nCurrStage++;

			// Otherwise the stage number is incremented first, and a combat story may play before
			// the next game scene loads.
			if (StoryOfBattleFieldAndCombatMgr.instance().checkShouldShowCombatStory(AppContext.m_nCurrStage)) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						AppContext.getGameActivityInstace().changeToGameScene();
					}
				};
				AppContext.getGameActivityInstace().storyScene.setBattleFieldOrCombatIndex(-1, AppContext.m_nCurrStage);
				AppContext.getGameActivityInstace().changeToStoryScene(runnable);
			} else {
				AppContext.getGameActivityInstace().changeToGameScene();
			}

		}
	}

	/**
	 * Stage files are named by stage number; for example stage 3 loads "stage/3.stage". Nothing is
	 * parsed if reading fails.
	 */
	private void loadStageFile(int m_nCurrStage) {
		byte[] abStage = loadFile("stage/" + m_nCurrStage + ".stage");

		if (abStage != null) {
			parseStageFile(abStage);
		}
	}

	/**
	 * Returns the bytes of an asset, or null when anything fails; the failure is logged.
	 */
	private byte[] loadFile(String FilePath) {
		byte[] bRet = null;

		try (InputStream is = activity.getResources().getAssets().open(FilePath);
				DataInputStream dis = new DataInputStream(is)) {
			// Reads once into a 30 * 1024 = 30720 byte buffer and copies out the count read. An
			// empty asset makes read return -1, the negative array size throws, and the catch
			// returns null.
			byte[] abTmp = new byte[30 * 1024];
			int nLen = dis.read(abTmp);
			bRet = new byte[nLen];
			System.arraycopy(abTmp, 0, bRet, 0, nLen);
		} catch (Exception e) {
			JTLog.e("GameScene", "读取文件错误" + FilePath);
		}

		return bRet;
	}

	/**
	 * Each helper call consumes the next field, so the order of reads must match the file layout
	 * exactly. It returns false only for a null array.
	 */
	private boolean parseStageFile(byte[] abStage) {

		int m_nMapCol;
		int m_nMapRow;
		if (abStage != null) {

			// Cleared because the troop loop below appends to it on every parse.
			currentSoldierResList.clear();

			JTLog.e("GameScene", "parse stage");

			String sTowerFile, sSoldierFile;
			CommandHelper helper = new CommandHelper(abStage);

			helper.getInt(); // 文件版本
			helper.getByte(); // 关卡等级

			String sStageTile = helper.getTDString(); // 关卡名称
			helper.getTDString(); // 提示信息

			// 关卡基本信息
			m_nMyInitMoney = helper.getInt(2);
			// Difficulty 2 starts with 10 less money.
			if(MissionMgr.instance().getDifficaulty() == 2){
				m_nMyInitMoney -= 10;
			}
			m_nMyMoney = m_nMyInitMoney;
			m_nTotalHP = helper.getInt(2); // 总生命值
			m_nMyHP = m_nTotalHP;

			// 关卡数据列表文件：包括防御塔，阵容，剧情
			sTowerFile = helper.getTDString(); // 防御塔文件名
			// Tower types load before the soldier file, and soldier types must load before the
			// troop loop reads them by id.
			parseTowerFile(sTowerFile);
					
			sSoldierFile = helper.getTDString(); // 士兵文件名
			helper.getTDString(); // 特效文件名

			// 初始化E兵图片
			parseSoldierFile(sSoldierFile);

			// 其余配置项，此处读取后不使用
			helper.getInt(2);
			helper.getTDString();
			helper.getInt(2);
			helper.getInt(2);
			helper.getTDString();
			helper.getInt(2);
			helper.getInt(2);

			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("map/");
			// 根据关卡名称，获得地图背景图名
			int index = sStageTile.indexOf("@");
			// The background image name is the part of the stage title after "@"; for example
			// "x@desert" gives "desert.png" and selects the desert music. A title without "@" uses
			// the whole title.
			String mapBaseName = sStageTile.substring(index+1, sStageTile.length()) + ".png";
			sStageTile.substring(0, index);
			
			if(mapBaseName.equals("city.png")){
				SoundPlayingMgr.instance().setCurrentBgMusicName("music_battle_field_city.mp3");
			}	
			if(mapBaseName.equals("field.png")){
				SoundPlayingMgr.instance().setCurrentBgMusicName("music_battle_field_grass.mp3");
			}
			if(mapBaseName.equals("desert.png")){
				SoundPlayingMgr.instance().setCurrentBgMusicName("music_battle_field_desert.mp3");
			}
			
			
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("map/");
			// 初始化游戏背景图
			mapBaseTextureAtlas = new BuildableBitmapTextureAtlas(
					engine.getTextureManager(), 1300, 1300,
					BitmapTextureFormat.RGB_565, TextureOptions.DEFAULT);
			m_imgMapBGBase = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(mapBaseTextureAtlas, activity, mapBaseName);
			try {
				mapBaseTextureAtlas
						.build(new BlackPawnTextureAtlasBuilder<>(
								1, 1, 1));
				mapBaseTextureAtlas.load();
			} catch (Exception e) {
				Debug.e(e);
			}
			Log.e("", "mapBlockSize before " + mapBlockSize);
			// The block size is forced back to 60 before the map sizes are computed from it.
			mapBlockSize = 60;
			// The row count is read before the column count.
			m_nMapRow = helper.getInt(2); // 地图行数,共有多少个块，各一个块的像素值
			m_nMapCol = helper.getInt(2); // 地图列数

			mapWidthBlocks = m_nMapCol;
			mapHeightBlocks = m_nMapRow;
			mapWidth = mapWidthBlocks * mapBlockSize;
			mapHeight = mapHeightBlocks * mapBlockSize;
			// Overwrites the starting 0.16 so the mini map is always 180 pixels wide; for example
			// a 1200-pixel map gives 0.15, and one block shows as 9 pixels.
			SMALL_MAP_SCALE = 180.0f / mapWidth;

			helper.getInt(); // 起始查看地图时间

			// 地图信息
			m_abMapBg = new short[m_nMapRow * m_nMapCol]; // 地图信息背景
			m_abMapFg = new short[m_nMapRow * m_nMapCol]; // 地图信息前景
			m_abMapObj = new byte[m_nMapRow * m_nMapCol]; // 阻挡数据,OBJ
			m_abMapTrasBg = new byte[m_nMapRow * m_nMapCol]; // 半透数组，背景
			m_abMapTrasFg = new byte[m_nMapRow * m_nMapCol]; // 半透数组，前景
			
			// Clears all five slots to -1 so slots left from a previous stage do not survive.
			for(int nTmp = 0; nTmp < m_aiMapEntryRow.length; nTmp++){
				m_aiMapEntryRow[nTmp] = -1;
				m_aiMapEntryCol[nTmp] = -1;
				m_aiMapExitRow[nTmp] = -1;
				m_aiMapExitCol[nTmp] = -1;
			}
			
			int nStartCounter = 0;
			int nExitCounter = 0;
			
			// The block count comes from the file, not from rows times columns, and every map
			// array is indexed by it.
			int nBgBlockCnt = helper.getInt(); // 地图大小,
			
			hasWholes = false;
			for (int nTmp = 0; nTmp < nBgBlockCnt; nTmp++) {

				m_abMapBg[nTmp] = (short) helper.getInt(2); // 地图信息背景
				m_abMapFg[nTmp] = (short) helper.getInt(2); // 地图信息前景
				m_abMapObj[nTmp] = helper.getByte(); // 阻挡数据,OBJ
				// In the first row, codes 0 and 6 are replaced with 2, the value getMapBlock
				// returns off the map. Blocks along the top edge therefore never accept towers.
				if(nTmp < mapWidthBlocks) // 第一行设置为可放炮台区域
				{
					if( (m_abMapObj[nTmp]&0xFF) == 0 || (m_abMapObj[nTmp]&0xFF) == 6)
						m_abMapObj[nTmp] = 2;
				}
				
				m_abMapTrasBg[nTmp] = helper.getByte(); // 半透数组，背景
				m_abMapTrasFg[nTmp] = helper.getByte(); // 半透数组，前景
				
				// Entry position from the linear index; for example with 20 columns, index 45 is
				// row 45 / 20 = 2 and column 45 % 20 = 5.
				if((m_abMapObj[nTmp]&0xFF) == 4)
				{
					m_aiMapEntryRow[nStartCounter] = nTmp / m_nMapCol;
					m_aiMapEntryCol[nStartCounter] = nTmp % m_nMapCol;
					nStartCounter += 1;
				}
				
				if((m_abMapObj[nTmp]&0xFF) == 5)
				{
					m_aiMapExitRow[nExitCounter] = nTmp / m_nMapCol;
					m_aiMapExitCol[nExitCounter] = nTmp % m_nMapCol;
					nExitCounter += 1;
				}
				
				// Codes 11 and 12 create neutral buildings of kinds 0 and 1 at the block's
				// top-left pixel. Each gets an animated icon and a healing circle sprite attached
				// to the scene.
				if((m_abMapObj[nTmp]&0xFF) == 11)
				{
					NeutralBuilding item = new NeutralBuilding(0, (nTmp % m_nMapCol) * mapBlockSize, (nTmp / m_nMapCol) * mapBlockSize);
					healingBuildingList.add(item);
					
					AnimatedSprite iconSprite = new AnimatedSprite(0, 0, hospitalIconTextureRegion, engine.getVertexBufferObjectManager());
					attachChild(iconSprite);
					
					Sprite radiusSprite = new Sprite(0, 0, healingCircleTextureRegion, engine.getVertexBufferObjectManager());
					attachChild(radiusSprite);

					item.setIconAndRadiusImg(iconSprite, radiusSprite);
				}

				if((m_abMapObj[nTmp]&0xFF) == 12)
				{
					NeutralBuilding item = new NeutralBuilding(1, (nTmp % m_nMapCol) * mapBlockSize, (nTmp / m_nMapCol) * mapBlockSize);
					healingBuildingList.add(item);
					
					AnimatedSprite iconSprite = new AnimatedSprite(0, 0, factoryIconTextureRegion, engine.getVertexBufferObjectManager());
					attachChild(iconSprite);
					
					Sprite radiusSprite = new Sprite(0, 0, healingCircleTextureRegion, engine.getVertexBufferObjectManager());
					attachChild(radiusSprite);

					item.setIconAndRadiusImg(iconSprite, radiusSprite);
				}
				
				if((m_abMapObj[nTmp]&0xFF) == 10){
					hasWholes = true;
				}
					
			}
			

			// 初始化部队插入对象
			nTroopCnt = helper.getByte(); // 部队数量
			
			// The troop count was read as one byte.
			m_aTroop = new Troop[nTroopCnt];

			for (int nTmp = 0; nTmp < nTroopCnt; nTmp++) {
				m_aTroop[nTmp] = new Troop(nTmp);
				m_aTroop[nTmp].loadFromBytes(helper);
				
				// Each troop names three soldier type ids, so their resource ids are collected for
				// animation decoding.
				for (int k = 0; k < 3; k++) {
					int soldierId = m_aTroop[nTmp].m_nSoldierId[k];
					int soldierResID = m_aSoldierType[soldierId].m_nSoldierResId;
					currentSoldierResList.add(soldierResID);
				}
			}

			// 加载剧情
			StoryMgr.instance().parseStoryFiles(helper);
			
			return true;
		}
		return false;
	}

	/**
	 * Reads the tower file named in the stage file. Every tower type is raised by the tech tree
	 * bonuses as soon as it is read, and initTowerList then counts the open types.
	 */
	private boolean parseTowerFile(String sTowerFile) {
		int nTowerCnt;
		int i;
		byte[] abTower;
		CommandHelper helper;
		
		abTower = loadFile(sTowerFile);
		if (abTower != null) {

			helper = new CommandHelper(abTower);

			helper.getInt(4); // 文件版本
			helper.getByte(); // 地图编号

			nTowerCnt = helper.getByte(); // 可用防御塔数量：陆地；知道有多少个炮台可用
			m_aTowerType = new TowerType[nTowerCnt];

			for (i = 0; i < nTowerCnt; i++) {
				m_aTowerType[i] = new TowerType();
				m_aTowerType[i].loadFromBytes(helper);
				m_aTowerType[i].increaseTowerPowerByTechnicalTree();
			}

			initTowerList();
			
			return true;
		}
		return false;
	}

	/**
	 * Sets the static soldier type count and sizes each type from ModelSize by its resource id.
	 */
	private boolean parseSoldierFile(String sSoldierFile) {
		byte[] abSoldier;
		CommandHelper helper;
		int i;
		
		abSoldier = loadFile(sSoldierFile);
		if (abSoldier != null) {

			helper = new CommandHelper(abSoldier);

			helper.getInt(); // 文件版本
			helper.getByte(); // 地图编号
			helper.getTDString();

			SoldierType.nSoldierCnt = helper.getByte(); // 士兵种类

			m_aSoldierType = new SoldierType[SoldierType.nSoldierCnt];

			for (i = 0; i < SoldierType.nSoldierCnt; i++) {
				m_aSoldierType[i] = new SoldierType();
				m_aSoldierType[i].loadFromBytes(helper);
				int resId = m_aSoldierType[i].m_nSoldierResId;
				m_aSoldierType[i].realWidth = ModelSize.soldiers[resId][0];
				m_aSoldierType[i].realHeight = ModelSize.soldiers[resId][1];
			}

			return true;
		}
		return false;
	}

	/**
	 * The same tower type can count for both land and ocean; createGameView must use the same test
	 * to fill arrays of these sizes.
	 */
	private void initTowerList() {
		this.availableLandTowerCount = 0;
		this.availableOceanTowerCount = 0;
		for (int i = 0; i < m_aTowerType.length; i++) {
			if(AppContext.getTowerOpen(
					AppContext.m_nCurrStage, 
					AppContext.TOWER_KIND_LAND, 
					i))
			{
				this.availableLandTowerCount++;
			}
		}

		for (int i = 0; i < m_aTowerType.length; i++) {
			if(AppContext.getTowerOpen(
					AppContext.m_nCurrStage, 
					AppContext.TOWER_KIND_OCEAN, 
					i))
			{
				this.availableOceanTowerCount++;
			}
		}
	}

    /**
     * Builds the visible battle. The background goes into both base batches and the TMX layers go
     * into the scene and the mini map. Then come the camera bounds, the side panel with its
     * buttons, HP bar, mini map and wave strip, the cursor, the template towers and the entrance
     * markers.
     */
    private void createGameView() {

        /** 地面关键帧  背景 */
        // 创建关键帧
        Sprite mapBase = new Sprite(0.0f, 0.0f, m_imgMapBGBase, engine.getVertexBufferObjectManager());
        // 把关键帧添加到缓冲区
        bigBaseMap.draw(mapBase);
        // The big batch is submitted now; the small one is submitted later, after its scale is
        // set.
        bigBaseMap.submit();
        smallBaseMap.draw(mapBase);

        // 把地形显示对象加到视图上面。此处不用子类化，因为地形只需添加，不需对其点击消息
        attachChild(bigBaseMap);
                
        mapBase.setIgnoreUpdate(true);

        smallFgMap.setIgnoreUpdate(true);
        smallBaseMap.setIgnoreUpdate(true);
        bigBaseMap.setIgnoreUpdate(true);
        try {

            TMXLoader tmxLoader = new TMXLoader(AppContext.getGameActivityInstace().getAssets(), engine.getTextureManager(),
                    TextureOptions.MODE_BILINEAR_PREMULTIPLYALPHA, engine.getVertexBufferObjectManager());
            // The same TMX asset is loaded twice so the full map and the mini map each own their
            // layers.
            mTMXTiledMap = tmxLoader.loadFromAsset("map/map" + AppContext.m_nCurrStage + ".tmx");
            smallMap = tmxLoader.loadFromAsset("map/map" + AppContext.m_nCurrStage + ".tmx");
        } catch (final TMXLoadException e) {
            Debug.e(e);
            e.printStackTrace();
        }
        
        // Culling is turned off on the mini map layers, which are drawn scaled inside the panel
        // and not at their own map coordinates.
        for (int i = 0; i < mTMXTiledMap.getTMXLayers().size(); i++) {
            // 加上瓦图
            attachChild((IEntity) mTMXTiledMap.getTMXLayers().get(i));
            ((TMXLayer) smallMap.getTMXLayers().get(i)).setCulling(false);
            smallFgMap.attachChild((IEntity) smallMap.getTMXLayers().get(i));
        }

 

        engine.runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                mapBase.dispose();
                mapBase.detachSelf();
            }
        });
        
        // 画箭头
        drawEntryArrow();
        drawExitArrow();
        
        float SMALL_MAP_WIDTH = mapWidth * SMALL_MAP_SCALE;
        float SMALL_MAP_HEIGHT = mapHeight * SMALL_MAP_SCALE;
        
        
        attrSectionWidth = SMALL_MAP_WIDTH;
        // The extra 208 pixels equal the width of the black side panel placed at the camera's
        // right edge, so the map's right edge can scroll fully into view beside the panel.
        camera.setBounds(0, 0, mapWidth + 208.0f, mapHeight);//地图大小
        camera.setBoundsEnabled(true);
         
        /** Hud */
        Rectangle attrBackgroundRect = new Rectangle(camera.getWidth() - 208.0f, 0, 208.0f, camera.getHeight(), engine.getVertexBufferObjectManager());
        attrBackgroundRect.setColor(Color.BLACK);
        /** hud层*/ 
        hud.attachChild(attrBackgroundRect);
        // 属性面板  
        attrBoard = new Sprite(0, 0, attrBoardTextureRegion, engine.getVertexBufferObjectManager()) {

            // The panel swallows touches while menus, dialogs, teaching or game over are active,
            // and during the first 2.5 seconds of play.
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if (isMenuShowing || JunHunPeopleDialogMgr.instance().isShowing() || TeachModeMgr.instance().isInTeachMode() || isGameOver
                		|| isGameOvering || waittingTime <= (float) 2.5) {// 控制菜单选项的时候，屏蔽其他面板的监听
                    return true;
                }
                return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }

        };
        this.registerTouchArea(hud, attrBoard);
        attrBackgroundRect.attachChild(attrBoard);
        attrBoard.setZIndex(1);//设置标记，下次排序子项时使用
        
        SuperWeaponMgr.instance().onLoadResources(engine);
        SuperWeaponMgr.instance().createSuperWeaponSystem(attrBoard,hud);
        
        // 金币
        Tool.drawNumberAnchorRT(engine, attrBoard, resourcesNumberSprites, 205.0f, 27.0f
                - resourcesNumberSprites.get(0).getHeight() / 2, -6.0f, resourcesNumberTextureRegions, m_nMyMoney,
                999);

        // Rank badge at the top left of the panel, taken from the rank image loaded for the
        // current rank.
        Sprite rank = new Sprite(15.0f, 7, rankTextureRegion, engine.getVertexBufferObjectManager());
        attrBoard.attachChild(rank);
        

        // The counter starts at "01/N"; moveTelescope keeps it two digits wide.
        enemyWaveIndexText = new Text(64, 270, enemyWaveIndexFont, "01/" + nTroopCnt,
                engine.getVertexBufferObjectManager());
        attrBoard.attachChild(enemyWaveIndexText);
        

        /** 速度改变按钮 */
        speedChangeButton = new ChangableButtonSprite(116, 274, speedButtonTextureRegion, engine.getVertexBufferObjectManager(),
                new ButtonSprite.OnClickListener() {

                    @Override
                    public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        // Each click switches the game speed mode through GameSpeedMgr.
                        GameSpeedMgr.instance().switchSpeedMode(engine, GameScene.this, hud);
                    }
                });
        attrBoard.attachChild(speedChangeButton);  // 改变速度的按钮
        this.registerTouchArea(hud,speedChangeButton);
        hud.protectTouchArea(speedChangeButton);
        
        //暂停
        ButtonSprite menuButton = new ButtonSprite(138,398, menuVirtualButtonTextureRegion, engine.getVertexBufferObjectManager());
        // The menu button is invisible yet keeps its touch area, so tapping that corner of the
        // panel acts like the Back key.
        menuButton.setAlwaysHasTouchArea(true);
        menuButton.setVisible(false);
		menuButton.setShow(true);
        menuButton.setOnClickListener(new ButtonSprite.OnClickListener() {

            @Override
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                onKeyBack();
            }
        });
        attrBoard.attachChild(menuButton);
        this.registerTouchArea(hud,menuButton);
        hud.protectTouchArea(menuButton);

        // 玩家购买金币
        buttonAddMoney = new ButtonSprite(98, 24, buttonAddMoneyTextureRegion,buttonAddMoneyPressTextureRegion, engine.getVertexBufferObjectManager());
        buttonAddMoney.setOnClickListener(new ButtonSprite.OnClickListener() {

            @Override
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
            
                // Scene updates and the tactic scene are paused before the dialog opens.
                // purchaseCallBack is called on every payment result and on cancel.
                GameScene.this.setIgnoreUpdate(true);
                tacticChildScene.pause();
                DialogMgr.instance().showInfoDialog(hud, "购买" + MmSdkConst.CHARGE_POINT_NAME[1]+"（物资x999）将花费2元，是否购买？", new DialogMgr.OnDialogClickListener() {
					
					@Override
					public void onClickOk() {

	                    // On success addMoney(999) runs; since it caps at 999, money becomes 999
	                    // from any starting amount of zero or more.
	                    DoChargeMgr.instance().doChargeCmcc(AppContext.getGameActivityInstace(), new DoChargeMgr.DoChargeListener() {
	                        @Override
	                        public void succeed() {
	                        	
	                        	addMoney(999);
	                        	purchaseCallBack();
	                        	
	                    		UMGameAgent.pay(2.00, "buy_money", 1, 2.00, 30);
	                    		
	                        	DialogMgr.instance().hideDialog();
	                        }
	                        @Override
	                        public void failed() {
	                        	// Failure and cancel both call purchaseCallBack, so the scene
	                        	// never stays frozen after the dialog.
	                        	purchaseCallBack();
	                        	DialogMgr.instance().hideDialog();
	                        }
	                    }, MmSdkConst.CHARGE_POINT_SMS_CODE[1]);
					}
					
					@Override
					public void onClickCancel() {

						purchaseCallBack();
						
					}
                }, false);
            }

        });
        attrBoard.attachChild(buttonAddMoney);
        this.registerTouchArea(hud,buttonAddMoney);
        
        
        /** 血条部分 */
		this.hpSpriteBatch = new SpriteBatch(this.otherTextureAtlas, 156, engine.getVertexBufferObjectManager());
        // One 3-pixel segment sprite is reused for every segment draw; the light version is used
        // while flashing.
        this.hpSprite = new Sprite(0, 0, hpTextureRegion, engine.getVertexBufferObjectManager());
        this.hpLightSprite = new Sprite(0, 0, hpLightTextureRegion, engine.getVertexBufferObjectManager());
        
        hpPercent = 1.0f;
        hpCount = 0;
        
        
        // The bar sits at (43, 249) on the panel, with the HP text at (102, 1) inside the batch.
        this.hpSpriteBatch.setX(43);
        this.hpSpriteBatch.setY(249);
        
        attrBoard.attachChild(this.hpSpriteBatch);
        
        hpText = new Text(102, 1, hpFont, "00/00", engine.getVertexBufferObjectManager());
        hpSpriteBatch.attachChild(hpText);
        
        /** 显示剩余血量 */
        drawHP();
        
        /** 加号（购买血量按钮） */
    	bloodAdd = new Sprite(0, 234, 46, 46, bloodAddTextureRegion, engine.getVertexBufferObjectManager()){
    		// While hidden, contains reports false, so the invisible button cannot receive
    		// touches.
    		@Override
    		public boolean contains(float pX, float pY) {
                if (isVisible()) {
                    return super.contains(pX, pY);
                }
                return false;
    		}
    		@Override
    		public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
    			
    			// Only ACTION_UP opens the paid HP purchase; other actions are not consumed.
    			if(pSceneTouchEvent.isActionUp()){
    				JTLog.e("GameScene", "医疗加血！！！！");

    				
    				GameScene.this.setIgnoreUpdate(true);
    				tacticChildScene.pause();
    				DialogMgr.instance().showInfoDialog(hud, "购买" + MmSdkConst.CHARGE_POINT_NAME[0]+"（基地血量x10）将花费1元，是否购买？", new DialogMgr.OnDialogClickListener() {
    					
    					@Override
    					public void onClickOk() {

    	                    DoChargeMgr.instance().doChargeCmcc(AppContext.getGameActivityInstace(), new DoChargeMgr.DoChargeListener() {
    	                        @Override
    	                        public void succeed() {
    	                        	
    	                        	// Adds 10 HP, capped at the total by increaseBaseHp.
    	                        	increaseBaseHp(10);
    	                        	purchaseCallBack();
    	                    		UMGameAgent.pay(1.00, "buy_hp", 1, 1.00, 30);
    	                        	DialogMgr.instance().hideDialog();
    	                        	
    	                        }
    	                        @Override
    	                        public void failed() {
    	                        	purchaseCallBack();
    	                        	DialogMgr.instance().hideDialog();
    	                        }
    	                    }, MmSdkConst.CHARGE_POINT_SMS_CODE[0]);
    					}
    					@Override
    					public void onClickCancel() {

    						purchaseCallBack();			
    					}
    				},false);
    				
    			
    				
    				return true;
    			}
    			
    			return false;
    		}
    	};
    	
    	this.registerTouchArea(hud,bloodAdd);
    	hud.protectTouchArea(bloodAdd);
    	
    	attrBoard.attachChild(bloodAdd);
    	// The scale centre is the sprite's middle so the pulsing animation grows from its centre.
    	bloodAdd.setScaleCenter(bloodAdd.getWidth() / 2, bloodAdd.getHeight() / 2);
    	bloodAdd.setVisible(false);
        
        /** 小地图 */
    	smallBaseMap.submit();
    	// The background batch is scaled to mini map size and placed at (16, 57), the same origin
    	// the touch code uses for the mini map.
    	smallBaseMap.setScale(SMALL_MAP_SCALE);
    	smallBaseMap.setPosition(16, 57);
    	
    	attrBackgroundRect.attachChild(smallBaseMap);
    	
    	
    	// The foreground container gets the same scale and position, so tower and soldier dots
    	// placed in map pixels line up with the background.
    	smallFgMap.setScale(SMALL_MAP_SCALE);
    	smallFgMap.setPosition(16, 57);
    	
        this.registerTouchArea(hud,smallFgMap);

    	attrBackgroundRect.attachChild(smallFgMap);
    	// The camera window is a child of the scaled mini map, so positions in map pixels place it
    	// correctly.
    	smallMapWindow = new Sprite(0, 0, smallMapWindowTextureRegion, engine.getVertexBufferObjectManager());
        smallMapWindow.setScaleCenter(0, 0);
        // 1 / SMALL_MAP_SCALE: inside the scaled smallFgMap the window shows at its texture's own size.
        smallMapWindow.setScale(1 / SMALL_MAP_SCALE);
        smallFgMap.attachChild(smallMapWindow);
        // Moves the window to the camera's starting corner.
        drawCameraBoundaryInSmallMap();
    	
    	
    	float tempY = 57 + SMALL_MAP_HEIGHT;
        
        

    	// Builds the wave preview strip; it needs m_aTroop and m_aSoldierType from parsing.
    	drawTelescope(attrBoard);
    	
    	
    	
    	
        // Five weapon slots, placed at x 13, 76 and 139 on y 317 and at x 13 and 76 on y 401. In
        // each slot the base button and its overlay do the same thing: open the purchase menu when
        // the weapon count is 0, otherwise start that tactic against the current soldiers.
        final MyTacticButtonSprite[] tacticButtonsButtonSprites = new MyTacticButtonSprite[5];
        tacticButtonsHaveButtonSprites = new ButtonSprite[5];
        

        tacticButtonsButtonSprites[0] = new MyTacticButtonSprite(13, 317, tacticBurningTextureRegion,
                tacticBurningPressTextureRegion, tacticBurningTextureRegion, engine.getVertexBufferObjectManager(),
                new ButtonSprite.OnClickListener() {
                	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
            			if(SuperWeaponMgr.instance().getBurningCount() == 0){
            				
            				GameScene.this.gameMenuWeaponPurchase.setWeaponIndex(0);
            				openPurchaseSuperWeapon();
            			}else{
            				
            				tacticChildScene.showTactic(0, soldierList);
                			
            			}
                		
                    }

                });
        // The overlay uses cover i as its normal image and cover i + 5 as its pressed image.
        tacticButtonsHaveButtonSprites[0] = new ButtonSprite(0, 0, tacticCoverTextureRegions[0],tacticCoverTextureRegions[5], tacticBurningTextureRegion,engine.getVertexBufferObjectManager());
        tacticButtonsHaveButtonSprites[0].setOnClickListener(new ButtonSprite.OnClickListener() {
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
    			if(SuperWeaponMgr.instance().getBurningCount() == 0){
    				GameScene.this.gameMenuWeaponPurchase.setWeaponIndex(0);
    				openPurchaseSuperWeapon();
    			}else{
    				tacticChildScene.showTactic(0, soldierList);
    			}
                    
            }
        });

        // The overlay starts hidden when no weapon of that kind is held.
        if(SuperWeaponMgr.instance().getCount(0) == 0){
       	 tacticButtonsHaveButtonSprites[0].setVisible(false);
        }
        
        tacticButtonsButtonSprites[0].attachChild(tacticButtonsHaveButtonSprites[0]);
        this.registerTouchArea(hud,tacticButtonsHaveButtonSprites[0]);
        
        tacticButtonsButtonSprites[1] = new MyTacticButtonSprite(76, 317, tacticBombTextureRegion,
                tacticBombPressTextureRegion, tacticBombTextureRegion, engine.getVertexBufferObjectManager(),
                new ButtonSprite.OnClickListener() {
                	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
            			if(SuperWeaponMgr.instance().getBomberCount() == 0){
            				gameMenuWeaponPurchase.setWeaponIndex(1);
            				openPurchaseSuperWeapon();
            			}else{
                			tacticChildScene.showTactic(1, soldierList);
            			}
                		
                    }

                });
        tacticButtonsHaveButtonSprites[1] = new ButtonSprite(0, 0, tacticCoverTextureRegions[1],tacticCoverTextureRegions[6], tacticBurningTextureRegion,engine.getVertexBufferObjectManager());
        tacticButtonsHaveButtonSprites[1].setOnClickListener(new ButtonSprite.OnClickListener() {
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
    			if(SuperWeaponMgr.instance().getBomberCount() == 0){
    				gameMenuWeaponPurchase.setWeaponIndex(1);
    				openPurchaseSuperWeapon();
    			}else{
    				tacticChildScene.showTactic(1, soldierList);
    			}
                
                                        
            }
        });
        if(SuperWeaponMgr.instance().getCount(1) == 0){
      	 tacticButtonsHaveButtonSprites[1].setVisible(false);
       }
        
        tacticButtonsButtonSprites[1].attachChild(tacticButtonsHaveButtonSprites[1]);
        this.registerTouchArea(hud,tacticButtonsHaveButtonSprites[1]);

        tacticButtonsButtonSprites[2] = new MyTacticButtonSprite(139, 317, tacticSnipeTextureRegion,
                tacticSnipePressTextureRegion, tacticSnipeTextureRegion, engine.getVertexBufferObjectManager(),
                new ButtonSprite.OnClickListener() {
                	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
            			if(SuperWeaponMgr.instance().getSnipeCount() == 0){
            				gameMenuWeaponPurchase.setWeaponIndex(2);
            				openPurchaseSuperWeapon();
            			}else{
                			tacticChildScene.showTactic(2, soldierList);
            			}
                		
                    }

                });
        tacticButtonsHaveButtonSprites[2] = new ButtonSprite(0, 0, tacticCoverTextureRegions[2],tacticCoverTextureRegions[7], tacticBurningTextureRegion,engine.getVertexBufferObjectManager());
        tacticButtonsHaveButtonSprites[2].setOnClickListener(new ButtonSprite.OnClickListener() {
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
    			if(SuperWeaponMgr.instance().getSnipeCount() == 0){
    				gameMenuWeaponPurchase.setWeaponIndex(2);
    				openPurchaseSuperWeapon();
    			}else{
    				tacticChildScene.showTactic(2, soldierList);
    			}
                
                                        
            }
        });
        if(SuperWeaponMgr.instance().getCount(2) == 0){
      	 tacticButtonsHaveButtonSprites[2].setVisible(false);
       }
        
        tacticButtonsButtonSprites[2].attachChild(tacticButtonsHaveButtonSprites[2]);
        this.registerTouchArea(hud,tacticButtonsHaveButtonSprites[2]);

        tacticButtonsButtonSprites[3] = new MyTacticButtonSprite(13, 401, tacticLightTextureRegion,
                tacticLightPressTextureRegion, tacticLightTextureRegion, engine.getVertexBufferObjectManager(),
                new ButtonSprite.OnClickListener() {
                	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
            			if(SuperWeaponMgr.instance().getLightCount() == 0){
            				gameMenuWeaponPurchase.setWeaponIndex(3);
            				openPurchaseSuperWeapon();
            			}else{
                			tacticChildScene.showTactic(3, soldierList);
            			}
                		
                    }

                });
        tacticButtonsHaveButtonSprites[3] = new ButtonSprite(0, 0, tacticCoverTextureRegions[3],tacticCoverTextureRegions[8], tacticBurningTextureRegion,engine.getVertexBufferObjectManager());
        tacticButtonsHaveButtonSprites[3].setOnClickListener(new ButtonSprite.OnClickListener() {
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
    			if(SuperWeaponMgr.instance().getLightCount() == 0){
    				gameMenuWeaponPurchase.setWeaponIndex(3);
    				openPurchaseSuperWeapon();
    			}else{
    				tacticChildScene.showTactic(3, soldierList);
    			}
                        
            }
        });
        if(SuperWeaponMgr.instance().getCount(3) == 0){
      	 tacticButtonsHaveButtonSprites[3].setVisible(false);
       }
        
        tacticButtonsButtonSprites[3].attachChild(tacticButtonsHaveButtonSprites[3]);
        this.registerTouchArea(hud,tacticButtonsHaveButtonSprites[3]);
        tacticButtonsButtonSprites[4] = new MyTacticButtonSprite(76, 401, tacticWaveTextureRegion,
                tacticWavePressTextureRegion, tacticWaveTextureRegion, engine.getVertexBufferObjectManager(),
                new ButtonSprite.OnClickListener() {
                	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
            			if(SuperWeaponMgr.instance().getWaveCount() == 0){
            				gameMenuWeaponPurchase.setWeaponIndex(4);
            				openPurchaseSuperWeapon();
            			}else{
                			tacticChildScene.showTactic(4, soldierList);
            			}
                		
                    }

                });
        tacticButtonsHaveButtonSprites[4] = new ButtonSprite(0, 0, tacticCoverTextureRegions[4],tacticCoverTextureRegions[9], tacticBurningTextureRegion,engine.getVertexBufferObjectManager());
        tacticButtonsHaveButtonSprites[4].setOnClickListener(new ButtonSprite.OnClickListener() {
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
    			if(SuperWeaponMgr.instance().getWaveCount() == 0){
    				gameMenuWeaponPurchase.setWeaponIndex(4);
    				openPurchaseSuperWeapon();
    			}else{
    				tacticChildScene.showTactic(4, soldierList);
    			}
                    
            }
        });
        if(SuperWeaponMgr.instance().getCount(4) == 0){
      	 tacticButtonsHaveButtonSprites[4].setVisible(false);
       }
        
        tacticButtonsButtonSprites[4].attachChild(tacticButtonsHaveButtonSprites[4]);
        this.registerTouchArea(hud,tacticButtonsHaveButtonSprites[4]);
        
        // The base buttons are registered after their overlays and attached to the panel.
        for (int i = 0; i < tacticButtonsButtonSprites.length; i++) {
            this.registerTouchArea(hud,tacticButtonsButtonSprites[i]);
            attrBoard.attachChild(tacticButtonsButtonSprites[i]);
        }
        
        // The build cursor animates every 100 ms but stays hidden until a buildable block is
        // tapped.
        cursor = new AnimatedSprite(0, 0, cursorImg, engine.getVertexBufferObjectManager());
        cursor.animate(100L);
        cursor.setVisible(false);
        this.attachChild(cursor);
        
        // Grey half-transparent rectangle, hidden at creation; closeBuyTowerView hides it again.
        buyTowerBackgroundRect = new Rectangle(0, 0, 0, 0, engine.getVertexBufferObjectManager());
        buyTowerBackgroundRect.setColor(0.2f, 0.2f, 0.2f, 0.5f);
        buyTowerBackgroundRect.setVisible(false);
        this.attachChild(buyTowerBackgroundRect);
       
        
        /** 初始化可建塔的有哪些塔 */
        int nTowerForIndex = 0;
        
        // The index advances only for open types, filling indexes 0 to count - 1 in tower type
        // order.
        m_aAvailableLandTower = new Tower[availableLandTowerCount];
        for (int i = 0; i < m_aTowerType.length; i++) {
            if (AppContext.getTowerOpen(AppContext.m_nCurrStage, AppContext.TOWER_KIND_LAND, i)) {
                int nIDCurr = m_aTowerType[i].m_nTowerID;
                Animations towerAnimations = AnimationDecoder.instance().getAnimations("tower/tower" + nIDCurr);
                m_aAvailableLandTower[nTowerForIndex] = new Tower(0, 0, m_aTowerType[i], towerAnimations, engine.getVertexBufferObjectManager());
                nTowerForIndex++;
            }
        }

        nTowerForIndex = 0;
        m_aAvailableOceanTower = new Tower[availableOceanTowerCount];
        for (int i = 0; i < m_aTowerType.length; i++) {
            if (AppContext.getTowerOpen(AppContext.m_nCurrStage, AppContext.TOWER_KIND_OCEAN, i)) {
                int nIDCurr = m_aTowerType[i].m_nTowerID;
                Animations towerAnimations = AnimationDecoder.instance().getAnimations("tower/tower" + nIDCurr);
                m_aAvailableOceanTower[nTowerForIndex] = new Tower(0, 0, m_aTowerType[i], towerAnimations, engine.getVertexBufferObjectManager());
                nTowerForIndex++;
            }
        }
        buildingTowerSideBoard.setAvailableTowerList(m_aAvailableLandTower, availableLandTowerCount,m_aAvailableOceanTower, availableOceanTowerCount); 

        // The tile, foreground and transparency arrays are dropped once the view exists; only the
        // object map stays for build checks.
        m_abMapTrasBg = null;
        m_abMapTrasFg = null;
        m_abMapBg = null;
        m_abMapFg = null;
        
    	// The refusal icon animates at 80 ms per frame and is shown by showCannotTouchError.
    	cannotTouchAnimation = new AnimatedSprite(0, 0, cannotTouchAnimationTiledTextureRegion, engine.getVertexBufferObjectManager());
    	cannotTouchAnimation.setVisible(false);
    	cannotTouchAnimation.animate(80L);
    	this.attachChild(cannotTouchAnimation);
    	
    	 // 重新对全部的children进行Z轴排序(升序)，只有在调用这个方法之后，
        // Entity#getChildByIndex() / Entity#indexOf()这2个方法才能够取出正确的结果。
        attrBackgroundRect.sortChildren();
        // One hidden marker per map entry, stopping at the first slot set to -1.
        int i = 0;
        while(i < GameScene.m_aiMapEntryRow.length) {
            if(GameScene.m_aiMapEntryRow[i] == -1 && GameScene.m_aiMapEntryCol[i] == -1) {
                break;
            }
            Sprite sprite = new Sprite(0, 0, smallOhTextureRegion, engine.getVertexBufferObjectManager());
            // Mini map position of an entry: 16 + column * 60 * scale across, and 57 + row * 60 *
            // scale + 3 down. For example row 5 at scale 0.15 gives y = 57 + 45 + 3 = 105.
            float xx = 16.0f + GameScene.m_aiMapEntryCol[i] * GameScene.mapBlockSize * GameScene.SMALL_MAP_SCALE;
            float yy = 57.0f + GameScene.m_aiMapEntryRow[i] * GameScene.mapBlockSize * GameScene.SMALL_MAP_SCALE
                    + 3.0f;
            sprite.setPosition(xx, yy);
            sprite.setVisible(false);
            sprite.setZIndex(Integer.MAX_VALUE);
            attrBoard.attachChild(sprite);
            entranceList.add(sprite);
            i++;
        }
        // 重新设置children的ZIndex之后，需要再重新排序一遍
        attrBoard.sortChildren();
    
    }

	/**
	 * Called when a weapon count changes. It does nothing before the buttons exist or for an empty
	 * slot.
	 */
	public void notifySuperWeaponStateChange(int index, int count){

		if(tacticButtonsHaveButtonSprites == null || tacticButtonsHaveButtonSprites[index] == null) {
			return ;
		}
		
		// A count of 0 or less hides the overlay.
		if(count <= 0) {
			tacticButtonsHaveButtonSprites[index].setVisible(false);
		}else{
			tacticButtonsHaveButtonSprites[index].setVisible(true);
		}
	}

	/**
	 * 購入【了】戦術画面
	 */
	public void purchaseCallBack() {
		
		// Scene updates always resume. The tactic scene resumes unless the game speed is paused,
		// where only tactic type 2 is resumed.
		setIgnoreUpdate(false);

		if (GameSpeedMgr.instance().isPause()) {
			if (tacticChildScene.getType() == 2) {

				tacticChildScene.resume();
			}
		} else {
			
			tacticChildScene.resume();
		}
	}

	/**
	 * 入口を点滅させる警告アニメーション
	 */
	private void flashOh() {

		// Blinks the entrance markers 50 times, 100 ms on and 100 ms off, about 10 seconds in all,
		// and leaves them hidden.
		new Thread() {
			public void run() {

				if (entranceList != null) {
					for (int i = 0; i < 50; i++) {
						try {
							for (int j = 0; j < entranceList.size(); j++) {
								entranceList.get(j).setVisible(true);
							}
							Thread.sleep(100);

							for (int j = 0; j < entranceList.size(); j++) {
								entranceList.get(j).setVisible(false);
							}
							Thread.sleep(100);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					for (int j = 0; j < entranceList.size(); j++) {
						entranceList.get(j).setVisible(false);
					}
				}

			}
		}.start();
	}

	/**
	 * ユーザ攻撃不可の報告を示します。
	 * @param toucsX 触り位相x座標
	 * @param toucsY 触り位相y座標
	 */
	private void showCannotTouchError(float toucsX, float toucsY) {
		// The icon is centred on the tapped block. For example, x = 130 is column 2, so the icon's
		// x is 120 + (60 - icon width) / 2.
		if(isShowingCannotTouch) {
			isGiveUpLastProcess = true ;
		}
		isShowingCannotTouch = true ;
		cannotTouchAnimation.setVisible(true);
		int colIndex = getColIndex(toucsX) ;
		int rowIndex = getRowIndex(toucsY) ;
		cannotTouchAnimation.setPosition(mapBlockSize * colIndex + (mapBlockSize - cannotTouchAnimation.getWidth()) / 2f, mapBlockSize * rowIndex + (mapBlockSize - cannotTouchAnimation.getHeight()) / 2f);
		if(!isGiveUpLastProcess) {
			// A countdown of 40 steps of 10 ms hides the icon after about 0.4 s. A new tap during
			// the countdown restarts it instead of starting another thread.
			new Thread() {
				public void run() {
					showCannotTouchCounter = 0 ;
					while(showCannotTouchCounter < 40) {
						try {
							Thread.sleep(10);
							 
							showCannotTouchCounter ++ ;
							if(isGiveUpLastProcess) {
								showCannotTouchCounter = 0 ;
								isGiveUpLastProcess = false ;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					cannotTouchAnimation.setVisible(false);
					isShowingCannotTouch = false ;
				}
			}.start();
		}
	}

	/**
	 * 流血効果表示可否制御
	 */
	private void controlHpFlash() {

		// The HP-purchase button starts pulsing when HP falls to 2 or below on a base with more
		// than 1 total HP; otherwise it is hidden.
		if (m_nMyHP <= 2 && m_nTotalHP > 1) {
			if (!bloodAdd.isVisible()) {
				Tool.sacleAnimationStart(bloodAdd, 0.4f, 1.0f, 0.7f);
			}
		}
		else {
			Tool.hideFlashObj(bloodAdd);
		}
	}

	/**
	 * 敵遠方区分書き込み
	 * @param entity　書き込み媒体
	 */
	private void drawTelescope(IEntity entity) {

		// The strip background is transparent and shows one icon per wave at x = 4 + i * 33. Its
		// width is (waves / 3 + 2) * 98; for example 10 waves give 490.
		telescopeBackground = new Rectangle(12, 271, 98, 41, engine.getVertexBufferObjectManager());
		telescopeBackground.setColor(Color.BLACK);
		telescopeBackground.setAlpha(0);
		telescopeBackground.setZIndex(-1);
		entity.attachChild(telescopeBackground);

		int WAVE_COUNT = m_aTroop.length;
		
		telescopeSpriteList = new Sprite[WAVE_COUNT];
		
		telescopeBackground.setWidth((WAVE_COUNT / 3 + 2) * 98);
		
		soldierUnitRaceArray = new int[WAVE_COUNT];
		// A wave's race is that of its first usable soldier; any later usable soldier of another
		// race turns it into 4, meaning mixed.
		for (int i = 0; i < WAVE_COUNT; i++) {
			int soldierUnitType = -1; // 兵の種族（兵チーム）
			
			TextureRegion temp ; // テキュチャイメージ選択

			Troop troop = m_aTroop[i];
			for (int j = 0; j < 3; j++) {
				// 兵３つをチェック
				if (troop.m_nUseAbleSoldierId[j] != -1) {
					if (soldierUnitType == -1) { // 初期化
						soldierUnitType = m_aSoldierType[troop.m_nUseAbleSoldierId[j]].m_nRace; // まず１つ目の兵の種族を代入
					} 
					else {
						if (soldierUnitType != m_aSoldierType[troop.m_nUseAbleSoldierId[j]].m_nRace) { // 他の兵の種族と違うなら
							soldierUnitType = 4;	// 混合する
						}
					}
				}
			}

			assert soldierUnitType >= 0;
			
			// Stored for the wave sound chosen in enemyWaveLogic.
			soldierUnitRaceArray[i] = soldierUnitType;
			
			if (soldierUnitType == 0) { // 家臣種族
				
				if(i == 0) {
					temp = telescopeSoldierCurrentTextureRegion;
				}else{
					temp = telescopeSoldierTextureRegion;
				}
			} 
			else if (soldierUnitType == 1) { // 軍車種族
				
				if(i == 0) {
					temp = telescopeTankCurrentTextureRegion;
				}else{
					temp = telescopeTankTextureRegion;					
				}
			} 
			else if (soldierUnitType == 3) { // 軍艦種族

				if(i == 0) {
					temp = telescopeShipCurrentTextureRegion;
				}else{
					temp = telescopeShipTextureRegion;					
				}
			} 
			else if (soldierUnitType == 2) { // 飛行機種族

				if(i == 0) {
					temp = telescopePlaneCurrentTextureRegion;
				}else{
					temp = telescopePlaneTextureRegion;					
				}
			} 
			else {
				
				if(i == 0) {
					temp = telescopeMixCurrentTextureRegion;
				}else{
					temp = telescopeMixTextureRegion;					
				}
			}
			
			// Wave 0 uses the highlighted image, and every later wave uses the plain one until it
			// becomes current.
			telescopeSpriteList[i] = new Sprite(4 + i * 33, 13, temp.deepCopy(), engine.getVertexBufferObjectManager());
			telescopeBackground.attachChild(telescopeSpriteList[i]);
		}

		entity.sortChildren(true);
	}

	/**
	 * 狭域鏡の動き制御
	 * @param troopIndex 第troopIndexグループの兵種類に従い狭域鏡スプライトの画像を変更する
	 */
	private void moveTelescope(final int troopIndex) {
		
		// Called with the new wave index, which is at least 1. Past the last wave it only slides
		// the strip and fades the finished icon.
		if(troopIndex < nTroopCnt) { // まだ次のグループがある場合
			
			enemyWaveIndexText.setText(troopIndex + 1 >= 10 ? (troopIndex + 1) + "/" + nTroopCnt : "0" + (troopIndex + 1) + "/" + nTroopCnt) ;
		}
		
		// Slides the strip 33 pixels left over 1.5 s; 23 + 10 is the icon spacing used in
		// drawTelescope.
		MoveXModifier mxm = new MoveXModifier(1.5f, telescopeBackground.getX(), telescopeBackground.getX() - 23 - 10);
		mxm.setAutoUnregisterWhenFinished(true);
		telescopeBackground.registerEntityModifier(mxm);

		AlphaModifier am = new AlphaModifier(0.75f, 1f, 0);
		am.setAutoUnregisterWhenFinished(true);
		// Fades out the icon of the wave that just ended.
		telescopeSpriteList[troopIndex - 1].registerEntityModifier(am);

		if(troopIndex < nTroopCnt) {

			int SoldierType = -1;
			Troop troop = m_aTroop[troopIndex];
			for (int j = 0; j < 3; j++) {
				if (troop.m_nUseAbleSoldierId[j] != -1) {
					if (SoldierType == -1) {
						SoldierType = m_aSoldierType[troop.m_nUseAbleSoldierId[j]].m_nRace;
					} else {
						if (SoldierType != m_aSoldierType[troop.m_nUseAbleSoldierId[j]].m_nRace) {
							SoldierType = 4;
						}
					}
				}
			}	

			TextureRegion temp ;
			if(SoldierType == 0) {
				temp = telescopeSoldierCurrentTextureRegion;
			}else if(SoldierType == 1) {
				temp = telescopeTankCurrentTextureRegion;
			}else if(SoldierType == 2) {
				temp = telescopePlaneCurrentTextureRegion;
			}else if(SoldierType == 3) {
				temp = telescopeShipCurrentTextureRegion;
			}else{
				temp = telescopeMixCurrentTextureRegion;
			}
			
			final TextureRegion region = temp;
			// The icon of the new wave is swapped for its highlighted image on the update thread,
			// keeping its position.
			engine.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					float x = telescopeSpriteList[troopIndex].getX() ;
					float y = telescopeSpriteList[troopIndex].getY() ;
					
					telescopeSpriteList[troopIndex].detachSelf();// 除去
					telescopeSpriteList[troopIndex].dispose();// リサイクル
					telescopeSpriteList[troopIndex] = new Sprite(x, y, region, engine.getVertexBufferObjectManager());
					telescopeBackground.attachChild(telescopeSpriteList[troopIndex]);
				}
			});
		}
	}

	/**
	 * 電線桿の書き込み（スタート）
	 */
	private void drawEntryArrow() {
		// Each arrow is centred on its entry block and rotated according to the map edge the block
		// lies on. The bottom row is checked first, then the top row, the right column and the
		// left column.
		int max = m_aiMapEntryRow.length;
		for (int i = 0; i < max; i++) {

			int col = m_aiMapEntryCol[i];
			int row = m_aiMapEntryRow[i];
			
			if(col == -1 && row == -1) {
				break;
			}
			// Centre of the block minus half the arrow size, plus the map scroll offset; for
			// example column 2 gives 120 + 30 - half the arrow width.
			float posX = m_nMapPosX + mapBlockSize * col + (mapBlockSize / 2) - (entryAndExitArrow.getWidth() / 2);
			float posY = m_nMapPosY + mapBlockSize * row + (mapBlockSize / 2) - (entryAndExitArrow.getHeight() / 2);
			
			TiledSprite arrow = new TiledSprite(posX, posY, entryAndExitArrow, engine.getVertexBufferObjectManager());
			arrow.setCurrentTileIndex(0) ;
			float width = arrow.getWidth() / 2;
			float height = arrow.getHeight() / 2;
			
			PathModifier.Path p = null;
			if (row >= mapHeightBlocks - 1) {
				arrow.setRotation(180);
				p = new PathModifier.Path(2).to(posX, posY + height).to(posX, posY - height);
			} else if (row <= 0) {
				p = new PathModifier.Path(2).to(posX, posY - height).to(posX, posY + height);
			} else if (col >= mapWidthBlocks - 1) {
				arrow.setRotation(90);
				p = new PathModifier.Path(2).to(posX + width, posY).to(posX - width, posY);
			} else if (col <= 0) {
				arrow.setRotation(270);
				p = new PathModifier.Path(2).to(posX - width, posY).to(posX + width, posY);
			} else {
				// An entry not on an edge stops the loop, so later entries get no arrow.
				break;
			}

			// The arrow moves back and forth by half its size along the path every second, without
			// end.
			arrow.registerEntityModifier(new LoopEntityModifier(new PathModifier(1f, p, null, null, EaseLinear.getInstance())));

			attachChild(arrow);
		}
	}

	/**
	 * 電線桿の書き込み（終点）
	 */
	private void drawExitArrow() {
		// Same layout as the entry arrows but using tile 1 and opposite rotations, so exit arrows
		// point out of the map.
		int max = m_aiMapExitRow.length;
		for (int i = 0; i < max; i++) {

			int col = m_aiMapExitCol[i];
			int row = m_aiMapExitRow[i];

			if(col == -1 && row == -1) {
				break;
			}
			
			float posX = m_nMapPosX + mapBlockSize * col + (mapBlockSize / 2) - (entryAndExitArrow.getWidth() / 2);
			float posY = m_nMapPosY + mapBlockSize * row + (mapBlockSize / 2) - (entryAndExitArrow.getHeight() / 2);

			TiledSprite arrow = new TiledSprite(posX, posY, entryAndExitArrow, engine.getVertexBufferObjectManager());
			arrow.setCurrentTileIndex(1) ;
			float width = arrow.getWidth() / 2;
			float height = arrow.getHeight() / 2;
			
			PathModifier.Path p = null;
			if (row >= mapHeightBlocks - 1) {
				p = new PathModifier.Path(2).to(posX, posY - height).to(posX, posY + height);
			} else if (row <= 0) {
				arrow.setRotation(180);
				p = new PathModifier.Path(2).to(posX, posY + height).to(posX, posY - height);
			} else if (col >= mapWidthBlocks - 1) {
				arrow.setRotation(270);
				p = new PathModifier.Path(2).to(posX - width, posY).to(posX + width, posY);
			} else if (col <= 0) {
				arrow.setRotation(90);
				p = new PathModifier.Path(2).to(posX + width, posY).to(posX - width, posY);
			} else {
				break;
			}

			arrow.registerEntityModifier(new LoopEntityModifier(new PathModifier(1f, p, null, null, EaseLinear.getInstance())));

			attachChild(arrow);
		}
	}

	public List<Soldier> getEnemies(){
	
		return soldierList;
	}

	/**
	 * Called every 0.02 s. Steps run in this order: the entrance blink once after 1 s, waves from
	 * 2 s on, then towers, soldiers, bullets, tactics and healing buildings.
	 */
	public void logic(float elapsedTime) {

		if (!isGamePaused) {
			waittingTime += elapsedTime;
			flashingTime += elapsedTime;
			if(!isPlayedOh && flashingTime >= 1f) {
				isPlayedOh = true ;
				flashOh() ;
			}
			
			if(waittingTime >= 2f) {
				enemyWaveLogic(elapsedTime) ;
			}

			towerLogic(elapsedTime);
			
			soldierLogic(elapsedTime);
			
			bulletLogic();

			tacticLogic(elapsedTime);
						
			healingBuildingLogic(elapsedTime);
		}
	}

	/**
	 * Each neutral building heals from the soldier Vector using the elapsed step.
	 */
	private void healingBuildingLogic(float elapsedTime) {
		if(healingBuildingList != null) {
			for(int i = 0 ; i < healingBuildingList.size() ; i ++) {
				healingBuildingList.get(i).healing(soldierVector, elapsedTime) ;
			}
		}
	}

	/**
	 * One call runs exactly one of three branches. A one-time teaching step pauses the game.
	 * Otherwise the dialog before the current wave is shown once. Otherwise one spawn attempt runs
	 * and the wave end is checked.
	 */
	private void enemyWaveLogic(float pSecondsElapsed) {
		if (isGameOvering) {
			return;
		}
		isFirstWaveAppear = true;
		// Pausing here stops logic entirely until teaching clears isGamePaused.
		if (TeachModeMgr.instance().canTriggerOneTime()){ // 教学模式下触发一次，游戏暂停
			isGamePaused = true;
			TeachModeMgr.instance().triggeredOneTime();
			checkTeachMode();
		} else if (!JunHunPeopleDialogMgr.instance().isDialogShown("dialog_" + AppContext.m_nCurrStage + "_" + m_nWaveIndex
					+ "_0")) // 波开始前
			{
				// Marks the dialog as shown, so the spawning branch starts from the next tick.
				JunHunPeopleDialogMgr.instance()
						.showDialog("dialog_" + AppContext.m_nCurrStage + "_" + m_nWaveIndex + "_0");
			// Outside teaching, the scene and tactics are frozen while the dialog is open.
			if (!TeachModeMgr.instance().isInTeachMode()) {
				setIgnoreUpdate(true);
				tacticChildScene.pause(); // 战术界面暂停
			}
		} else {
			// 如果还有敌人
			// 一直创建敌人，直到敌人创建完
				if (m_nWaveIndex < m_aTroop.length) {

				Troop troop = m_aTroop[m_nWaveIndex];

				// 出兵之前播放的提示语
				if (m_nWaveIndex == 0 && m_nSoldierIndex == 0) {
					// The first wave's warning sound plays before its first soldier.
					int soldierID = soldierUnitRaceArray[m_nWaveIndex];
					troop.playSound(soldierID);
				}

				if (m_nSoldierIndex < troop.m_nSoldierCnt) {
						addOneSoldier(troop);
				}
				// addOneSoldier always spawns when the Vector is empty, so the Vector can be empty
				// here only after every soldier of the wave has spawned and been removed.
				if (soldierVector.size() == 0) {

					missionData.setMoneyLeft(m_nMyMoney);
					missionData.setTowerArray(towerArray);
						MissionMgr.instance().commitMissionData(missionData); // 提交本波的战场信息Money和Tower
					missionData.nextWave(); // 保存完毕，进入下一波

					// Advancing the wave also resets the spawn index and scrolls the preview
					// strip.
					m_nWaveIndex++; // 波索引增
					m_nSoldierIndex = 0; // 士兵索引归0
					moveTelescope(this.m_nWaveIndex);

					// 下一波出兵前播放提示语
					if (m_nWaveIndex < m_aTroop.length) {
							int soldierID = soldierUnitRaceArray[m_nWaveIndex];
						troop.playSound(soldierID);
					}

					// Teaching type 19 continues when a wave is cleared.
					if (TeachModeMgr.instance().getCurrentTeachType() == 19) {
						checkTeachMode();
					}
				}
			} else {
				// Reached on the tick after the last wave ends.
				gameWin();
			}
		}
	}

	/**
	 * Radar towers, ID 7, patrol and fire in a first pass. Every other tower then fires in a
	 * second pass. When no radar tower exists, soldiers that can hide are hidden again.
	 */
	private void towerLogic(float pSecondsElapsed) {
		boolean existRadarTower = false;

		for (int i = 0; i < mapHeightBlocks; i++) {
			for (int j = 0; j < mapWidthBlocks; j++) {
				Tower tower = towerArray[i][j];
				if (tower != null) {// 如果某处有塔
					if (tower.towerType.m_nTowerID == 7) { // 雷达塔
						tower.radarPatrol(soldierList);
						existRadarTower = true;
							tower.fire();
					}
				}
			}
		}

		// 控制塔的发射
		for (int i = 0; i < mapHeightBlocks; i++) {
			for (int j = 0; j < mapWidthBlocks; j++) {
				Tower tower = towerArray[i][j];

				if (tower != null) {// 如果某处有塔

					if (tower.towerType.m_nTowerID == 7) { // 雷达塔

						continue;
					}
					// A tower that is not ready yet skips both firing and target cleanup this
					// step.
					if (tower.isReadyToFire(pSecondsElapsed) == false)// 如果没有准备好
					{
						continue;
					} else if (tower.towerType.m_nTowerID == 5
							|| tower.towerType.m_nTowerID == 6) { // 布雷的塔
						tower.putMines();
						continue;
					} else {
						// A tower already holding its maximum targets first releases dead or dying
						// ones, and fires only if a live one remains.
						if (tower.isTargetLocked()
								&& tower.isLockTargetMax()) {

							// 如果锁定的目标都不可用，就不发射子弹
							List<Soldier> lockedSoldiers = tower.getTarget();
							boolean canFire = false;
							for (int k = 0; k < lockedSoldiers.size(); k++) {
								Soldier tmpSoldier = lockedSoldiers.get(k);
								if (tmpSoldier.getIsDead()
										|| tmpSoldier.isPlayingDead()) { // 如果这个可以锁定的是僵尸，直接删除
									tower.releaseTarget(tmpSoldier);
								} else {
									canFire = true;
								}
							}

							if (canFire) {
								tower.fire();
							}
						} else {
							// Otherwise it picks targets from the Vector and fires.
							tower.lockTarget(soldierVector);
							tower.fire();
						}
					}

					// 清除无效目标
					tower.clearUnavailableTargets();
				}
			}
		}

		// A radar tower anywhere keeps hidden soldiers visible for the whole step.
		if (existRadarTower || soldierList == null) {
			return;
		} else {
			for (int i = 0; i < soldierList.size(); i++) {
					soldierList.get(i).hideInvisibleSoldier();
			}
		}
	}

	// bullet
	private void bulletLogic() {
		// A hit bullet is removed from the scene and the list, and released on the update thread.
		for (int i = 0; i < bulletList.size(); i++) {
			final Bullet bullet = bulletList.get(i);
			if (bullet.getIsHitTarget()) { // 如果达到目标
				// 子弹击中目标后就删除
				activity.removeEntityThreadSafely(bullet);
				bulletList.remove(bullet); // 删除该bullet
				engine.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						bullet.releaseFromUpdateThread();
					}
				});
				// Steps back one index so the element that moved into this slot is not skipped.
				i--;
				JTLog.d("GameScene", "bulletVector.size() = " + bulletList.size());

			} else {
				bullet.logic(soldierList);
			}
		}
	}

	// 兵
	private void soldierLogic(float pSecondsElapsed) {
		// Dead or escaped soldiers leave the Vector during the loop, so the index is decremented
		// after each removal. A soldier owed money gets it in its own pass, with no other
		// processing that step.
		for (int i = 0; i < soldierVector.size(); ++i) // 遍历士兵
		{
			Soldier soldier = soldierVector.elementAt(i);
			if (soldier.canAddMoney()) {
				soldier.moneyAdded();
				dealSoldierMoneyAdd(soldier);
			} else if (soldier.getIsDead()) {
				// Removal only; kill rewards come through the money branch above.
				dealSoldierDead(soldier);
				--i;
			} else if (soldier.getIsEscaped()) {
				dealSoldierEscape(soldier);
				--i;
			} else {
				if (soldier.isPlayingDead()) {
					continue;
				}
				// The fire, faint and slow effects are bound or unbound so they match the
				// soldier's current flags.
				if (soldier.m_bFire) {
					if (!soldier.isOnFireEffectBinded()) {
						soldier.bindOnFireEffect();
					}
				} else {
					if (soldier.isOnFireEffectBinded()) {
						soldier.unbindOnFireEffect();
					}
				}
				if (soldier.m_bFaint) {
					if (!soldier.isFaintEffectBinded()) {
						soldier.bindFaintEffect();
					}
				} else {
					if (soldier.isFaintEffectBinded()) {
						soldier.unbindFaintEffect();
					}
				}
				if (soldier.m_bSlow) {
					if (!soldier.isSlowEffectBinded()) {
						soldier.bindSlowEffect();
					}
				} else {
					if (soldier.isSlowEffectBinded()) {
						soldier.unbindSlowEffect();
					}
				}
				// Only live soldiers that are not playing a death animation move.
				soldier.logic(pSecondsElapsed);
			}
		}

		// Re-sorts children by Z index so moved soldiers draw in depth order.
		this.sortChildren(false);
	}

	// 策略
	private void tacticLogic(float pSecondsElapsed) {
	}

	/**
	 * Coordinate that centres src inside dst; for example dst at x 100, width 60, with src width
	 * 20 gives 120.
	 */
	private static float getCenterPosX(ITextureRegion src, Sprite dst) {
		return dst.getX() + (dst.getWidth() - src.getWidth()) / 2;
	}

	private static float getCenterPosY(ITextureRegion src, Sprite dst) {
		return dst.getY() + (dst.getHeight() - src.getHeight()) / 2;
	}

	public void addMoney(int value) {
		m_nMyMoney += value;
		// Money caps at 999; for example 990 plus 20 gives 999.
		if (m_nMyMoney > 999) {
			m_nMyMoney = 999;
		}

		// Both panels get the new amount so they can update their price displays.
		buildingTowerSideBoard.realTimeMoneyChange(m_nMyMoney);
		towerUpgradeAndSellModel.realTimeMoneyChange(m_nMyMoney);

		Tool.drawNumberAnchorRT(engine, attrBoard, resourcesNumberSprites,
				205, 27 - resourcesNumberSprites.get(0).getHeight() / 2, -6,
				resourcesNumberTextureRegions, m_nMyMoney, 999);
	}

	/**
	 * Money never drops below 0; the panels and digits are refreshed the same way as in addMoney.
	 */
	public void deductMoney(int value) {

		m_nMyMoney -= value;
		if (m_nMyMoney < 0) {
			m_nMyMoney = 0;
		}

		buildingTowerSideBoard.realTimeMoneyChange(m_nMyMoney);
		towerUpgradeAndSellModel.realTimeMoneyChange(m_nMyMoney);

		Tool.drawNumberAnchorRT(engine, attrBoard, resourcesNumberSprites,
				205, 27 - resourcesNumberSprites.get(0).getHeight() / 2, -6,
				resourcesNumberTextureRegions, m_nMyMoney, 999);
	}

	/**
	 * 增加钱
	 * 
	 * @param soldier
	 */
	private void dealSoldierMoneyAdd(Soldier soldier) {
		// The reward is property 3 of the soldier plus a tech tree bonus found by node name, times
		// the soldier's money rate, truncated. For example (10 + 2) * 1.5 = 18.
		int m_nBonus = soldier.troop.getSoldierProperty(
				soldier.m_nSoldierIndex, 3);
		m_nBonus = (int) ((m_nBonus + TechTree.instance()
				.getActivityTechEffect(TechTree.instance().findNodeByName("斗志"))) * soldier.m_nMoneyRate);
		addMoney(m_nBonus);

		// The label starts 32 pixels left of the soldier and one soldier height above it.
		float x = soldier.getX() - 32;
		float y = soldier.getY() - soldier.getHeight();
		showSoldierDeadGold(x, y, m_nBonus);
	}

	/**
	 * 处理死亡的士兵
	 * 
	 * @param soldier
	 */
	private void dealSoldierDead(Soldier soldier) {
		removeOneSoldier(soldier);
	}

	/**
	 * 处理逃出的士兵 被移除 玩家受到伤害
	 * 
	 * @param soldier
	 */
	private void dealSoldierEscape(Soldier soldier) {
		// Damage is property 4 of the soldier. The escape is recorded, the base is hit, the
		// soldier is removed and the camera shakes.
		int DAMAGE = soldier.troop.getSoldierProperty(soldier.m_nSoldierIndex,
				4);
		missionData.enemyEscape(soldier);
		decreaseBaseHP(DAMAGE);
		// remove enemy
		removeOneSoldier(soldier);

		// 震屏
		ScreenViberator.instance().viberate(camera, 2f, 0.3f);

	}

	private void decreaseBaseHP(int dAMAGE) {
		if (isGameOvering) {
			return;
		} else {
			// The mission record loses one HP per point of damage.
			for (int i = 0; i < dAMAGE; i++) {
				missionData.loseHp();
			}
			showDecreaseBaseHP(100, 230, dAMAGE);
			// Damage equal to the remaining HP also ends the game. isGameOvering blocks further
			// damage and wave logic. gameLose is posted to the update thread 400 ms later.
			if (m_nMyHP > dAMAGE) {
				m_nMyHP -= dAMAGE;
			} else {
				m_nMyHP = 0; // 血量归零

				drawHP();
				isGameOvering = true;

				// 稍等片刻后结束游戏
				new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(400);
						} catch (Exception e) {
						}

						engine.runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								gameLose();
							}
						});
					}
				}.start();

			}
			// The bar fraction and the HP-purchase button follow every change, including the final
			// one.
			hpPercent = (float) m_nMyHP / m_nTotalHP;
			controlHpFlash();
		}
	}

	/**
	 * Refills the base to full HP and updates the bar fraction and the HP-purchase button; the bar
	 * itself redraws on the next frame.
	 */
	private void fullBaseHP() {
		m_nMyHP = m_nTotalHP;
		hpPercent = (float) m_nMyHP / m_nTotalHP;
		controlHpFlash();
	}

	/**
	 * 添加子弹列表
	 * 
	 * @param pBullets
	 */
	public void addBulletToList(final List<Bullet> pBullets, int bulletType) {
		// 地雷需要将重复创建的地雷去除
		if (bulletType == 1) { // 从地雷塔中获取的
			// Type 1 means bullets from a mine tower; new mines on a spot that already has a mine
			// are dropped first.
			dealMinesCreation(pBullets);
		}

		for (Bullet bullet : pBullets) {
			bulletList.add(bullet);
		}
	}

	/**
	 * 处理 地雷创建的去除
	 * 
	 * @param pBullets
	 */
	private void dealMinesCreation(final List<Bullet> pBullets) {
		// For each existing mine, the first new bullet at exactly the same X and Y is removed, so
		// no spot gets a second mine.
		for (int i = 0; i < bulletList.size(); i++) {
			Bullet pastBullet = bulletList.get(i);
			if (pastBullet.type == 1) { // 表明是地雷
				for (Bullet currentBullet : pBullets) {

					if (currentBullet.getX() == pastBullet.getX()
							&& currentBullet.getY() == pastBullet.getY()) {
						pBullets.remove(currentBullet);
						break;
					}
				}
			}
		}
	}

	/**
	 * 添加一个新兵
	 * 
	 * @param pTroop
	 *            兵的波次
	 */
	private void addOneSoldier(Troop pTroop) {

		int size = soldierVector.size();

		// 入口兵到达入口才会出兵
		if (m_nSoldierIndex != 0 && size > 0) // 第一个可以出
		{
			// Spacing rule: the next soldier waits until the last one has fully left the entry.
			// When property 0 is 2 and the index is not a multiple of 3, half out is enough, so
			// such soldiers march in tighter groups of three.
			Soldier soldier = soldierVector.elementAt(size - 1);
			if (soldier != null) {

				if (pTroop.getSoldierProperty(m_nSoldierIndex, 0) == 2
						&& m_nSoldierIndex % 3 != 0) {
					if (!soldier.getIsHalfOutEntry()) {
						return;
					}
				} else {
					if (!soldier.getIsOutOfEntry()) {
						return;
					}
				}
			}
		}

		// Property 2 gives the soldier type id, whose resource id names the animation.
		int soldierID = pTroop.getSoldierProperty(m_nSoldierIndex,
				2);
		int resID = m_aSoldierType[soldierID].m_nSoldierResId;
		Animations anim = AnimationDecoder.instance().getAnimations(
				"soldier/soldier" + resID);
		Soldier soldier = new Soldier(pTroop, m_aSoldierType[soldierID],
					m_nSoldierIndex, anim, engine.getVertexBufferObjectManager());
		soldier.addToEntity(this);
		soldier.startAnimation();

		// Race 2 soldiers get a shadow. Resource ids 11, 12 and 24 use row 0, 14 uses row 1, 13
		// and 23 use row 2, and all others use row 3.
		if (m_aSoldierType[soldierID].m_nRace == 2) {
			int index = 0;
			// 按资源选择影子
			if (resID == 11 || resID == 12 || resID == 24) {
				index = 0;
			} else if (resID == 14) {
				index = 1;
			} else if (resID == 13 || resID == 23) {
				index = 2;
			} else {
				index = 3;
			}

			soldier.bindShadow(planesShadowTextureRegions[index], 0,
					mapBlockSize);

		}

		// Race 0 uses the soldier death animation; others use the other one. Either plays once.
		boolean isHuman = (m_aSoldierType[soldierID].m_nRace == 0);
		// Animation
		Animations animDead = AnimationDecoder.instance().getAnimations(
				isHuman ? "soldier/soldier_dead" : "soldier/other_dead");
		animDead.setPlayCountMax(1);
		soldier.setDeadAnimation(animDead);
		soldier.setCurrentAnimationFPS(30);

		// A red dot half the soldier's size, bound to the soldier and shown on the mini map.
		Rectangle pMapPointRectangle = new Rectangle(0, 0,
				0.5f * soldier.getWidth(), 0.5f * soldier.getHeight(),
				engine.getVertexBufferObjectManager());
		pMapPointRectangle.setColor(Color.RED);

		// 把此怪点与其在小地图上的元素关联
		soldier.bindPointInSmallMap(pMapPointRectangle);

		smallFgMap.attachChild(pMapPointRectangle); // 在小地图的前景地图上添加小点，并将二者绑在一起

		// A wave of fewer than 3 soldiers is marked as a boss wave.
		if (pTroop.m_nSoldierCnt < 3) {
			soldier.isBoss = true; // 兵数少于3的波视为boss
			pTroop.hasBoss = true;
		}

		Sprite bloodBgSprite = new Sprite(0, 0, bloodBgImg,
				engine.getVertexBufferObjectManager());
		TiledSprite forgSprite = new TiledSprite(0, 0, bloodImg,
				engine.getVertexBufferObjectManager());

		BloodBand bloodBand = new BloodBand(bloodBgSprite, forgSprite);

		// March starts before the blood band is bound and the soldier is added to both lists.
		soldier.startMarch(); // 一个个地布兵
		soldier.bindBloodBand(bloodBand);

		soldierList.add(soldier); // 链表
		soldierVector.addElement(soldier); // 向量
		JTLog.d("GameScene", "add soldierVector.size() = " + soldierVector.size());

		m_nSoldierIndex++;
		int m_nSoldierCnt = pTroop.m_nSoldierCnt;
	}

	public void removeEffect(ClipSprite effect) {
		this.effectList.remove(effect);
	}

	public void addEffect(ClipSprite effect) {
		this.effectList.add(effect);
	}

	/**
	 * Clears the tower's grid cell and occupied flag using its position, then removes its mini map
	 * dot and releases it.
	 */
	public void removeTower(Tower tower) {
		int colIndex = getColIndex(tower.getX());
		int rowIndex = getRowIndex(tower.getY());
		mapBlockOccupied[rowIndex][colIndex] = false;
		towerArray[rowIndex][colIndex] = null;
		activity.removeEntityThreadSafely(tower.pointInSmallMap);
		tower.setVisible(false);
		tower.release();
		tower.releaseFromUpdateThread();
		tower.detachSelf();
	}

	/**
	 * remove soldier from list and Scene
	 * 
	 * @param soldier
	 * 
	 */
	private void removeOneSoldier(final Soldier soldier) {

		// The soldier leaves both lists and the scene, and its mini map dot is removed on a safe
		// thread.
		soldier.stopAnimation();
		soldierList.remove(soldier);
		soldier.removeFromEntity(this);

		// 移除小地图上的点
		activity.removeEntityThreadSafely(soldier.pointInSmallMap);
		soldierVector.removeElement(soldier);
		JTLog.d("GameScene", "remove soldierVector.size() = " + soldierVector.size());
	}

	/**
	 * Direction 0 is one column right, 1 one row down, 2 one column left and 3 one row up. Any
	 * other value looks up the same block.
	 */
	public static int getNextMapBlock(int m_nCurrMapCol, int m_nCurrMapRow, int direction) {
		int x = m_nCurrMapCol;
		int y = m_nCurrMapRow;
		if (direction == 3) {
			y--;
		} else if (direction == 1) {
			y++;
		} else if (direction == 2) {
			x--;
		} else if (direction == 0) {
			x++;
		}
		return getMapBlock(x, y);
	}

	public static int getMapBlock(int m_nCurrMapCol, int m_nCurrMapRow) {

		int nMapData;

		// A block outside the map reads as 2; for example row -1, column 5 on a 20-wide map gives
		// index -15, which fails the check.
		if (mapWidthBlocks * m_nCurrMapRow + m_nCurrMapCol < mapWidthBlocks * mapHeightBlocks && mapWidthBlocks * m_nCurrMapRow + m_nCurrMapCol >= 0
				&& m_nCurrMapCol >= 0 && m_nCurrMapCol < mapWidthBlocks && m_nCurrMapRow < mapHeightBlocks) {
			nMapData = m_abMapObj[mapWidthBlocks * m_nCurrMapRow + m_nCurrMapCol];
		} else {
			nMapData = 2;
		}

		return nMapData;
	}

	/**
	 * The cursor snaps to the block's top-left pixel and starts animating.
	 */
	private void addCursor(Scene scene, int touchColIndex, float touchRowIndex) {
		float posX = mapBlockSize * touchColIndex;
		float posY = touchRowIndex * mapBlockSize;
		cursor.setPosition(posX, posY);
		cursor.setVisible(true);
		cursor.setIgnoreUpdate(false);
	}

	public void removeCursor(Scene scene) {
		cursor.setVisible(false);
		cursor.setIgnoreUpdate(true);
	}

	/**
	 * Hides the pulsing overlays, then opens the ocean or land board depending on the tapped
	 * block's code.
	 */
	private void openBuyTowerView(Scene scene) {

		hideBuildableMapBlock();

		SoundPlayingMgr.instance().playSound("sound_ui_tower_open_building_view.mp3");
		isBuyTowerViewShowing = true;

		int colIndex = getColIndex(cursor.getX());
		int rowIndex = getRowIndex(cursor.getY());

		// 6: ocean block
		if ((m_abMapObj[mapWidthBlocks * rowIndex + colIndex] & 0xff) == 6) {
			this.buildingTowerSideBoard.setSmallTowerIconBoard(cursor, BuildingTowerSideBoard.TYPE_OCEAN);
		} else {
			this.buildingTowerSideBoard.setSmallTowerIconBoard(cursor, BuildingTowerSideBoard.TYPE_LAND);
		}

		this.buildingTowerSideBoard.onShow();

		// During teaching the money updates are not pushed to the panels.
		if (!TeachModeMgr.instance().isInTeachMode()) {
			buildingTowerSideBoard.realTimeMoneyChange(m_nMyMoney);
			towerUpgradeAndSellModel.realTimeMoneyChange(m_nMyMoney);
		}

	}

	public MyHUD getHUD() {
		return hud;
	}

	/**
	 * Does nothing when the panel is already closed, so the close sound plays only once.
	 */
	public void closeBuyTowerView() {

		if (isBuyTowerViewShowing) {
			SoundPlayingMgr.instance().playSound("sound_ui_tower_close_building_view.mp3");
			buildingTowerSideBoard.onHide();
			buyTowerBackgroundRect.setVisible(false);
			buyTowerBackgroundRect.setIgnoreUpdate(true);
			isBuyTowerViewShowing = false;
		}

	}

	/**
	 * Money is taken at once, while the tower appears only when the building animation finishes
	 * after BUILDING_TIME.
	 */
	public void buildOneTower(Scene scene, final float cursorX, final float cursorY, final int towerId) {
		TeachModeMgr.instance().pointTeachReached(TeachModeMgr.instance().getCurrentTeachType());
		TeachModeMgr.instance().stopMarkingRectFlash();
		// Teaching types 18 to 20 resume the game as soon as a tower is placed.
		if (TeachModeMgr.instance().getCurrentTeachType() == 18 || TeachModeMgr.instance().getCurrentTeachType() == 19
				|| TeachModeMgr.instance().getCurrentTeachType() == 20) {
			GameSpeedMgr.instance().resumeGameForTeachMode();
		}
		int colIndex = getColIndex(cursorX);
		int rowIndex = getRowIndex(cursorY);
		// The block is reserved now, so a second tap during construction opens nothing.
		mapBlockOccupied[rowIndex][colIndex] = true;

		float x = cursorX + mapBlockSize / 2;
		// The tower anchor is the block centre, moved 22 pixels down and up by the type's offset.
		// For example cursorY 180 with offset 10 gives 180 + 30 + 22 - 10 = 222.
		float y = cursorY + mapBlockSize / 2 + (44 - 22) - TowerType.TOWER_Y_OFFSET[towerId];
		final Animations animation = AnimationDecoder.instance().getAnimations("tower/tower" + towerId);
		final Tower tower = new Tower(x, y, m_aTowerType[towerId], animation, engine.getVertexBufferObjectManager());

		// 6: ocean block
		if ((m_abMapObj[mapWidthBlocks * rowIndex + colIndex] & 0xff) == 6) {
			tower.setBuildPositionOnTheSea();
		}
		tower.setCurrentAnimationFPS(30);
		final Animations towerBuildingAnimation = AnimationDecoder.instance().getAnimations("tower/tower_building");
		final ClipSprite towerBuildingAnimationSprite = new ClipSprite(0, 0, 32, 44, towerBuildingAnimation, engine.getVertexBufferObjectManager());
		// Removes the building animation on the update thread once its last queued step runs.
		Runnable detatchBuildingTower = new Runnable() {

			public void run() {
				engine.runOnUpdateThread(new Runnable() {

					@Override
					public void run() {
						towerBuildingAnimationSprite.stopAnimation();
						towerBuildingAnimationSprite.detachSelf();
						towerBuildingAnimationSpriteList.remove(towerBuildingAnimationSprite);
						towerBuildingAnimationSprite.release();
						towerBuildingAnimationSprite.dispose();
					}

				});
			}

		};
		// Marks the tower complete and switches it to its standing pose. Teaching types 18 and 20
		// continue 600 ms later.
		final Runnable buildingComplete = new Runnable() {

			public void run() {

				tower.buildingComplete();
				tower.setCurrentAnimationFPS(30);
				tower.setActionIndex(tower.getStandActionIndex());
				new Thread() {
					public void run() {
						try {
							Thread.sleep(600);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						if (TeachModeMgr.instance().getCurrentTeachType() == 18 || TeachModeMgr.instance().getCurrentTeachType() == 20) {
							checkTeachMode();
						}
					};
				}.start();

			}
		};

		// Runs when the build time is up: the tower enters the grid and its completion and the
		// removal of the building animation are queued.
		final Runnable gotoBuildingComplete = new Runnable() {

			public void run() {
				towerBuildingAnimationSprite.setCurrentAnimationFPS(15);
				towerBuildingAnimationSprite.postCartoonOperationToQueue(1, 1, detatchBuildingTower);
				towerArray[rowIndex][colIndex] = tower;
				towerArray[rowIndex][colIndex].setCurrentAnimationFPS(30);
				towerArray[rowIndex][colIndex].postCartoonOperationToQueue(0, 1, buildingComplete);
				towerArray[rowIndex][colIndex].refreshLevelIcon();
				SoundPlayingMgr.instance().playSound("sound_ui_tower_build_success.mp3");
			}
		};

		// 基础建造时间2秒，"速建"科技按百分比缩短
		float BUILDING_TIME = 2.0f * (TechTree.instance().getActivityTechEffect(TechTree.instance().findNodeByName("\u901f\u5efa")) == 0 ? 1 : 1
				- TechTree.instance().getActivityTechEffect(TechTree.instance().findNodeByName("\u901f\u5efa")) / 100.0f);
		// Base time 2 s, shortened by a percentage tech bonus; for example a bonus of 25 gives 2 *
		// 0.75 = 1.5 s.
		showBuildingRect(x, y, BUILDING_TIME);
		towerBuildingAnimationSprite.setCurrentAnimationFPS(15);
		towerBuildingAnimationSprite.startAnimation();
		towerBuildingAnimationSprite.setX(x);
		towerBuildingAnimationSprite.setY(y + 15);
		towerBuildingAnimationSprite.setZIndex((int) tower.getY() * 100);
		towerBuildingAnimationSprite.setActionIndex(0);
		towerBuildingAnimationSprite.paintCartoon(this, 0);
		// Queues the grid insertion after BUILDING_TIME.
		towerBuildingAnimationSprite.postCartoonOperationToQueue(0, BUILDING_TIME, gotoBuildingComplete);

		towerBuildingAnimationSpriteList.add(towerBuildingAnimationSprite);
		// A yellow mini map dot at half the tower size, in map pixels, placed inside the scaled
		// mini map.
		final Rectangle pointInSmallMap = new Rectangle(x - tower.getWidth() / 2, y - tower.getHeight() / 2, tower.getWidth() * 0.5f, tower.getHeight() * 0.5f, engine.getVertexBufferObjectManager());
		pointInSmallMap.setColor(Color.YELLOW);
		tower.bindPointInSmallMap(pointInSmallMap);
		smallFgMap.attachChild(pointInSmallMap);
		tower.setZIndex((int) tower.getY() * 100);
		attachChild(tower);
		sortChildren();
		tower.startAnimation();

		int price = tower.getBuildPrice();
		deductMoney(price);
	}

	private void removeOneTower(Scene scene, Tower tower) {

		float towerPosX = tower.getX() + tower.getWidth() / 2;
		float towerPosY = tower.getY() + tower.getHeight() / 2;

		int colIndex = getColIndex(towerPosX);
		int rowIndex = getColIndex(towerPosY);

		towerArray[rowIndex][colIndex] = null;
		mapBlockOccupied[rowIndex][colIndex] = false;
		activity.removeEntityThreadSafely(tower);
		activity.removeEntityThreadSafely(tower.pointInSmallMap);
	}

	// 点击tower的时候改动
	private void openTowerOperationView(Scene scene, Tower tower, int buttonType) {
		// Towers still building ignore taps.
		if (!tower.canFire) {
			return;
		}

		SoundPlayingMgr.instance().playSound("sound_ui_tower_open_building_view.mp3");
		isTowerOperationViewShowing = true;

		// 显示那几个按钮
		if (tower.m_nCurrLevel == tower.towerType.m_abMatrix[TowerType.IDX_PRICE].length - 1) {
			// At the last price level no upgrade is possible, so button type 1 is used; for
			// example with 5 prices, level 4 is the last.
			buttonType = 1;
		}
		towerUpgradeAndSellModel.show(tower, buttonType);

		towerUpgradeAndSellModel.realTimeMoneyChange(m_nMyMoney);
	}

	// closes the operation window and hides the attack radius of the given tower, if any
	public void closeTowerOperationView(Scene scene, Tower targetTower) {

		// The tower passed in is the one whose attack radius was shown when the view opened.
		if (isTowerOperationViewShowing) {
			SoundPlayingMgr.instance().playSound("sound_ui_tower_close_building_view.mp3");
			isTowerOperationViewShowing = false;
			towerUpgradeAndSellModel.hide();
			if (targetTower != null) {
				targetTower.hideAttackRadius(this);
			}
		}

	}

	// 得到点击到第几列（按照普通row col统筹）
	public static int getColIndex(float posX) {
		// Truncating division by the block size; for example x = 130 is column 2. Values from -59
		// to -1 also give 0.
		return ((int) posX) / mapBlockSize;
	}

	// 得到点击到第几行（按照普通row col统筹）
	public static int getRowIndex(float posY) {
		return ((int) posY) / mapBlockSize;
	}

	/**
	 * Also enables binding on ACTION_DOWN, so a touch that started on a shape keeps going to it.
	 */
	public void registerTouchArea(Scene scene, Shape shape) {
		scene.registerTouchArea(shape);
		scene.setTouchAreaBindingOnActionDownEnabled(true);
	}

	public void unregisterTouchArea(Scene scene, Sprite shape) {
		scene.unregisterTouchArea(shape);
	}

	// 根据地块的位置，得到他的横坐标
	public static float getCenteredSpritePosXByColIndex(int colIndex, float spriteWidth) {
		// Centre pixel of the block; for example column 3 gives 210. The sprite size does not
		// affect the result.
		return mapBlockSize * colIndex + mapBlockSize / 2;
	}

	// 根据地块的位置，得到他的纵坐标
	public static float getCenteredSpritePosYByRowIndex(int rowIndex, float spriteHeight) {
		return mapBlockSize * rowIndex + mapBlockSize / 2;
	}

	public void drawCameraBoundaryInSmallMap() {
		float cameraXMin = camera.getXMin();
		float cameraYMin = camera.getYMin();
		float f = camera.getXMax() - attrSectionWidth;// This is the x of the
														// attribute sections
		camera.getYMax();
		if (smallMapWindow != null) {
			float posX = cameraXMin + 0;
			float posY = cameraYMin + 0;
			// The window is placed at the camera's minimum corner in map pixels; inside the scaled
			// mini map it appears at the matching spot.
			smallMapWindow.setPosition(posX, posY);
		}
	}

	private void setSoldierOnFire(Soldier soldier) {
		if (soldier.m_nUnitRace == 0) {
			soldier.bindOnFireEffect();
		}
	}

	/**
	 * HP stays between 0 and the total, and the bar is redrawn at once.
	 */
	public void increaseBaseHp(int hp) {
		m_nMyHP += hp;

		if (m_nMyHP >= m_nTotalHP) {
			m_nMyHP = m_nTotalHP;
		}
		if (m_nMyHP < 0) {
			m_nMyHP = 0;
		}
		hpPercent = (float) m_nMyHP / m_nTotalHP;
		controlHpFlash();
		drawHP();
	}

	/**
	 * Hidden entities also stop receiving updates.
	 */
	private void setEntityVisible(Entity entity, boolean isVisible) {
		entity.setVisible(isVisible);
		entity.setIgnoreUpdate(!isVisible);
	}

	/**
	 * Releases soldiers, bullets, map batches and built towers, then sets their holders to null;
	 * initialize must run before logic is used again.
	 */
	public void uninitialize() {

		// 清空士兵
		if (soldierVector != null) {
			soldierVector.clear();
		}
		// 清空子弹
		if (bulletList != null) {
			for (Bullet bullet : bulletList) {
				bullet.clearEntityModifiers();
				bullet.release();
				bullet.dispose();
			}
			bulletList.clear();
		}

		// 清空地图
		if (bigBaseMap != null) {
			bigBaseMap.dispose();
			bigBaseMap = null;
		}
		if (smallFgMap != null) {
			smallFgMap.dispose();
			smallFgMap = null;
		}
		if (smallBaseMap != null) {
			smallBaseMap.dispose();
			smallBaseMap = null;
		}

		// 清空塔
		if (towerArray != null) {
			for (int indexRow = 0; indexRow < towerArray.length; indexRow++) {
				for (int indexCol = 0; indexCol < towerArray[indexRow].length; indexCol++) {
					if (towerArray[indexRow][indexCol] != null) {
						towerArray[indexRow][indexCol].release();
						towerArray[indexRow][indexCol].dispose();
						towerArray[indexRow][indexCol].detachSelf();

					}
				}
			}
			towerArray = null;
		}

		soldierVector = null;
		bulletList = null;
		smallFgMap = null;
		smallBaseMap = null;
		bigBaseMap = null;
	}

	/**
	 * Freezes the scene and tactics, pauses sounds and opens the top menu in the switcher.
	 */
	public void openGameMenu() {
		setIgnoreUpdate(true);
		isMenuShowing = true;
		this.gameMenuBoard.show();
		GameMenuSwitcher.instance().startMapping();
		tacticChildScene.pause();
		SoundPlayingMgr.instance().pauseSounds();
	}

	/**
	 * Same freeze as the game menu, but the switcher starts in the weapon purchase state.
	 */
	public void openPurchaseSuperWeapon() {
		setIgnoreUpdate(true);
		isMenuShowing = true;
		this.gameMenuWeaponPurchase.show();
		tacticChildScene.pause();
		GameMenuSwitcher.instance().startMapping(GameMenuSwitcher.STATE_SUPER_WEAPON_PURCHASE);

	}

	public void openMissionBrif() {
		// When the board is not needed, the call just resumes the scene and tactics.
		if (!isNeedOpenMissionBrifBoard) {
			setIgnoreUpdate(false);
			tacticChildScene.resume();
		} else {

			// After the game is over, the board shows a different button set.
			if (isGameOver) {
				gameMenuMissionBrief.setShowMissionBoardButtonType(false);
			} else {
				gameMenuMissionBrief.setShowMissionBoardButtonType(true);
			}

			gameMenuMissionBrief.openFamusPeopleTalk();
			isNeedOpenMissionBrifBoard = false;

			setIgnoreUpdate(true);
			isMenuShowing = true;
			this.gameMenuMissionBrief.showAlpha();
			this.gameMenuMissionBrief.show();
			this.gameMenuMissionBrief.onShow();
			// The board scales from 0 to full size around its centre over 0.15 s.
			ScaleAtModifier sam = new ScaleAtModifier(0.15f, 0.0f, 1.0f, gameMenuMissionBrief.getWidth() / 2, gameMenuMissionBrief.getHeight() / 2);
			sam.setAutoUnregisterWhenFinished(true);
			this.gameMenuMissionBrief.registerEntityModifier(sam);
			GameMenuSwitcher.instance().startMapping(GameMenuSwitcher.STATE_MISSION_BRIF);
		}

	}

	/**
	 * Unlike closeGameMenu, tactics and sounds are not resumed here.
	 */
	public void closeMissionBrif() {
		setIgnoreUpdate(false);
		isMenuShowing = false;
		this.gameMenuMissionBrief.hide();
	}

	public void closeGameMenu() {
		isMenuShowing = false;
		gameMenuBoard.hide();

		setIgnoreUpdate(false);
		SoundPlayingMgr.instance().resumeSounds();
		// Tactics resume unless the speed is paused, where only tactic type 2 resumes.
		if (!GameSpeedMgr.instance().isPause()
				|| tacticChildScene.getType() == 2)
			tacticChildScene.resume();

		if (TeachModeMgr.instance().getCurrentTeachType() == 17)
			checkTeachMode();
	}

	/**
	 * Needs the parsed map sizes: it resets the wave state, sizes the grids, creates the lists and
	 * map containers, and builds the view.
	 */
	public void initialize() {

		m_nMapPosX = 0.0f;
		m_nMapPosY = 0.0f;

		this.m_nWaveIndex = 0;
		this.m_nSoldierIndex = 0;

		mapBlockOccupied = new boolean[mapHeightBlocks][mapWidthBlocks];

		m_bIsDistroyAllSeaEnemy = true;
		m_bIsDistroyPlane = true;
		m_bIsDistroyBoss = true;
		m_bIsDistroyTank = true;
		m_bIsDistroyFootMan = true;
		m_bIsDistroyAll = true;

		towerArray = new Tower[mapHeightBlocks][mapWidthBlocks];

		missionData.setTowerArray(towerArray);

		soldierVector = new Vector<Soldier>();
		bulletList = new Vector<Bullet>();

		smallFgMap = new Rectangle(0, 0, 5, 5, engine
				.getVertexBufferObjectManager());
		smallFgMap.setAlpha(0);

		bigBaseMap = new SpriteBatch(mapBaseTextureAtlas, 1, engine
				.getVertexBufferObjectManager());

		smallBaseMap = new SpriteBatch(mapBaseTextureAtlas, 1, engine
				.getVertexBufferObjectManager());

		createGameView();

	}

	private void hideBuildableMapBlock() {
		if (isShowingBreathRects) {
			isShowingBreathRects = false;
			// Overlays are removed on the update thread. Clearing the first sprite's modifiers
			// stops the alpha ping-pong that only it carries.
			engine.runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					if (!buildableMapBlockList.isEmpty())
						buildableMapBlockList.get(0).clearEntityModifiers();
					int size = buildableMapBlockList.size();
					for (int i = 0; i < size; i++) {
						buildableMapBlockList.get(i).dispose();
						buildableMapBlockList.get(i).detachSelf();
					}
					buildableMapBlockList.clear();

					for (int i = 0, len = unbuildableMapBlockList.size(); i < len; i++) {
						unbuildableMapBlockList.get(i).dispose();
						unbuildableMapBlockList.get(i).detachSelf();
					}
					unbuildableMapBlockList.clear();
				}
			});
		}
	}

	/**
	 * Adds an overlay on each buildable block, code 0 or 6, within the starting screen area;
	 * pulsing is started on the first one.
	 */
	private void showBuildableMapBlock() {
		isShowingBreathRects = true;
		Sprite sprite;
		int nPhysicsData;
		for (int i = 0; i < mapHeightBlocks; i++) {
			for (int j = 0; j < mapWidthBlocks; j++) {
				nPhysicsData = m_abMapObj[mapWidthBlocks * i + j] & 0xFF;
				// With an 800 by 480 camera, columns whose left edge lies beyond 700 pixels
				// (column 12 on) and rows beyond 510 pixels (row 9 on) get no overlay.
				if (mapBlockSize * j > camera.getWidth() - 100
						|| mapBlockSize * i > camera.getHeight() + 30)
					continue;// 如果出了攻防界面，则不显示
				if (nPhysicsData == 1) {// 不可建状态
					continue;
				} else if (nPhysicsData == 6 || nPhysicsData == 0)// 可建地图块
				{
					sprite = new Sprite(mapBlockSize * j, mapBlockSize * i,
							canBuildTowerRectTextureRegion, engine
									.getVertexBufferObjectManager());
					buildableMapBlockList.add(sprite);
					attachChild(sprite);
				}
			}
		}
		amToWeak = new AlphaModifier(0.7f, 0.6f, 0.2f,
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {

					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						// Each modifier, when it finishes, resets and registers the other one on
						// the first sprite, so the pulse runs until the sprites are removed.
						amToStrong.reset();
						buildableMapBlockList.get(0).registerEntityModifier(
								amToStrong);
					}

					@Override
					public void onManagedUpdate(
							IModifier<IEntity> pModifier, IEntity pItem) {
						// Copies the animated alpha of the first sprite to every overlay.
						for (int i = 0; i < buildableMapBlockList.size(); i++) {
							buildableMapBlockList.get(i).setAlpha(pItem.getAlpha());
						}
					}
				});
		amToWeak.setAutoUnregisterWhenFinished(true);

		amToStrong = new AlphaModifier(0.7f, 0.2f, 0.6f,
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {

					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						amToWeak.reset();
						buildableMapBlockList.get(0).registerEntityModifier(
								amToWeak);

					}

					@Override
					public void onManagedUpdate(
							IModifier<IEntity> pModifier, IEntity pItem) {
						for (int i = 0; i < buildableMapBlockList.size(); i++) {
							buildableMapBlockList.get(i).setAlpha(pItem.getAlpha());
						}
					}
				});
		amToStrong.setAutoUnregisterWhenFinished(true);
		// With no buildable block in view, no pulse is started.
		if (buildableMapBlockList != null
				&& buildableMapBlockList.size() != 0)
			buildableMapBlockList.get(0).registerEntityModifier(amToStrong);

	}

	@Override
	public boolean onSceneTouchEvent(final Scene pScene,
			final TouchEvent pSceneTouchEvent) {

		// During teaching, touches are refused except in the build steps 18 to 20.
		if ((TeachModeMgr.instance().isInTeachMode() || TeachModeMgr
				.instance().canTriggerOneTime())
				&& !(TeachModeMgr.instance().getCurrentTeachType() == 18
						|| TeachModeMgr.instance().getCurrentTeachType() == 19 || TeachModeMgr
						.instance().getCurrentTeachType() == 20))
			return false;

		// An open speaker dialog consumes the touch.
		if (JunHunPeopleDialogMgr.instance().onTouchedIfDialogShowing(
				pSceneTouchEvent))
			return true;
		float SMALL_MAP_WIDTH = mapWidth * SMALL_MAP_SCALE;
		float SMALL_MAP_HEIGHT = mapHeight * SMALL_MAP_SCALE;

		int nPhysicsData;

		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
			isSamePointerID = true;

			touchPosX = pSceneTouchEvent.getX();
			touchPosY = pSceneTouchEvent.getY();

			// Converts the touch to screen space by subtracting the camera's minimum corner.
			float localX = touchPosX - camera.getXMin();
			float localY = touchPosY - camera.getYMin();

			// 按下位置在小地图区域内
			if (localX > camera.getWidth() - attrBoardTextureRegion.getWidth()
					+ 14
					&& localX < camera.getWidth()
							- attrBoardTextureRegion.getWidth() + 14
							+ SMALL_MAP_WIDTH && localY > 57
					&& localY < 57 + SMALL_MAP_HEIGHT && !isBuyTowerViewShowing) {
				// The mini map starts 14 pixels after the panel's left edge and 57 pixels from the
				// top; a press there moves the camera unless the build panel is open.
				touchState = 2;
				onSmallMapTouch(pSceneTouchEvent, SMALL_MAP_WIDTH,
						SMALL_MAP_HEIGHT);

			}
		} else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_MOVE) {
			float currentX = pSceneTouchEvent.getX();
			float currentY = pSceneTouchEvent.getY();
			float moveX = currentX - touchPosX;
			float moveY = currentY - touchPosY;
			// A move counts as a drag after 10 pixels on either axis, or at once when already
			// dragging or on the mini map.
			if (Math.abs(moveX) > 10 || Math.abs(moveY) > 10
					|| touchState != 0) {

				// A mini map drag keeps moving the camera; when it stops applying, the drag falls
				// back to rest.
				if (touchState == 2) {
					if (onSmallMapTouch(pSceneTouchEvent, SMALL_MAP_WIDTH,
							SMALL_MAP_HEIGHT))
						return true;
					else
						touchState = 0;
					return true;
				}
				// 如果正在显示需要触摸才能出现的点，则与点没关系时要隐藏

				hideBuildableMapBlock();
				// Dragging the map hides overlays and closes the build panel and cursor.
				touchState = 1;

				closeBuyTowerView();
				removeCursor(pScene);

				m_nMapPosX += moveX;
				m_nMapPosY += moveY;

				if (m_nMapPosX > 0.0f) {
					m_nMapPosX = 0.0f;
				}

				if (m_nMapPosY > 0.0f) {
					m_nMapPosY = 0.0f;
				}
				// Lowest scroll offset, rounded to whole blocks. For example (1200 + 180 - 800) =
				// 580, and -580 / 60 truncates to -9, giving -540.
				float MIN_X = (int) -(mapWidth + attrSectionWidth - camera
						.getWidth())
						/ mapBlockSize * mapBlockSize;
				float MIN_Y = (int) -(mapHeight - camera.getHeight())
						/ mapBlockSize * mapBlockSize;

				if (m_nMapPosX < MIN_X) {
					m_nMapPosX = MIN_X;
				}

				if (m_nMapPosY < MIN_Y) {
					m_nMapPosY = MIN_Y;
				}

				// The camera centre moves opposite to the finger; the result bits decide which
				// axis gets a new touch origin.
				int ret = camera.setCenter(camera.getCenterX() - moveX, camera
						.getCenterY()
						- moveY, camera.getWidth(), camera.getHeight());

				if ((ret & 1) == 1) {
					touchPosX = pSceneTouchEvent.getX();
				}
				if ((ret & 2) == 2) {
					touchPosY = pSceneTouchEvent.getY();
				}

			}

		} else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
			// A release while the build panel is open only closes it.
			if (isBuyTowerViewShowing) {
				closeBuyTowerView();
				removeCursor(pScene);
				isSamePointerID = false;
				return true;
			}
			if (touchState == 2) {
				touchState = 0;
			}
			// The scroll offset snaps toward zero to whole blocks; for example -130 becomes -120.
			m_nMapPosX = ((int) m_nMapPosX) / mapBlockSize * mapBlockSize;
			m_nMapPosY = ((int) m_nMapPosY) / mapBlockSize * mapBlockSize;

			float currentX = pSceneTouchEvent.getX();
			float currentY = pSceneTouchEvent.getY();

			// Releases over the side panel return false so the HUD handles them.
			if (currentX > camera.getXMax() - attrSectionWidth) {

				touchState = 0;
				isSamePointerID = false;
				return false;
			}
			float moveX = currentX - touchPosX;
			float moveY = currentY - touchPosY;

			// A release within 10 pixels of the press, with no drag, counts as a tap on a map
			// block.
			if (Math.abs(moveX) <= 10 && Math.abs(moveY) <= 10 && touchState == 0) {
				int colIndex = getColIndex(currentX);
				int rowIndex = getRowIndex(currentY);

				if (isBuyTowerViewShowing) {
					closeBuyTowerView();
					removeCursor(pScene);
				} else if (isTowerOperationViewShowing) {
					closeTowerOperationView(pScene, tempTower);
				} else {

					// During teaching, only the expected block is accepted.
					if(!checkTeachModeOperationValid(rowIndex, colIndex))
					{
						return true;
					}

					nPhysicsData = m_abMapObj[mapWidthBlocks
							* rowIndex + colIndex] & 0xFF;
					// Any block other than 0 or 6 shows the refusal icon and sound.
					if (nPhysicsData != 6 && nPhysicsData != 0) {
						touchState = 0;
						showCannotTouchError(touchPosX, touchPosY);

						SoundPlayingMgr.instance().playSound(
								"sound_ui_tower_build_forbidden.mp3");
						return true;
					}

					// 则查看此位置是否已建塔，如果已建塔，则出现攻防数值
					// 如果未建塔，出现建塔面板
					if (mapBlockOccupied[rowIndex][colIndex]) {
						// An occupied block whose tower is missing or still building ignores the
						// tap.
						if (towerArray[rowIndex][colIndex] == null
								|| !towerArray[rowIndex][colIndex].canFire) {
							isSamePointerID = false;
							return true;
						}

						// During teaching steps 18 to 20, button type 0 is used; otherwise 2.
						if (TeachModeMgr.instance().getCurrentTeachType() >= 18
								&& TeachModeMgr.instance()
										.getCurrentTeachType() <= 20)
							openTowerOperationView(this,
									towerArray[rowIndex][colIndex], 0);
						else
							openTowerOperationView(this,
									towerArray[rowIndex][colIndex], 2);

						towerArray[rowIndex][colIndex]
								.showAttackRadius(this);
						tempTower = towerArray[rowIndex][colIndex];
					} else{
						// Empty blocks open the build panel only after the first wave has started.
						if(!isFirstWaveAppear)
						{
							isSamePointerID = false;
							return true;
						}
						addCursor(pScene, colIndex, rowIndex);

						openBuyTowerView(pScene);
					}
				}

			}

			// Every release path that reaches here ends the gesture.
			touchState = 0;
			isSamePointerID = false;
		}
		return true;
	}

	/**
	 * Outside teaching every block is allowed. In teaching, taps are refused while a step is shown
	 * and for any type other than 18 to 20. A wrong block replays the current step if it is not
	 * done yet.
	 */
	private boolean checkTeachModeOperationValid(int rowIndex, int colIndex) {
		if (TeachModeMgr.instance().isInTeachMode()) {
			
			if (TeachModeMgr.instance().isShowing()) {
				return false;
			}
			if (TeachModeMgr.instance().getCurrentTeachType() == 18) {

				// Types 18 and 19 expect row 3, column 6; type 20 expects row 3, column 4.
				if (rowIndex != 3 || colIndex != 6) {
					if (!TeachModeMgr.instance().isPointFunctionDone(18)) {
						TeachModeMgr.instance().resetPoint(18);
						checkTeachMode();
					}
					return false;
				}
			} else if (TeachModeMgr.instance().getCurrentTeachType() == 19) {
				if (rowIndex != 3 || colIndex != 6) {
					if (!TeachModeMgr.instance().isPointFunctionDone(19)) {
						TeachModeMgr.instance().resetPoint(19);
						checkTeachMode();
					}
					return false;
				}
			} else if (TeachModeMgr.instance().getCurrentTeachType() == 20) {
				if (rowIndex != 3 || colIndex != 4) {
					if (!TeachModeMgr.instance().isPointFunctionDone(20)) {
						TeachModeMgr.instance().resetPoint(20);
						checkTeachMode();
					}
					return false;
				}
			} else {

				return false;
			}
		}
		return true;
	}

	/**
	 * Moves the camera to the mini map spot under the finger, for press and move only; any other
	 * action returns false.
	 */
	private boolean onSmallMapTouch(TouchEvent pSceneTouchEvent,
			float SMALL_MAP_WIDTH, float SMALL_MAP_HEIGHT) {
		if (TeachModeMgr.instance().isInTeachMode()
				|| TeachModeMgr.instance().canTriggerOneTime())
			return false;
		int actionType = pSceneTouchEvent.getAction();
		float localX = pSceneTouchEvent.getX() - camera.getXMin();
		float localY = pSceneTouchEvent.getY() - camera.getYMin();

		if (actionType == TouchEvent.ACTION_DOWN
				|| actionType == TouchEvent.ACTION_MOVE) {
			// The touch position becomes a fraction across the mini map; for example 90 pixels
			// into a 180-pixel map is 0.5, which centres the camera at mapWidth / 2.
			float percentHorizontal = (localX
					- (camera.getWidth()
							- attrBoardTextureRegion.getWidth() + 14)) / SMALL_MAP_WIDTH;
			float percentVertical = (localY - 57) / SMALL_MAP_HEIGHT;
			camera.setCenter(mapWidth * percentHorizontal, mapHeight
					* percentVertical, camera.getWidth(), camera.getHeight());
			return true;
		}
		return false;

	}
}
