package com.velvalia.junhun.view;

import com.velvalia.animationdecoder.version2.AnimationDecoder;
import com.velvalia.animationdecoder.version2.ClipSprite;
import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.main.UMengData;
import com.velvalia.junhun.model.IConst;
import com.velvalia.junhun.model.SoldierType;
import com.velvalia.junhun.model.SoundPlayingMgr;
import com.velvalia.junhun.model.Tower;
import com.velvalia.junhun.model.TowerType;
import com.velvalia.junhun.model.Troop;
import com.velvalia.junhun.tool.GameMenuSwitcher;
import com.velvalia.junhun.tool.JunHunPeopleDialogMgr;
import com.velvalia.junhun.tool.MissionMgr;
import com.velvalia.junhun.tool.SuperWeaponMgr;
import com.umeng.analytics.game.UMGameAgent;
import java.util.List;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.entity.text.Text;
import org.andengine.extension.tmx.TMXLayer;
import org.andengine.extension.tmx.TMXTileSet;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Scene for one game stage. onDestroy releases its maps, sprites, menus, fonts and atlases and
 * resets its state.
 */
public class GameScene extends MyScene implements IConst, IOnSceneTouchListener {

	// ===========================================================
	// Fields
	// ===========================================================
	private static Text resourceNum;
	/**
	 * Static texture regions are shared across GameScene instances; onDestroy sets them to null.
	 */
	public static TextureRegion[][] planesShadowTextureRegions;
	public static TextureRegion missileTextureRegion, missileFishTextureRegion, grenadeTextureRegion;
	public static TextureRegion towerLevelOneIconTextureRegion, towerLevelTwoIconTextureRegion, towerLevelThreeIconTextureRegion, towerLevelFourIconTextureRegion;
	public static TextureRegion towerLevelFiveIconTextureRegion;
	
	private BuildableBitmapTextureAtlas mapBaseTextureAtlas, dialogTextureAtlas;
	private BuildableBitmapTextureAtlas shadowTextureAtlas, soldierTextureAtlas;
	private BuildableBitmapTextureAtlas otherTextureAtlas;
	
	private TMXTiledMap mTMXTiledMap;
	private TMXTiledMap smallMap;
	private ClipSprite gameCompleteAniamtion;

    private TextureRegion hpLightTextureRegion;
    private Sprite hpLightSprite;
	private Rectangle fullScreenCover;
	private TextureRegion canBuildTowerRectTextureRegion, cannotBuildTowerRectTextureRegion;
	
	private TiledTextureRegion personheadTiledTextureRegions[];
	
	//升级、变卖塔
	private Sprite attrBoard;
	private TextureRegion attrBoardTextureRegion;
	
	private Tower currentChosenTower;
	
	public boolean isGamePaused;
	
	private boolean isBuyTowerViewShowing;
	
	private boolean isTowerOperationViewShowing;
	
	public boolean isMenuShowing;
	
	/**
	 * Sprites that show the resource count; disposed and set to null in onDestroy.
	 */
	private List<Sprite> resourcesNumberSprites;//显示资源数(主要是钱)
	
	//Game Menu Area------------------------------------------------------------------------
	private GameMenuAtlas gameMenuBoard;
	public GameMenuMissionBrief gameMenuMissionBrief;
	public GameMenuWeaponIntro gameMenuWeaponIntro;
	private GameMenuMusicSetting gameMenuMusicSetting;
	public GameMenuWeaponPurchase gameMenuWeaponPurchase;
	
	private Text baseHPNum;

	/* 塔防和地面部队的类型列表 */
	public SoldierType[] m_aSoldierType;
	private TowerType[] m_aTowerType;

	/* 部队的类型列表 */
	private Troop[] m_aTroop;

	/*地面上的塔防*/
	private Tower[] m_aAvailableLandTower;
	/**
	 * Number of land towers available; reset to 0 in onDestroy.
	 */
	private int availableLandTowerCount;
	/*水面上的塔防*/
	private Tower[] m_aAvailableOceanTower;
	/**
	 * Number of ocean towers available; reset to 0 in onDestroy.
	 */
	private int availableOceanTowerCount;

	private TextureRegion [] resourcesNumberTextureRegions;
	private TextureRegion decreaseHpSymbolTextureRegion;
	private TextureRegion [] decreaseHpTextureRegions;
	private TextureRegion goldSymbolTextureRegion;
	private TextureRegion [] goldTextureRegions;

	private Font mFont;
	private Font hpFont;
	private Font enemyWaveIndexFont;
	private Text enemyWaveIndexText;
	
	private TextureRegion dialogBoardTextureRegion;

	private List<Sprite> entranceList;
	
	private TiledTextureRegion factoryIconTextureRegion;
	
	private Rectangle buyTowerBackgroundRect;
	private Sprite hpSprite;
	/** GameScene->hpSprite Texture
	 *  */
	private TextureRegion hpTextureRegion;
	
	private Sprite displayIcon;
	private TextureRegion tacticBurningPressTextureRegion, tacticBombPressTextureRegion, tacticSnipePressTextureRegion, tacticLightPressTextureRegion, tacticWavePressTextureRegion;
	private TextureRegion tacticBurningTextureRegion, tacticBombTextureRegion, tacticSnipeTextureRegion, tacticLightTextureRegion, tacticWaveTextureRegion;
	public TacticChildScene tacticChildScene;
	
	/** 血条管理 Begin */
	private SpriteBatch hpSpriteBatch;
	
	private TextureRegion healingCircleTextureRegion;

	private TextureRegion buildingBgTextureRegion;

	private TextureRegion buildingRectTextureRegion;
	
	private BuildingTowerSideBoard buildingTowerSideBoard;
	
	private ButtonSprite buttonAddMoney;
	private TextureRegion buttonAddMoneyTextureRegion;
	private TextureRegion buttonAddMoneyPressTextureRegion;
	
	private TiledTextureRegion hospitalIconTextureRegion;
	
	//敌人通行点
	private TiledTextureRegion entryAndExitArrow;
    private GameOverScene gameOverScene;
	private TextureRegion menuVirtualButtonTextureRegion;
	
	private TiledTextureRegion cannotTouchAnimationTiledTextureRegion;
	private AnimatedSprite cannotTouchAnimation;
	
	private Text hpText;
	
	//小地图窗口
	private Sprite smallMapWindow;
	
	//等级图标
	private TextureRegion rankTextureRegion;
	
	//战术
	private ButtonSprite[] tacticButtonsHaveButtonSprites;
	
	//血包
	private Sprite bloodAdd;
	private TextureRegion bloodAddTextureRegion;

	/** 雷达 */
	private Rectangle telescopeBackground;
	private TextureRegion telescopeMixCurrentTextureRegion;
	
	private TiledTextureRegion cursorImg;

	/**
	 * Tears down the scene: stops music and updates, reports the stage, queues clearing of
	 * handlers, child scene and touch areas, then frees maps, entities, menus, atlases and fonts.
	 * Null checks make most steps no-ops when that part was never created.
	 */
	@Override
	public void onDestroy() throws Exception {
		// Music is paused and scene updates stopped before anything is released, so no update runs
		// against objects being torn down.
		SoundPlayingMgr.instance().pauseMusics();
		setIgnoreUpdate(true);
		{
			// Every destroy reports the stage as failed, keyed by stage name plus difficulty
			// suffix; both arrays are indexed directly, so the current stage and difficulty must
			// be within their bounds.
			UMGameAgent.failLevel(UMengData.STAGE_NAME[AppContext.m_nCurrStage] + UMengData.STAGE_DIFF[MissionMgr.instance().getDifficaulty()]);
		}
		JunHunPeopleDialogMgr.instance().onDestroy();
		GameMenuSwitcher.instance().onDestroy();
		SuperWeaponMgr.instance().onDestroy();
		
		// Queued on the engine's update thread, so it runs later and not before the rest of this
		// method continues.
		engine.runOnUpdateThread(new Runnable() {
			public void run() {
				clearUpdateHandlers();
				clearChildScene();
				clearTouchAreas();
			}
		});

		// The index i runs over the main map's layers but is also used on smallMap, so smallMap
		// must have at least as many layers as mTMXTiledMap or get(i) throws.
		for (int i = 0; i < mTMXTiledMap.getTMXLayers().size(); i++) {
			TMXLayer tmxLayer = (TMXLayer) mTMXTiledMap.getTMXLayers().get(i);
			tmxLayer.dispose();
			
			tmxLayer = (TMXLayer) smallMap.getTMXLayers().get(i);
			tmxLayer.dispose();
		}
		// Tile sets are unloaded per map, with separate loops, because the two maps may hold
		// different tile set counts.
		for (int i = 0; i < mTMXTiledMap.getTMXTileSets().size(); i++) {
			((TMXTileSet) mTMXTiledMap.getTMXTileSets().get(i)).getTexture().unload();
		}
		for (int i = 0; i < smallMap.getTMXTileSets().size(); i++) {
			((TMXTileSet) smallMap.getTMXTileSets().get(i)).getTexture().unload();
		}
		// The maps are dropped only after their layers are disposed and every tile set texture is
		// unloaded.
		mTMXTiledMap = null;
		smallMap = null;
		// Blocks the calling thread for 300 ms after the update-thread task was queued; the
		// teardown below runs only after this pause. An interrupt is only logged and teardown
		// carries on.
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Released from the update thread, then the reference is dropped.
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
			// Each entity is disposed first, then detached from its parent.
			fullScreenCover.detachSelf();
			fullScreenCover = null;
		}
		// Each element must be non-null; only the array itself is checked.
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
		

		// Removes the HUD and recenters the camera on its own half size; for an 800x480 camera the
		// center becomes (400, 240).
		camera.setHUD(null);
		camera.setCenterDirect(camera.getWidth() / 2f, camera.getHeight() / 2f);
		
		uninitialize();
		
		// gameCompleteAniamtion was already released earlier in this method, before this shared
		// decoder is released.
		AnimationDecoder.instance().release();
		
		resourcesNumberTextureRegions = null;
		
		// Every sprite is disposed before the list is cleared and set to null.
		if (resourcesNumberSprites != null) {
			for (int i = 0; i < resourcesNumberSprites.size(); i++) {
				resourcesNumberSprites.get(i).dispose();
			}
			resourcesNumberSprites.clear();
			resourcesNumberSprites = null;
		}
		

		
		// These icon regions are static, so clearing them affects every GameScene that reads them.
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
		
		// Running modifiers are cleared before the sprite is disposed.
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
		
		// View flags go back to false, so a reused instance starts with no board, menu or pause
		// showing.
		isBuyTowerViewShowing = false;
		isGamePaused = false;
		isMenuShowing = false;
		isTowerOperationViewShowing = false;
		
		// Atlases are unloaded only after the sprites and regions drawn from them above have been
		// disposed or cleared.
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
		
		// Both the texture reference and the slot are cleared, and null slots are skipped.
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
			
		// Unlike the type arrays, elements are not null-checked, so every slot must hold a tower
		// here; release() is called before dispose().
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

		// Called only after every land and ocean tower has been released above.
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

		// Each soldier is detached, released from the update thread, then disposed, before the
		// list is cleared.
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
		// resourceNum is static; it is disposed and cleared here for all instances.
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
		

		// The counts go back to 0 to match the tower arrays, which are now null.
		availableLandTowerCount = 0; 
		availableOceanTowerCount = 0;
	}
	
}
