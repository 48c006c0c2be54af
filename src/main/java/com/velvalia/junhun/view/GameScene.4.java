package com.velvalia.junhun.view;

import android.graphics.Typeface;
import com.velvalia.animationdecoder.version2.AnimationDecoder;
import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.main.GameActivity;
import com.velvalia.junhun.main.UMengData;
import com.velvalia.junhun.model.IConst;
import com.velvalia.junhun.model.NeutralBuilding;
import com.velvalia.junhun.model.Soldier;
import com.velvalia.junhun.model.SoundPlayingMgr;
import com.velvalia.junhun.model.Tower;
import com.velvalia.junhun.tool.GameMenuSwitcher;
import com.velvalia.junhun.tool.GameSpeedMgr;
import com.velvalia.junhun.tool.HonorMgr;
import com.velvalia.junhun.tool.JunHunPeopleDialogMgr;
import com.velvalia.junhun.tool.MissionMgr;
import com.velvalia.junhun.tool.TeachModeMgr;
import com.velvalia.util.debug.JTLog;
import com.umeng.analytics.game.UMGameAgent;
import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.color.Color;
import org.andengine.util.debug.Debug;

/**
 * Battle scene: loads fonts, texture atlases and decoded animations for the current stage, builds
 * the HUD menus, and handles touches on the map.
 */
public class GameScene extends MyScene implements IConst, IOnSceneTouchListener
{
	private float flashingTime;
	
	public static int preRank;
	public static TextureRegion towerLevelOneIconTextureRegion;	
	public static TextureRegion towerLevelTwoIconTextureRegion;
	public static TextureRegion towerLevelThreeIconTextureRegion;
	public static TextureRegion towerLevelFourIconTextureRegion;
	public static TextureRegion towerLevelFiveIconTextureRegion;

	public static TextureRegion missileTextureRegion;
	public static TextureRegion missileFishTextureRegion;
	public static TextureRegion grenadeTextureRegion;
	public static TextureRegion[][] planesShadowTextureRegions;
	
	private MyHUD hud;
	private boolean isSamePointerID;
	private GameOverScene gameOverScene;
	private int hpFlashingCounter;
	private boolean isPlayedOh;
	private float waittingTime;
	private boolean isFirstWaveAppear;
	private GameActivity activity;
	private Rectangle fullScreenCover;

	private TextureRegion attrBoardTextureRegion;
	private TextureRegion bloodAddTextureRegion;
	private TextureRegion bloodBgImg;
	private TiledTextureRegion bloodImg;
	private TextureRegion buildingBgTextureRegion;
	private TextureRegion buildingRectTextureRegion;
	private BuildingTowerSideBoard buildingTowerSideBoard;
	private TextureRegion buttonAddMoneyPressTextureRegion;
	private TextureRegion buttonAddMoneyTextureRegion;
	private TextureRegion canBuildTowerRectTextureRegion;
	private TextureRegion cannotBuildTowerRectTextureRegion;
	private TiledTextureRegion cannotTouchAnimationTiledTextureRegion;
	private TiledTextureRegion cursorImg;
	private TextureRegion decreaseHpSymbolTextureRegion;
	private TextureRegion[] decreaseHpTextureRegions;
	private TextureRegion dialogBoardTextureRegion;
	private BuildableBitmapTextureAtlas dialogTextureAtlas;
	private Font enemyWaveIndexFont;
	private List<Sprite> entranceList;
	private TiledTextureRegion entryAndExitArrow;
	private TiledTextureRegion factoryIconTextureRegion;
	private GameMenuAtlas gameMenuBoard;
	public GameMenuMissionBrief gameMenuMissionBrief;
	private GameMenuMusicSetting gameMenuMusicSetting;
	public GameMenuWeaponIntro gameMenuWeaponIntro;
	public GameMenuWeaponPurchase gameMenuWeaponPurchase;
	private TextureRegion goldSymbolTextureRegion;
	private TextureRegion[] goldTextureRegions;
	private TextureRegion healingCircleTextureRegion;
	private TiledTextureRegion hospitalIconTextureRegion;
	private Font hpFont;
	private TextureRegion hpLightTextureRegion;
	private TextureRegion hpTextureRegion;
	private Font mFont;
	private TextureRegion menuVirtualButtonTextureRegion;
	private BuildableBitmapTextureAtlas otherTextureAtlas;
	private TiledTextureRegion[] personheadTiledTextureRegions;
	private TextureRegion rankTextureRegion;
	private List<Sprite> resourcesNumberSprites;
	private TextureRegion[] resourcesNumberTextureRegions;
	private BuildableBitmapTextureAtlas shadowTextureAtlas;
	private TextureRegion smallMapWindowTextureRegion;
	private TextureRegion smallOhTextureRegion;
	private TiledTextureRegion speedButtonTextureRegion;
	private TextureRegion tacticBombPressTextureRegion;
	private TextureRegion tacticBombTextureRegion;
	private TextureRegion tacticBurningPressTextureRegion;
	private TextureRegion tacticBurningTextureRegion;
	public TacticChildScene tacticChildScene;
	private TextureRegion[] tacticCoverTextureRegions;
	private TextureRegion tacticLightPressTextureRegion;
	private TextureRegion tacticLightTextureRegion;
	private TextureRegion tacticSnipePressTextureRegion;
	private TextureRegion tacticSnipeTextureRegion;
	private TextureRegion tacticWavePressTextureRegion;
	private TextureRegion tacticWaveTextureRegion;
	private TextureRegion telescopeMixCurrentTextureRegion;
	private TextureRegion telescopeMixTextureRegion;
	private TextureRegion telescopePlaneCurrentTextureRegion;
	private TextureRegion telescopePlaneTextureRegion;
	private TextureRegion telescopeShipCurrentTextureRegion;
	private TextureRegion telescopeShipTextureRegion;
	private TextureRegion telescopeSoldierCurrentTextureRegion;
	private TextureRegion telescopeSoldierTextureRegion;
	private TextureRegion telescopeTankCurrentTextureRegion;
	private TextureRegion telescopeTankTextureRegion;
	private TowerUpgradeAndSellModel towerUpgradeAndSellModel;
	public boolean isNeedOpenMissionBrifBoard;
	private List<Integer> currentSoldierResList;
	private List<NeutralBuilding> healingBuildingList;
	private boolean isGameOver;
	private boolean isGameOvering;
	
	/**
	 * Loads everything one battle needs and reports progress from 0.05 up to 1. The order matters:
	 * atlases are built only after all their regions are added, the HUD stays frozen until every
	 * child is attached, and its children are sorted last.
	 */
	@Override
	public void onLoadResource(Engine engine)
	{
        // Static, so it holds the rank as it stood when this battle started, before anything in
        // the battle can change it.
        preRank = HonorMgr.instance().getCurrentRank();
	    // Per-battle flags are reset here instead of relying on field defaults, so a second call
	    // on the same object starts clean.
	    isSamePointerID = false;
		hpFlashingCounter = 0;
		waittingTime = 0;
		flashingTime = 0;
		isFirstWaveAppear = false;
		isPlayedOh = false;
		isNeedOpenMissionBrifBoard = true;
		isGameOver = false;
		isGameOvering = false;
		
	    hud = new MyHUD();
        // The HUD is frozen while children are attached to it during loading. Updates resume only
        // at the end of this method.
        hud.setIgnoreUpdate(true);
        this.camera.setHUD(null);
		
		// Must be set before the atlases below, which read this.engine.
		this.engine = engine;
		this.entranceList = new ArrayList<Sprite>();
		
		setIgnoreUpdate(false);
		
		// Teach-mode data is loaded before the one-time trigger below and before the isInTeachMode
		// check near the end.
		TeachModeMgr.instance().loadData();
		
		healingBuildingList.clear();
		// Cleared first, so the difficulty, ranking and education flag set next are the only
		// values carried into this battle.
		missionData.clear();
		missionData.setDifficaulty(MissionMgr.instance().getDifficaulty());
		missionData.setRanking(HonorMgr.instance().getCurrentRank());
		// Only the first stage (index 0) on difficulty 0 arms the one-time tutorial and marks the
		// mission as education.
		if(AppContext.m_nCurrStage == 0 && MissionMgr.instance().getDifficaulty() == 0)
		{
	        TeachModeMgr.instance().setTeachModeTriggerOneTime();
			missionData.setEducation(true);
		}
        
        // The level name is the stage name plus a difficulty suffix. Both indexes must lie within
        // the UMengData arrays.
        UMGameAgent.startLevel(UMengData.STAGE_NAME[AppContext.m_nCurrStage] +
        		UMengData.STAGE_DIFF[MissionMgr.instance().getDifficaulty()]);

		// for test
		UMGameAgent.startLevel("test");
		
		AppContext.getGameActivityInstace().setLoadingPercent(0.05f);		
		
		JunHunPeopleDialogMgr.instance().onLoadResources(engine);
		
		MissionMgr.instance().parseMissionsFile(AppContext.getGameActivityInstace());
		
		GameSpeedMgr.instance().reset();

		// A 1024x512 glyph texture for 30 px bold text. The colour is ARGB, fully opaque.
		mFont = FontFactory.create(engine.getFontManager(),
						 engine.getTextureManager(),
						 1024,
						 512,
						 TextureOptions.BILINEAR,
						 Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 
						 30, 0xff7ba867);
		mFont.load();
		
		// Small 128x64 glyph texture for 16 px white text.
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
		
		// The asset base path is global to the factory. Every createFromAsset below reads whatever
		// path was set last, so each setAssetBasePath must stay ahead of the files from its
		// folder.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("item/");
        // One 800x1250 atlas holds every region loaded from the item, bullet, rank, tower, game,
        // tactical and effect folders up to its build call. Adding images can overflow it, and the
        // builder then fails.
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
        // The file name follows the current rank: rank 3 loads "rank_level_3.png". An asset must
        // exist for every rank value.
        this.rankTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "rank_level_"+rankNum+".png");
        
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("tower/");
        // Level icons one to five use file suffixes 0 to 4. They are static, so they are shared
        // outside this scene.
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
    	
    	// The index equals the digit: entry 7 is "res7.png". The gold and dec arrays below follow
    	// the same 0–9 rule.
    	resourcesNumberTextureRegions = new TextureRegion[10];
		for (int i = 0; i < 10; i ++)
		{
			resourcesNumberTextureRegions[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(otherTextureAtlas, AppContext.getGameActivityInstace(), "res" + i + ".png");
		}

		resourcesNumberSprites = new ArrayList<Sprite>();
		for (int i = 0; i < 10; i ++)
		{
			// Each sprite gets its own copy of the region, so changes made through one sprite
			// leave the shared digit region untouched.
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
        // Entries 0–4 are the normal covers and entries 5–9 the pressed ones for the same five
        // tactics. For example, i = 7 gives j = 2 and loads "j2_press.png".
        for (int i = 0 ; i < tacticCoverTextureRegions.length; i++)
        {
        	int j = i % 5;
        	if(i <= 4)
        		tacticCoverTextureRegions[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(otherTextureAtlas, activity, "j" + j + ".png");
        	else
        		tacticCoverTextureRegions[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(otherTextureAtlas, activity, "j" + j + "_press.png");
        }
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("effect/");
		// The static range images are shared by every Tower. They are added to otherTextureAtlas,
		// so they must come before its build call.
		Tower.radiusImg = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "radius_circle.png");
		Tower.radiusSquadImg = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.otherTextureAtlas, this.activity, "radius_squad.png");
		
		try {
			// The three 1 px arguments space and pad each region, so neighbouring images do not
			// bleed into each other. Building must follow every createFromAsset on this atlas and
			// come before load. A build failure is only logged and loading carries on.
			this.otherTextureAtlas.build(new BlackPawnTextureAtlasBuilder<>(1, 1, 1));
			this.otherTextureAtlas.load();
		} catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			Debug.e(e);
		}
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("effect/");
		// A separate 810x400 bilinear atlas for the dialog board and the speaker heads.
		this.dialogTextureAtlas = new BuildableBitmapTextureAtlas(engine.getTextureManager(), 810, 400, TextureOptions.BILINEAR);
		this.dialogBoardTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.dialogTextureAtlas, this.activity, "dialog_board.png");

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("story/");

		// Nine head images, "0.png" to "8.png", each cut into 1 column by 3 rows.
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
		// Entry [i][j] is "plane_(i+1)_shadow_(j+1).png". For example, [0][3] loads
		// "plane_1_shadow_4.png".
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

		// Kept ahead of the soldier loop below, which reads currentSoldierResList.
		loadStageFile(AppContext.m_nCurrStage);

		AppContext.getGameActivityInstace().setLoadingPercent(0.35f);
		
		// load soldiers' animations
		AnimationDecoder.instance().init(this.activity, this.engine);

		// Soldier ids run from 0 to 24. Only ids listed in currentSoldierResList are decoded, and
		// a duplicate id is decoded only once because of the break. SOLDIER_ANIMATION_WIDTH and
		// SOLDIER_ANIMATION_HEIGHT need at least 25 entries.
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
				// Covers 0.35 to 0.55 by soldier id. For example, id 10 gives 0.35 + 0.2 * 10 / 25
				// = 0.43. The bar moves only when a soldier is actually decoded.
				AppContext.getGameActivityInstace().setLoadingPercent(0.35f + 0.2f * i/soldierNum);
			}
		}
		
		AppContext.getGameActivityInstace().setLoadingPercent(0.55f);
		
		// load entities' animations
		AnimationDecoder.instance().decodeFromAssets("tower/tower_sea_base", 256, 128);
		
		// Tower types run from 0 to 12. TOWER_ANIMATION_WIDTH and TOWER_ANIMATION_HEIGHT need at
		// least 13 entries.
		int towerTypeNum = 13;
		for(int i = 0; i < towerTypeNum; i++)
		{
			AnimationDecoder.instance().decodeFromAssets("tower/tower" + i, 
					Tower.TOWER_ANIMATION_WIDTH[i], 
					Tower.TOWER_ANIMATION_HEIGHT[i]);
			
			// Covers 0.55 to about 0.73; the last type gives 0.55 + 0.2 * 12 / 13 ≈ 0.735. The
			// cast keeps the division in floating point.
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
		
		// Runs only after every animation above has been decoded.
		initialize();

		tacticChildScene = new TacticChildScene(engine, this, camera, hud);
		tacticChildScene.onLoadResources();

		AppContext.getGameActivityInstace().setLoadingPercent(1);

		gameMenuBoard = new GameMenuAtlas(engine, camera, hud);
		gameMenuBoard.onLoadResources();
		// Each menu's touch area is registered on the HUD, not on the scene.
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
		
		// All five menus must exist before they are handed to the switcher. Clearing it afterwards
		// drops any state left from an earlier battle.
		GameMenuSwitcher.instance().setNecessaryVaribles(hud, gameMenuBoard, gameMenuMissionBrief, gameMenuMusicSetting, 
				gameMenuWeaponPurchase, gameMenuWeaponIntro);
		
		GameMenuSwitcher.instance().clear();

		towerUpgradeAndSellModel = new TowerUpgradeAndSellModel(engine, this);
		towerUpgradeAndSellModel.onLoadResources();
		
		
		// The buildable map blocks are shown only when no tutorial is running or pending.
		if (!TeachModeMgr.instance().isInTeachMode() &&
				!TeachModeMgr.instance().canTriggerOneTime())
		{
			showBuildableMapBlock();
		}
	

		
		// A hidden black overlay at 30% alpha that covers the whole camera, with z-index 5 on the
		// HUD.
		this.fullScreenCover = new Rectangle(0, 0, this.camera.getWidth(), this.camera.getHeight(), engine.getVertexBufferObjectManager());
		this.fullScreenCover.setColor(Color.BLACK);
		this.fullScreenCover.setAlpha(0.3f);
		this.fullScreenCover.setVisible(false);
		this.fullScreenCover.setZIndex(5);
		this.hud.attachChild(this.fullScreenCover);
		
		// Handlers are registered before the HUD is unfrozen, so the first HUD update already has
		// them in place.
		registerUpdateHandlers();
		
		hud.setIgnoreUpdate(false);
		// The z-indexes set above take effect only after this sort, which is why it comes after
		// every HUD child is attached.
		hud.sortChildren();
		// Battle music starts looping only once loading is complete.
		SoundPlayingMgr.instance().playMusic(SoundPlayingMgr.MUSIC_BATTLE_FIELD_DEFAULT, true);
	}
	
}
