package com.velvalia.junhun.view;

import android.util.Log;
import com.velvalia.animationdecoder.version2.ClipSprite;
import com.velvalia.junhun.main.GameActivity;
import com.velvalia.junhun.model.Bullet;
import com.velvalia.junhun.model.IConst;
import com.velvalia.junhun.model.MissionData;
import com.velvalia.junhun.model.NeutralBuilding;
import com.velvalia.junhun.model.Soldier;
import com.velvalia.junhun.model.SoldierType;
import com.velvalia.junhun.model.Tower;
import com.velvalia.junhun.model.TowerType;
import com.velvalia.junhun.model.Troop;
import com.velvalia.junhun.tool.ChangableButtonSprite;
import com.velvalia.junhun.tool.MySmoothCamera;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.andengine.engine.Engine;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.primitive.Line;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.entity.text.Text;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * The scene listens to its own touches; the constructor registers it, so no other listener needs
 * to be attached.
 */
public class GameScene extends MyScene implements IConst, IOnSceneTouchListener
{
	/**
	 * Static, so one balance is shared by every GameScene instance and keeps its value when a new
	 * scene is built, unless something resets it.
	 */
	public static int m_nMyMoney;

	/**
	 * Static like the money field: every instance shares these map values, so loading another map
	 * replaces them for all readers.
	 */
	public static int mapWidth;
	public static int mapHeight;
	public static int mapWidthBlocks;
	public static int mapHeightBlocks;
	public static float m_nMapPosX;
	public static float m_nMapPosY;
	/**
	 * Example: a block of mapBlockSize 60 pixels becomes 60 × 0.16 = 9.6 pixels at this scale.
	 */
	public static float SMALL_MAP_SCALE = 0.16f;

	public static int preRank;

	public int m_nMyHP;
	public int m_nMyInitMoney;
	public int m_nTotalHP;

	public static boolean hasWholes;

	private final String TAG = "GameScene";

	/**
	 * The foreground layer is stored as shorts, and a short holding 0xffff is -1 once widened to
	 * int. Compare an element against this value as (element & 0xffff), or the comparison never
	 * matches.
	 */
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

	/**
	 * The layers are laid out one entry per map block, so each array needs mapWidthBlocks ×
	 * mapHeightBlocks entries.
	 */
	private short[] m_abMapBg;
	private short m_abMapFg[];
	private byte[] m_abMapTrasBg;
	private byte[] m_abMapTrasFg;
	public static byte[] m_abMapObj;

	private boolean[][] mapBlockOccupied;

	/**
	 * Map coordinates and block indices convert through this size. Changing it also changes the
	 * small map scale example above.
	 */
	public static int mapBlockSize = 60;
	/**
	 * Fixed at five slots each, so a map can define at most five entries and five exits. These
	 * arrays are static and shared between instances.
	 */
	public static int[] m_aiMapEntryRow = new int[5];
	public static int[] m_aiMapEntryCol = new int[5];
	public static int[] m_aiMapExitRow = new int[5];
	public static int[] m_aiMapExitCol = new int[5];

	private Line[] cameraBoundaryInSmallMap = null;

	private TMXTiledMap mTMXTiledMap;
	private TMXTiledMap smallMap;

	private Rectangle smallFgMap;
	private SpriteBatch bigBaseMap;
	private SpriteBatch smallBaseMap;
	private Sprite smallMapWindow;
	private TextureRegion smallMapWindowTextureRegion;
	private TextureRegion m_imgMapBGBase;

	private Sprite displayIcon;

	private final int TOUCH_STATE_REST = 0;
	private final int TOUCH_STATE_MOVE = 1;
	private final int TOUCH_STATE_SMALL_MAP = 2;

	private int touchState = TOUCH_STATE_REST;// 定义三种手指点触碰屏幕的状态，---“睡眠”状态----“滑动地图”状态------“小地图”状态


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

	private float attrSectionWidth;

	private MyHUD hud;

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

	private List<Sprite> buildableMapBlockList = new ArrayList<Sprite>();
	private List<Sprite> unbuildableMapBlockList = new ArrayList<Sprite>();

	private List<Sprite> entranceList;
	private TiledTextureRegion entryAndExitArrow;

	private Tower currentChosenTower;

	private List<Soldier> soldierList = new ArrayList<Soldier>();
	private Vector<Soldier> soldierVector;
	private int[] soldierUnitRaceArray;

	private float touchPosX;
	private float touchPosY;

	private Tower[][] towerArray;

	public SoldierType[] m_aSoldierType;
	private Troop[] m_aTroop;

	private int m_nSoldierIndex;
	private int m_nWaveIndex;

	private TiledTextureRegion speedButtonTextureRegion;
	private ChangableButtonSprite speedChangeButton;
	
	private int nTroopCnt;

	private Tower[] m_aAvailableOceanTower;
	private Tower[] m_aAvailableLandTower;
	private int availableOceanTowerCount;
	private int availableLandTowerCount;

	private TiledTextureRegion hospitalIconTextureRegion;
	private TiledTextureRegion factoryIconTextureRegion;

	private int EQUALETTE_HEIGHT = 0;
	/**
	 * With 156 as the full bar and 3-pixel pieces, a full bar is 52 pieces.
	 */
	private final int HP_PICTURE_WIDTH = 3;
	private final int HP_MAX = 156;
	/**
	 * 1 means full health. The last value is kept so a change between updates can be detected.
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
	private TiledTextureRegion personheadTiledTextureRegions[];

	private List<ClipSprite> towerBuildingAnimationSpriteList = new ArrayList<ClipSprite>();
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

	/**
	 * Values above 999 are shown capped at this limit.
	 */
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
    private float waittingTime = 0;
    private float flashingTime = 0;
    private boolean isFirstWaveAppear = false;
    public boolean isNeedOpenMissionBrifBoard = true;

	private List<Integer> currentSoldierResList = new ArrayList<Integer>();

	private List<NeutralBuilding> healingBuildingList = new ArrayList<NeutralBuilding>();

	private GameMenuAtlas gameMenuBoard;
	public GameMenuMissionBrief gameMenuMissionBrief;
	public GameMenuWeaponIntro gameMenuWeaponIntro;
	public GameMenuWeaponPurchase gameMenuWeaponPurchase;

	public boolean isMenuShowing;

	private Engine engine;

	private GameMenuMusicSetting gameMenuMusicSetting;

	private GameOverScene gameOverScene;

	public boolean isGamePaused;

	private boolean isGameOver = false;
	private boolean isGameOvering = false;

	public boolean m_bIsDistroyAll;
	public boolean m_bIsDistroyAllSeaEnemy;
	public boolean m_bIsDistroyBoss;
	public boolean m_bIsDistroyFootMan;
	public boolean m_bIsDistroyPlane;
	public boolean m_bIsDistroyTank;

	private int hpFlashingCounter = 0;
	private boolean isShowingCannotTouch = false;
	private boolean isGiveUpLastProcess = false;
	private int showCannotTouchCounter = 0;
	private boolean isPlayedOh = false;
	private int count = 0;
	private boolean isPreBuyTowerViewShowing = false;
	private boolean isSamePointerID = false;

	private ClipSprite gameCompleteAniamtion;

	private Rectangle fullScreenCover;

	/**
	 * Each menu action needs a distinct id. These seven are 0 to 6.
	 */
	private static final int MENU_RESUME = 0;
	private static final int MENU_RESTART = 1;
	private static final int MENU_QUIT = 2;
	private static final int MENU_QUIT_OK = 3;
	private static final int MENU_QUIT_BACK = 4;
	private static final int MENU_GAME_WIN = 5;
	private static final int MENU_GAME_FAIL = 6;

	/**
	 * Money is held at or below 999, the same limit as the resource display.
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

	private AlphaModifier amToWeak;
	private AlphaModifier amToStrong;

	private TextureRegion hpTextureRegion;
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
	private TextureRegion[] tacticCoverTextureRegions;
	private ButtonSprite[] tacticButtonsHaveButtonSprites;

	public TacticChildScene tacticChildScene;

	/**
	 * Only references are stored here, and a fresh MissionData is created for each scene. Textures
	 * and sprites are not built by the constructor.
	 */
	public GameScene (GameActivity act, Engine engine, MySmoothCamera camera){
		activity = act;
		this.camera = camera;
		this.setOnSceneTouchListener(this);
		missionData = new MissionData();
		this.engine = engine;
	}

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
				// Update handlers are cleared first, so nothing registered on this scene runs
				// after its children start being removed.
				clearUpdateHandlers();
				// The child scene goes before the children are detached, so no menu or tactic
				// scene stays attached to a stripped parent.
				clearChildScene();
				detachChildren();
				gameOverScene.detachChildren();
				hud.detachChildren();
				// Touch areas are cleared last. Registered areas can still point at the detached
				// entities until this runs.
				clearTouchAreas();
			}
		});
	}
}
