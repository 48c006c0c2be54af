/*
 * Models one placed defence tower: its level-based stats, its targeting, its firing and
 * projectiles, and its upgrade and sell effects, all read from the TowerType stat matrix indexed
 * by the current level. Each frame the owner checks readiness and locks targets, then calls fire
 * or putMines to queue a fire animation, and paintCartoon advances a frame counter that spawns
 * bullets at the type's fire frame. Projectiles are built into a local list and handed to
 * GameScene.addBulletToList with a list index. A set of static sprites and alpha modifiers is
 * shared by all towers, so only one attack-radius overlay shows at a time. releaseStaticRes resets
 * that shared state.
 */
package com.velvalia.junhun.model;

import com.velvalia.animationdecoder.version2.AnimationDecoder;
import com.velvalia.animationdecoder.version2.Animations;
import com.velvalia.animationdecoder.version2.ClipSprite;
import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.model.techtree.TechTree;
import com.velvalia.junhun.tool.GameSpeedMgr;
import com.velvalia.junhun.tool.TeachModeMgr;
import com.velvalia.junhun.view.GameScene;
import com.velvalia.util.debug.JTLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuadIn;

public class Tower extends Element implements IConst{
	private final String TAG = "Tower";
	private static final int RADIUS_LENGTH = 100;
	
	/**
	 * Soldiers currently locked, in lock order. lockTarget keeps this free of duplicates and fills
	 * it only while it is below the level's aim count; fire and fireCounter skip entries that are
	 * dead or playing death.
	 */
	private List<Soldier> target = new ArrayList<Soldier>();
	/**
	 * Milliseconds since the last shot, raised by isReadyToFire and zeroed by fire and putMines.
	 * It starts at 50000, so the first readiness check passes for any interval up to that.
	 */
	private float fireIntervalTime = 50 * 1000;//单位 毫秒 开始就发射一枚
	public boolean canFire = false;//可否开火
	public boolean isFireAnimationPlaying = false;//开火动画是否正在播放
	public boolean isOnSea = false;//海上塔位
	private ClipSprite seaBase;//海面台子
	private Text targetLocked;
	public TowerType towerType;//塔的类型
	
	public int m_nRadius;//攻击范围 像素
	public int m_nDamage;//伤害量
	public int m_nInterval;//攻击时间间隔 毫秒
	public int m_nCurrLevel;//当前等级
	public int m_nUpgradeTimer;//升级计时器
	private int m_nDirection;//炮口方向 上下左右
	/**
	 * Game-speed-weighted frames since the fire animation began; reaching towerType.fireFrame
	 * spawns the projectiles.
	 */
	private int fireBulletFrameCount = 0;//开火帧计数器,用于刷出一颗炮弹
	private int fireCounter = 0;
	
	
	/**
	 * Gates refreshLevelIcon so the icon sprite is rebuilt only after construction or an upgrade,
	 * not on every call.
	 */
	private boolean isNeedRefreshIcon = false;
	
	public Tower(float pX, float pY, TowerType towerType, Animations animation, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, 32, 44, animation, pVertexBufferObjectManager);
		this.towerType = towerType;
		
		init(towerType);
		// The radius sprites are static and created once by the first tower built after
		// releaseStaticRes, from whatever radiusImg and radiusSquadImg hold at that moment.
		if(Tower.radiusSprite == null){
			Tower.radiusSprite = new Sprite(0, 0, Tower.radiusImg, pVertexBufferObjectManager);
		}
		if(Tower.radiusSquadSprite == null){
			Tower.radiusSquadSprite = new Sprite(0, 0, Tower.radiusSquadImg, pVertexBufferObjectManager);
		}
		isNeedRefreshIcon = true;
	}
	
	public void setTargetLocked(Text text){
	}
	
	public void setTargetCount(int cnt){
	}
	
	/**
	 * Creates a looping sea-base animation at the tower's current position, then moves the tower
	 * through setY. Because setY always adds the -28 offset, this raises the tower another 28
	 * pixels above the base.
	 */
	public void setBuildPositionOnTheSea(){
		this.isOnSea = true;
		Animations base = AnimationDecoder.instance().getAnimations("tower/tower_sea_base");
		this.seaBase = new ClipSprite(this.getX(), this.getY(), 0, 0, base, this.getVertexBufferObjectManager());
		this.seaBase.startAnimation();
		this.setY(this.getY());
	}
	
	/**
	 * The sea base follows the tower's z-index so the two stay in the same draw layer.
	 */
	public void setZIndex(int pZIndex) {
		super.setZIndex(pZIndex);
		if(this.seaBase != null){
			this.seaBase.setZIndex(pZIndex);
		}
	};
	
	private static final int SEA_TOWER_POSITION_OFFSET_Y = -28;
	/**
	 * Every y set on a tower, by this class or by callers, is shifted by -28. For example,
	 * setY(300) places the tower at 272.
	 */
	public void setY(float pY) {
		super.setY(SEA_TOWER_POSITION_OFFSET_Y + pY);
	};
	
	/**
	 * Keeps the sea base animating at the same rate as the tower, for example during the 15 fps
	 * sell sequence.
	 */
	public void setCurrentAnimationFPS(int fps){
		super.setCurrentAnimationFPS(fps);
		if(this.seaBase != null){
			this.seaBase.setCurrentAnimationFPS(fps);
		}
	}
	
	
	
	private static final int TYPE_FLASH_STRONG_TO_WEAK = 0;
	private static final int TYPE_FLASH_WEAK_TO_STRONG = 1;
	
	/**
	 * The static fields below are shared by every tower. currentRadiusSprite is whichever of the
	 * round or square overlay was last shown, and currentRadiusTower is the tower that showed it.
	 */
	private static Sprite radiusSprite;//全局公用的塔攻击范围图
	private static Sprite currentRadiusSprite;//当前显示的塔攻击范围图片
	private static Tower currentRadiusTower;
	private static Sprite radiusSquadSprite;
	public static TextureRegion radiusImg = null;
	public static TextureRegion radiusSquadImg = null;
	private static AlphaModifier alphaModifierStrong2Weak;
	private static AlphaModifier alphaModifierWeak2Strong;
	
	private static float LEVEL_ICON_GAP = 6;
	private static float LEVEL_ICON_BASE_OFFSET_X = 25;
	private static float LEVEL_ICON_BASE_OFFSET_Y = 6;
	
	/**
	 * Two parallel 13-entry tables of animation sizes in pixels, paired by index.
	 */
	public static final int[] TOWER_ANIMATION_WIDTH = {252, 289, 210, 336, 307, 360, 360, 320, 180, 265, 269, 243, 360};
	public static final int[] TOWER_ANIMATION_HEIGHT = {179, 195, 291, 207, 207, 283, 283, 150, 197, 167, 148, 206, 283};
	
	private Sprite levelIcon;
	
	
	/**
	 * The two shared alpha modifiers form an endless ping-pong. Strong-to-weak fades alpha from
	 * 1.0 to 0.5 over one second, and its finish calls flash(1). Weak-to-strong fades back and
	 * calls flash(0). The loop ends only when hideAttackRadius unregisters both. Modifiers are
	 * built lazily once and reused, so each call re-registers one and resets it to restart from
	 * its first value.
	 */
	private void flash(final int type){
		if(Tower.alphaModifierStrong2Weak == null){
			Tower.alphaModifierStrong2Weak = new AlphaModifier(1.0f, 1.0f, 0.5f, new IEntityModifier.IEntityModifierListener() {

				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier,
						IEntity pItem) {
					
				}

				@Override
				public void onModifierFinished(
						IModifier<IEntity> pModifier, IEntity pItem) {
					flash(1);
				}

				@Override
				public void onManagedUpdate(
						IModifier<IEntity> pModifier, IEntity pItem) {
					
				}
			});
			Tower.alphaModifierStrong2Weak.setAutoUnregisterWhenFinished(true);
		}
		if(Tower.alphaModifierWeak2Strong == null){
			Tower.alphaModifierWeak2Strong = new AlphaModifier(1.0f, 0.5f, 1.0f, new IEntityModifier.IEntityModifierListener() {

				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier,
						IEntity pItem) {
					
				}

				@Override
				public void onModifierFinished(
						IModifier<IEntity> pModifier, IEntity pItem) {
					flash(0);
				}

				@Override
				public void onManagedUpdate(
						IModifier<IEntity> pModifier, IEntity pItem) {
					
				}
			});
			Tower.alphaModifierWeak2Strong.setAutoUnregisterWhenFinished(true);
		}
		// reset is called after registering so a modifier that already finished on an earlier pass
		// plays again from the start.
		if(type == TYPE_FLASH_STRONG_TO_WEAK){
			currentRadiusSprite.registerEntityModifier(Tower.alphaModifierStrong2Weak);
			Tower.alphaModifierStrong2Weak.reset();
		}
		else{
			currentRadiusSprite.registerEntityModifier(Tower.alphaModifierWeak2Strong);
			Tower.alphaModifierWeak2Strong.reset();
		}
    }
	
	/**显示塔攻击范围*/
	public void showAttackRadius(Scene scene){
		
		// Switching the overlay to this tower means refreshAttackRadius will later rescale it only
		// for this tower.
		Tower.currentRadiusSprite = Tower.radiusSprite;
		Tower.currentRadiusTower = this;
		// Tower types 5 and 6, which are the ones that lay mines in grid cells, show the square
		// overlay instead of the round one.
		if(towerType.m_nTowerID == 6 ||
		   towerType.m_nTowerID == 5){
			Tower.currentRadiusSprite = Tower.radiusSquadSprite;
		}
		
		Tower.currentRadiusSprite.setVisible(true);
		Tower.currentRadiusSprite.setScale(0.05f);
		// A radius of 100 pixels maps to scale 1. A radius of 150, for example, grows the overlay
		// from 0.05 to 1.5 over 0.3 s.
		float scale = (float)this.getRadius() / (float)RADIUS_LENGTH;
		// The shared sprite is attached only once, so repeated shows do not add it to the scene
		// twice.
		if(Tower.currentRadiusSprite.getParent() == null){
			scene.attachChild(Tower.currentRadiusSprite);
		}
		Tower.currentRadiusSprite.setZIndex(99999999);
		Tower.currentRadiusSprite.setX(this.mX - Tower.currentRadiusSprite.getWidth() / 2.0f);
		// Centred on the tower's x and 20 pixels above its y, the same reference point
		// isSoldierInRange measures from.
		Tower.currentRadiusSprite.setY(this.mY - Tower.currentRadiusSprite.getHeight() / 2.0f - 20.0f);
		// Clears any running scale or hide animation left by a previous show or hide, so the new
		// grow animation is not fought by an old shrink.
		Tower.currentRadiusSprite.clearEntityModifiers();
		Tower.currentRadiusSprite.registerEntityModifier(new ScaleModifier(0.3f, 0.05f, scale, EaseQuadIn.getInstance()));
		flash(TYPE_FLASH_STRONG_TO_WEAK);
	}
	
	
	/**
	 * Called after an upgrade finishes. It only rescales when the visible overlay belongs to this
	 * tower, and it sets the scale directly with no animation.
	 */
	private void refreshAttackRadius(){
		if(Tower.currentRadiusSprite != null && Tower.currentRadiusTower == this){
			float scale = (float)this.getRadius() / (float)RADIUS_LENGTH;
			Tower.currentRadiusSprite.setScale(scale);
		}
	}
	
	
	
	
	
	/**隐藏塔攻击范围*/
	public void hideAttackRadius(Scene scene){
		// Shrinks the overlay from its current scale to 0 over 0.3 s, and only then hides it. The
		// alpha loop is unregistered both now and when the shrink ends, so the loop cannot
		// re-register itself in between.
		Tower.currentRadiusSprite.registerEntityModifier(new ScaleModifier(0.3f, currentRadiusSprite.getScaleX(), 0, new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				Tower.currentRadiusSprite.unregisterEntityModifier(Tower.alphaModifierWeak2Strong);
				Tower.currentRadiusSprite.unregisterEntityModifier(Tower.alphaModifierStrong2Weak);
				Tower.currentRadiusSprite.setVisible(false);
			}

			@Override
			public void onManagedUpdate(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}}, EaseQuadIn.getInstance()));
		Tower.currentRadiusSprite.unregisterEntityModifier(Tower.alphaModifierStrong2Weak);
		Tower.currentRadiusSprite.unregisterEntityModifier(Tower.alphaModifierWeak2Strong);
	}
	
	/**获取塔的建造价格*/
	public int getBuildPrice(){
		return towerType.m_abMatrix[TowerType.IDX_PRICE][0];
	}
	
	/**获取本塔的升级价格*/
	public int getUpgradePrice(){
		// Returns -1 when the tower is at the last price column. For example, with four price
		// levels and m_nCurrLevel 3, 3 + 1 equals 4, so the result is -1. Otherwise it returns the
		// next level's price.
		return m_nCurrLevel + 1 == towerType.m_abMatrix[TowerType.IDX_PRICE].length ? -1 :
			towerType.m_abMatrix[TowerType.IDX_PRICE][m_nCurrLevel + 1];
	}
	
	/**
	 * Runs at construction, when m_nCurrLevel is still 0, so all three stats come from level 0.
	 * Direction 1 is the "down" case used by the muzzle-offset switches.
	 */
	private void init(TowerType towerType){
		m_nDamage = towerType.m_abMatrix[TowerType.IDX_DAMAGE][m_nCurrLevel];
		m_nInterval = towerType.m_abMatrix[TowerType.IDX_SPEED][0];
		m_nRadius = towerType.m_abMatrix[TowerType.IDX_RANGE][0];
		m_nDirection = 1;
	}
	
	/**获取本塔的攻击间隔*/
	public int getInterval(){
		// Each stat getter re-reads the matrix at the current level and stores the value back into
		// the public field, so those fields are current only after the getter has been called.
		m_nInterval = towerType.m_abMatrix[TowerType.IDX_SPEED][m_nCurrLevel];
		return m_nInterval;
	}
	
	/**获取本塔的攻击半径！！！*/
	public int getRadius(){
		m_nRadius = towerType.m_abMatrix[TowerType.IDX_RANGE][m_nCurrLevel];
		return m_nRadius;
	}
	
	/**获取本塔攻击数值！！！*/
	public int getDamage(){
		m_nDamage = towerType.m_abMatrix[TowerType.IDX_DAMAGE][m_nCurrLevel];
		return m_nDamage;
	}
	
	public int getAimCount(){
		return towerType.m_abMatrix[TowerType.IDX_AIM_CNT][m_nCurrLevel];
	}
	
	/**该塔攻击目标时增加伤害百分比*/
	public int getDamageIncreased(Soldier soldier){
		// Maps race to a damage-rate column: race 0 uses column 0, races 1 and 3 use column 1, and
		// every other race uses column 2.
		final int ing = soldier.soldierType.m_nRace;
		int index = 2;
		if(ing == 0){
			index = 0;
		}
		else if(ing == 3 || ing == 1){
			index = 1;
		}
		
		// The rate is a percentage of the level's base damage, truncated. For example, a rate of
		// 150 with damage 40 gives (int)(1.5 * 40) = 60.
		return (int)(towerType.m_anDamageRate[index] / 100.0f *
				towerType.m_abMatrix[TowerType.IDX_DAMAGE][m_nCurrLevel]);
	}
	
	/**该塔能否攻击目标士兵*/
	public boolean canFireTowardsThatSoldier(Soldier soldier){
		final int ing = soldier.soldierType.m_nRace;
		// A lookup in the tower-by-race table, where any non-zero entry means this tower may
		// attack that race.
		return TowerType.TOWER_CAN_ATTACK_RACE[towerType.m_nTowerID][ing] == 0 ? false : true;
	}
	
	public void upgrade(){
		startUpgrade();
	}
	
	/**
	 * Does nothing unless an upgrade or construction has set the flag. It replaces the old icon
	 * sprite with one for levels 0 to 4, centred 25 px right of and 6 px below the tower origin.
	 * The tower must already have a parent, because the icon is attached beside it. Z-index +9
	 * places the icon between the upgrade flash (+8) and the star flash (+10).
	 */
	public void refreshLevelIcon(){
		if(this.isNeedRefreshIcon == false){
			return;
		}
		this.isNeedRefreshIcon = false;
		if(this.levelIcon != null){
			this.levelIcon.detachSelf();
			this.levelIcon.dispose();
		}
		TextureRegion textureRegion = null;
		switch (m_nCurrLevel) {
		case 0:
			textureRegion = GameScene.towerLevelOneIconTextureRegion;
			break;
		case 1:
			textureRegion = GameScene.towerLevelTwoIconTextureRegion;
			break;
		case 2:
			textureRegion = GameScene.towerLevelThreeIconTextureRegion;
			break;
		case 3:
			textureRegion = GameScene.towerLevelFourIconTextureRegion;
			break;
		case 4:
			textureRegion = GameScene.towerLevelFiveIconTextureRegion;
			break;
		default:
			break;
		}
		this.levelIcon = new Sprite(0, 0, textureRegion, this.getVertexBufferObjectManager());
		this.getParent().attachChild(this.levelIcon);
		this.levelIcon.setX(this.mX + LEVEL_ICON_BASE_OFFSET_X - this.levelIcon.getWidth() / 2.0f);
		this.levelIcon.setY(this.mY + LEVEL_ICON_BASE_OFFSET_Y - this.levelIcon.getHeight() / 2.0f);
		this.levelIcon.setZIndex(this.getZIndex() + 9);
	}
	
	/**
	 * Charges the next level's price, raises m_nCurrLevel at once, and disables firing until the
	 * upgrade animation chain ends. The teach-mode calls first advance any tutorial step that was
	 * waiting on an upgrade.
	 */
	private void startUpgrade(){
		GameSpeedMgr.instance().resumeGameForTeachMode();
		TeachModeMgr.instance().pointTeachReached(TeachModeMgr.instance().getCurrentTeachType());
		TeachModeMgr.instance().stopMarkingRectFlash();
		
		this.isNeedRefreshIcon = true;
		this.canFire = false;
		// The price is read before m_nCurrLevel++; reading it after the increment would charge the
		// level beyond the one bought.
		int price = towerType.m_abMatrix[TowerType.IDX_PRICE][m_nCurrLevel+1];
		AppContext.getGameActivityInstace().gameScene.deductMoney(price);
		JTLog.e("Tower", "炮塔升级 \n 等级 "+m_nCurrLevel+" to "+(m_nCurrLevel+1)+
				"\n 攻击 "+towerType.m_abMatrix[TowerType.IDX_DAMAGE][m_nCurrLevel]+" to "+towerType.m_abMatrix[TowerType.IDX_DAMAGE][m_nCurrLevel+1]+
				"\n 花钱："+price);
		m_nCurrLevel++;

		//升级动画
		Animations buildingComplete = AnimationDecoder.instance().getAnimations("tower/tower_lvl_up_bomb");
		buildingComplete.setPlayCountMax(1);
		final Animations levelUpStar = AnimationDecoder.instance().getAnimations("tower/tower_lvl_up_flash");
		levelUpStar.setPlayCountMax(1);
		float BUILDING_TIME = 2f;
		float techReduce = TechTree.instance().getActivityTechEffect(TechTree.instance().findNodeByName("速建"));
		// The "速建" tech effect is a percentage cut in build time. For example, an effect of 25
		// gives 2 * (1 - 0.25) = 1.5 s, and an effect of 0 keeps the full 2 s.
		BUILDING_TIME *= techReduce == 0 ? 1 : (1 - techReduce / 100.0f);
		Animations buildingAnim = AnimationDecoder.instance().getAnimations("tower/tower_lvl_up");
		buildingAnim.setPlayTime(BUILDING_TIME);
		
		AppContext.getGameActivityInstace().gameScene.showBuildingRect(mX, mY, BUILDING_TIME);
		final ClipSprite upgradeStarFlash = new ClipSprite(this.mX + LEVEL_ICON_BASE_OFFSET_X, 
				this.mY + LEVEL_ICON_BASE_OFFSET_Y, 0, 0, levelUpStar, this.getVertexBufferObjectManager());
		// When the star flash finishes, the new level icon is drawn. The flash is then removed on
		// the update thread, so the scene graph is changed there rather than inside the animation
		// callback.
		upgradeStarFlash.setChangedAnimationListener(new ClipSprite.ChangedAnimationListener() {
			@Override
			public void onPlayFinish() {
				refreshLevelIcon();
				AppContext.getGameActivityInstace().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						AppContext.getGameActivityInstace().gameScene.removeEffect(upgradeStarFlash);
						upgradeStarFlash.detachSelf();
						upgradeStarFlash.release();
						upgradeStarFlash.dispose();
					}
				});
			}
		});
		final ClipSprite upgradeFlash = new ClipSprite(this.mX, this.mY, 0, 0, buildingAnim, this.getVertexBufferObjectManager());
		// The chain runs in order: the timed build animation, then the one-shot bomb animation on
		// the same sprite. Only when the bomb animation ends does buildingComplete re-enable
		// firing and the radius overlay get resized to the new level.
		upgradeFlash.setChangedAnimationListener(new ClipSprite.ChangedAnimationListener() {
			@Override
			public void onPlayFinish() {
				upgradeFlash.changeAnimation(AppContext.getGameActivityInstace().getEngine(), buildingComplete, new ClipSprite.ChangedAnimationListener() {
					@Override
					public void onPlayFinish() {
						buildingComplete();
						refreshAttackRadius();
						AppContext.getGameActivityInstace().runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								AppContext.getGameActivityInstace().gameScene.removeEffect(upgradeFlash);
								upgradeFlash.detachSelf();
								upgradeFlash.release();
								upgradeFlash.dispose();
							}
						});
					}
				});
				// At the switch to the bomb animation, the flash drops from just below
				// Integer.MAX_VALUE to the tower's z + 8, and the star flash starts above the
				// tower.
				upgradeFlash.setForceResetZIndex(true);
				upgradeFlash.setZIndex(Tower.this.getZIndex() + 8);
				upgradeStarFlash.startAnimation();
				upgradeStarFlash.setZIndex(Tower.this.getZIndex() + 10);
				Tower.this.getParent().attachChild(upgradeStarFlash);
				AppContext.getGameActivityInstace().gameScene.addEffect(upgradeStarFlash);
			}
		});
		upgradeFlash.startAnimation();
		// Integer.MAX_VALUE - 1 keeps the build animation drawn above everything else while it
		// runs.
		upgradeFlash.setZIndex(Integer.MAX_VALUE - 1);
		this.getParent().attachChild(upgradeFlash);
		AppContext.getGameActivityInstace().gameScene.addEffect(upgradeFlash);
	}
	
	public boolean canUpgrade(){
		// False only at the last column of the price row, which matches the level at which
		// getUpgradePrice returns -1.
		return this.m_nCurrLevel == towerType.m_abMatrix[TowerType.IDX_PRICE].length - 1 ? false : true;
	}
	
	
	
	
	
	/**
	 * The refund is half the total spent on every level owned, raised by the "回收" tech percentage.
	 * For example, prices 100 and 150 at level 1 give 250 / 2 = 125, and a 20% effect gives
	 * (int)(25 + 125) = 150. The tower is removed from the scene only after the one-shot sell
	 * explosion ends.
	 */
	public void sellOff(){
		canFire = false;
		int sellAwardMoney = 0;
		for(int i = 0; i <= m_nCurrLevel; i++)
			sellAwardMoney += towerType.m_abMatrix[TowerType.IDX_PRICE][i];
		// Integer division, so an odd total loses its half unit. For example, 251 / 2 = 125.
		sellAwardMoney /= 2;
		//回收科技加成
		float techRate = 0;
		techRate = TechTree.instance().getActivityTechEffect(TechTree.instance().findNodeByName("回收")) == 0 ? 
				techRate : 
				TechTree.instance().getActivityTechEffect(TechTree.instance().findNodeByName("回收"))
				;
		sellAwardMoney = (int) ((techRate * sellAwardMoney / 100.0f) + sellAwardMoney);
		
		AppContext.getGameActivityInstace().gameScene.addMoney(sellAwardMoney);
		final Animations sellTowerAnim = AnimationDecoder.instance().getAnimations("tower/tower_sell_explosion");
		sellTowerAnim.setPlayCountMax(1);
		// Pending animation operations are cleared before the sell animation is swapped in, so a
		// queued fire animation cannot replace it.
		clearQueue();
		setCurrentAnimationFPS(15);
		AppContext.getGameActivityInstace().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				Tower.this.setActionIndex(0);
				Tower.this.changeAnimation(AppContext.getGameActivityInstace().getEngine(), sellTowerAnim, new ClipSprite.ChangedAnimationListener() {
					@Override
					public void onPlayFinish() {
						AppContext.getGameActivityInstace().gameScene.removeTower(Tower.this);
					}
				});
			}
		});
	}
	
	/**
	 * 放雷
	 * @return 
	 * true 能射击 且放雷	<br>
	 * false 不能射击，不放雷
	 */
	public boolean putMines(){
		// Mine laying needs no target: it only requires firing to be enabled and no fire animation
		// in progress. fireCounter later spawns the mines with a null soldier.
		if(canFire && isFireAnimationPlaying == false){
			this.fireIntervalTime = 0;
			towerType.playSound();
			this.isFireAnimationPlaying = true;
			// The fire animation plays once, and its completion clears isFireAnimationPlaying,
			// which lets the next fire or putMines call proceed.
			postCartoonOperationToQueue(getFireActionIndex(), 1, new Runnable() {
				@Override
				public void run() {
					Tower.this.isFireAnimationPlaying = false;
				}
			});
			this.fireCounter = 0;
			return true;
		}
		return false;
	}
	
	/**
	 * 开火
	 * @return 
	 * true 能射击 且动画释放成功	<br>	
	 * false 不能射击，动画释放失败
	 */
	public boolean fire(){
		// Returns false when firing is disabled, a fire animation is still playing, or no target
		// is locked.
		if(canFire && isFireAnimationPlaying == false){
			if(target == null || target.size() == 0)
				return false;
			this.fireIntervalTime = 0;
			// Type 7 resets the cooldown and plays its sound but queues no animation, so
			// fireCounter never spawns a projectile for it.
			if(towerType.m_nTowerID == 7){
				towerType.playSound();
				return false;
			}
			// Finds the first target that is neither dead nor playing death. When all targets are
			// in that state, the list is pruned and nothing fires.
			int indexOfAvaiableTarget = -1;//有效目标索引 按序号优先
			for(int i = 0; i < target.size(); i++){
				Soldier eachTarget = target.get(i);
				if(eachTarget.getIsDead() || eachTarget.isPlayingDead())
					continue;
				if(indexOfAvaiableTarget == -1){
					indexOfAvaiableTarget = i;
				}
			}
			if(indexOfAvaiableTarget == -1){
				clearUnavailableTargets();
				return false;
			}
			adjustTowerDirection(target.get(indexOfAvaiableTarget));//调整炮口方向
			// The stand frame for the new direction is set first, so the queued fire animation
			// starts facing the same way.
			setActionIndex(getStandActionIndex());
			towerType.playSound();//开火音效
			this.isFireAnimationPlaying = true;
			postCartoonOperationToQueue(getFireActionIndex(), 1, new Runnable() {
				@Override
				public void run() {
					Tower.this.isFireAnimationPlaying = false;
				}
			});
			this.fireCounter = 0;
			return true;
		}
		return false;
	}
	
	/**
	 *生成一颗子弹,并启动炮弹动画 
	 */
	public void generateOneBullet(Tower fromTower, Soldier soldier){
		List<Bullet> buffer = new ArrayList<Bullet>();
		int bulletType = 0;//添加炮弹至的列表
		int towerType = fromTower.towerType.m_nTowerID;
		// isHitImmediately splits the tower types: the first group applies effects at the
		// soldier's position, while the second spawns travelling projectiles or mines.
		if(fromTower.towerType.isHitImmediately){
			switch (towerType) {
			case 0:
			case 9:
			case 11:
				//机枪
				bulletType = createMachineGunBullet(buffer, soldier);
				break;
			case 1:
				//加农炮
				bulletType = createCannonBalls(buffer, soldier);
				break;
			case 3:
				//火焰喷射
				bulletType = createFlame(buffer, soldier);
				break;
			case 8: 
				//迷雾
				createFogEffect(buffer, soldier);
				return;
			default:
				break;
			}
		}else{
			switch (towerType) {
			case 2:
				//导弹
				bulletType = createMissiles(buffer, soldier);
				break;
			case 4:
				//鱼雷
				bulletType = createMissilesFish(buffer, soldier);
				break;
			case 5:
				//兵营地雷
				bulletType = createMines(buffer, soldier, 1);
				break;
			case 6:
				//兵营地雷
				bulletType = createMines(buffer, soldier, 0);
				break;
			case 10:
				//手投
				bulletType = createGrenades(buffer, soldier);
				break;
			default:
				break;
			}
		}
		
		AppContext.getGameActivityInstace().gameScene.addBulletToList(buffer, bulletType);
	}
	
	/**雷达巡逻 看看范围内有无隐形士兵*/
	public void radarPatrol(List<Soldier> soldiers){
		if(soldiers == null || soldiers.size() == 0)
			return;
		for(int j = 0; j < soldiers.size(); j++){
			Soldier eachSoldier = soldiers.get(j);
			//显示追踪范围内的隐形兵
			if(eachSoldier.m_bInVisibleType){
				boolean can = isSoldierInRange(eachSoldier);
				if(can){
					//显形
					eachSoldier.showInvisibleSoldier();
				}else{
					//隐形
					eachSoldier.hideInvisibleSoldier();
				}
			}
		}
	}
	
	private int createFogEffect(List<Bullet> buffer, Soldier soldier){
		if(soldier != null)
			soldier.decreaseHP(this);
		return 8;
	}
	
	/**
	 * The flame spawns at the soldier's position and is also bound to the soldier through
	 * bindBullet. The cannon ball below is not bound.
	 */
	private int createFlame(List<Bullet> buffer, Soldier soldier){
		if(soldier != null){
			Animations flameBallAnim = AnimationDecoder.instance().getAnimations("bullet/flame_explosion");
			Flame flameBall = new Flame(this, soldier, 0, 
					soldier.getX(), soldier.getY(), 1, 1, flameBallAnim,
					this.getVertexBufferObjectManager());
			flameBall.type = 6;
			flameBall.setCurrentAnimationFPS(50);
			flameBall.startAnimation();
			buffer.add(flameBall);
			soldier.bindBullet(flameBall);
		}
		return 6;
	}
	
	private int createCannonBalls(List<Bullet> buffer, Soldier soldier){
		if(soldier != null){
			Animations cannonBallAnim = AnimationDecoder.instance().getAnimations("bullet/explosion_1");
			Cannon cannonBall = new Cannon(this, soldier, 0, 
					soldier.getX(), soldier.getY(), 1, 1, cannonBallAnim,
					this.getVertexBufferObjectManager());
			cannonBall.type = 5;
			cannonBall.setCurrentAnimationFPS(50);
			cannonBall.startAnimation();
			buffer.add(cannonBall);
		}
		return 5;
	}
	
	private int createMachineGunBullet(List<Bullet> buffer, Soldier soldier){
		if(soldier == null)
			return 4;
		Animations normalBulletAnim = AnimationDecoder.instance()
				.getAnimations("bullet/normal_bullet_hit_soldier_explosion");
		MachineGunBullet normalBullet = new MachineGunBullet(this, soldier, 0, 
				soldier.getX(), soldier.getY(), 1, 1, normalBulletAnim, 
				this.getVertexBufferObjectManager());
		normalBullet.type = 4;
		normalBullet.setCurrentAnimationFPS(50);
		normalBullet.startAnimation();
		buffer.add(normalBullet);
		soldier.bindBullet(normalBullet);
		return 4;
	}
	
	/**手投*/
	private int createGrenades(List<Bullet> buffer, Soldier soldier){
		if(soldier == null){
			return 3;
		}
		// The muzzle offset depends on the current facing: 0 right, 1 down, 2 left and 3 up, as
		// set by adjustTowerDirection.
		GameScene.getRowIndex(this.getY());
		GameScene.getColIndex(this.getX());
		float posX = 0;
		float posY = 0;
		switch (m_nDirection) {
		case 0:
			posX = 10.0f;
			posY = -85f;
			break;
		case 1:
			posX = -6.0f;
			posY = -88f;
			break;
		case 2:
			posX = -22f;
			posY = -85f;
			break;
		case 3:
			posX = -6f;
			posY = -87f;
			break;
		default:
			break;
		}
		// Race 3 targets get anti-type 1, and all other races get 0.
		int antiType = soldier.soldierType.m_nRace == 3 ? 1 : 0;
		Sprite grenade = new Sprite(this.getX() + posX, this.getY() + posY, GameScene.grenadeTextureRegion.deepCopy()
				, this.getVertexBufferObjectManager());
		Animations missiles = AnimationDecoder.instance().getAnimations("bullet/mine");
		Grenade mis = new Grenade(this, soldier, antiType, 
				this.getX() + posX, this.getY() + posY,
				13, 34, missiles, grenade, this.getVertexBufferObjectManager());
		mis.type = 3;
		mis.setCurrentAnimationFPS(50);
		mis.startAnimation();
		// The throw's start is the tower origin, not the muzzle offset the sprite was placed at,
		// and its end is the soldier's position when thrown. computeRoute must run after all four
		// are set.
		mis.setStartX(this.getX());//手投起始位置
		mis.setStartY(this.getY());
		mis.setDestX(soldier.getX());//手投目标位置
		mis.setDestY(soldier.getY());
		mis.computeRoute();//计算轨迹
		
		buffer.add(mis);
		return 3;
	}
	
	/**
	 * Unlike the other create methods, the missile builders take the soldier without a null check.
	 * They are reached only from fireCounter's live-target loop.
	 */
	private int createMissiles(List<Bullet> buffer, Soldier soldier){
		GameScene.getRowIndex(this.getY());
		GameScene.getColIndex(this.getX());
		float posX = 0;
		float posY = 0;
		switch (m_nDirection) {
		case 0:
			posX = 40.0f;
			posY = -27f;
			break;
		case 1:
			posX = 0f;
			posY = 5f;
			break;
		case 2:
			posX = -40f;
			posY = -27f;
			break;
		case 3:
			posX = 0f;
			posY = -70f;
			break;
		default:
			break;
		}
		Sprite missile = new Sprite(this.getX() + posX, this.getY() + posY, GameScene.missileTextureRegion.deepCopy()
				, this.getVertexBufferObjectManager());
		Animations missiles = AnimationDecoder.instance().getAnimations("bullet/mine");
		Missiles mis = new Missiles(this, soldier, 0, 
				this.getX() + posX, this.getY() + posY,
				22, 20, missiles, missile, this.getVertexBufferObjectManager());
		mis.type = 2;
		mis.setCurrentAnimationFPS(50);
		mis.startAnimation();
		
		buffer.add(mis);
		return 2;
	}
	
	private int createMissilesFish(List<Bullet> buffer, Soldier soldier){
		GameScene.getRowIndex(this.getY());
		GameScene.getColIndex(this.getX());
		float posX = 0;
		float posY = 0;
		switch (m_nDirection) {
		case 0:
			posX = 40.0f;
			posY = -27f;
			break;
		case 1:
			posX = 0f;
			posY = 5f;
			break;
		case 2:
			posX = -40f;
			posY = -27f;
			break;
		case 3:
			posX = 0f;
			posY = -70f;
			break;
		default:
			break;
		}
		Sprite missile = new Sprite(this.getX() + posX, this.getY() + posY, GameScene.missileFishTextureRegion.deepCopy()
				, this.getVertexBufferObjectManager());
		Animations missiles = AnimationDecoder.instance().getAnimations("bullet/mine");
		MissileFish mis = new MissileFish(this, soldier, 0, 
				this.getX() + posX, this.getY() + posY,
				22, 83, missiles, missile, this.getVertexBufferObjectManager());
		mis.type = 7;
		mis.setCurrentAnimationFPS(50);
		mis.startAnimation();
		
		buffer.add(mis);
		return 7;
	}
	
	/**
	 * Places a mine on every cell with map object 1 inside a square of half-width f around the
	 * tower's cell, skipping cells off the map. For example, a radius of 120 gives f = 2, a 5x5
	 * block of 25 cells checked.
	 */
	private int createMines(List<Bullet> buffer, Soldier soldier, int antiType){
		int rolIdx = GameScene.getRowIndex(this.getY());
		int colIdx = GameScene.getColIndex(this.getX());
		
		//算出地雷格子范围
		int f = 1;
		// The radius bands map to a ring count: up to 90 gives 1, up to 150 gives 2, up to 210
		// gives 3, and anything larger gives 4.
		if(this.getRadius() <= 90){
			f = 1;
		}else if(this.getRadius() <= 150){
			f = 2;
		}else if(this.getRadius() <= 210){
			f = 3;
		}else{
			f = 4;
		}
		
		int _x = colIdx - f;
		int _y = rolIdx - f;
		for(int x = _x; x <= colIdx + f; x++){
			for(int y = _y; y <= rolIdx + f; y++){
				if( x < 0 || x >= GameScene.mapWidthBlocks ||
					y < 0 || y >= GameScene.mapHeightBlocks){
					continue;
				}
				int obj = GameScene.m_abMapObj[y * GameScene.mapWidthBlocks + x];
				if(obj == 1){
					float mX = GameScene.getCenteredSpritePosXByColIndex(x, 0);
					float mY = GameScene.getCenteredSpritePosYByRowIndex(y, 0);
					
					String ANIM_KEY = "bullet/mine";
					if(antiType != 0)
						ANIM_KEY = "bullet/water_mine";
					Animations missiles = AnimationDecoder.instance().getAnimations(ANIM_KEY);
					Mine Mine = new Mine(this, null, antiType, 
							mX, mY,
							22, 20, missiles, this.getVertexBufferObjectManager());
					Mine.type = 1;
					Mine.setCurrentAnimationFPS(30);
					Mine.startAnimation();
					
					buffer.add(Mine);
				}
			}
		}
		
		return 1;
	}
	
	/**计算开火进行到第几帧，到则发射子弹 计*/
	private void fireCounter(){
		if(isFireAnimationPlaying){
			int speedRate = GameSpeedMgr.instance().getGameSpeed();
			fireCounter += speedRate;
			//到达开火帧则发射子弹
			if(fireCounter >= towerType.fireFrame){
				//mines 不需要锁定目标
				if(this.towerType.m_nTowerID == 6 || 
				   this.towerType.m_nTowerID == 5){
					// Mine towers spawn one batch around themselves with no target. Every other
					// tower spawns one projectile per live locked target, so the number of shots
					// follows the aim count.
					generateOneBullet(this, null);
				}
				else {
					for(int i = 0; i < target.size(); i++){
						if(target.get(i).getIsDead() || target.get(i).isPlayingDead())
							continue;
						generateOneBullet(this, target.get(i));
					}
				}
				// The large negative value keeps the counter from reaching the fire frame again
				// during the same animation. fire or putMines sets it back to 0 for the next shot.
				fireCounter = -99999;
			}
		}
	}
	
	public void buildingComplete(){
		canFire = true;
	}
	
	/**
	 * Both paint overloads advance the fire counter before drawing, so projectiles spawn in the
	 * same frame the fire frame is reached. The sea base is updated before the tower.
	 */
	public void paintCartoon(IEntity scene, float pSecondsElapsed) {
		fireCounter();
		if(this.seaBase != null){
			this.seaBase.paintCartoon(scene, pSecondsElapsed);
		}
		super.paintCartoon(scene, pSecondsElapsed);
	}
	
	public void paintCartoon(IEntity scene, int _actionIndex, float pSecondsElapsed) {
		fireCounter();
		if(this.seaBase != null){
			this.seaBase.paintCartoon(scene, pSecondsElapsed);
		}
		super.paintCartoon(scene, _actionIndex, pSecondsElapsed);
	}
	
	
	public int getFireActionIndex(){
		return towerType.getFireActionIndex(m_nDirection);
	}
	

	public int getStandActionIndex(){
		return towerType.getStandActionIndex(m_nDirection);
	}
	
	public void ceaseFire(){
		this.stopTowerAnimation();
	}
	
	/**判断自身cd时间是否到*/
	public boolean isReadyToFire(float deltaTimeSec){
		
		fireIntervalTime += (1000 * deltaTimeSec);
		final int INTERVAL = getInterval() / ((GameSpeedMgr.instance().getGameSpeed() == 0
				? 1
				: GameSpeedMgr.instance().getGameSpeed()));
		return fireIntervalTime >= INTERVAL ? true : false; 
	}
	
	
	/**判断士兵是否位于射程之内*/
	public boolean isSoldierInRange(Soldier soldier){
		// Hidden soldiers are out of range for every tower type except 7 and 4. Type 7 also skips
		// the race table.
		if(towerType.m_nTowerID != 7 &&//隐身船
		   towerType.m_nTowerID != 4){//鱼雷
			//没有显示的兵移动过程中不能用炮塔锁定
			if(soldier.isHidden())
				return false;
		}
		if(towerType.m_nTowerID != 7){//隐身船
			//不在能开火表里的打不中
			if(canFireTowardsThatSoldier(soldier) == false){
				return false;
			}
		}
		
		//装死的不能锁定
		if(soldier.isPretendDead())
			return false;
		
		//在洞里不能锁定
		if(soldier.isInHole())
			return false;
		
		//last condition
		float x1, y1;//炮塔
		x1 = this.getX();
		// The tower's reference point is 20 pixels above its origin, the same centre the radius
		// overlay is drawn at.
		y1 = this.getY() - 20;
		
		float x2, y2;//士兵
		
		x2 = soldier.getX();
		y2 = soldier.getY();
		//中下
		double radius = 0;
		double deltaX = 0;
		double deltaY = 0;
		deltaX = Math.abs(x1 - x2);
		deltaY = Math.abs(y1 - y2);
		// Samples five points on the soldier: its origin, the top-left and top-right corners at
		// 90% of its height and 45% of its width, and the left and right edges at origin height.
		// If any point is within the radius, the soldier is in range.
		distanceXArray[0] = Math.abs(x1 - x2);
		distanceYArray[0] = Math.abs(y1 - y2);
		//左上
		distanceXArray[1] = Math.abs(x1 - (x2 - (soldier.getWidth() / 2f * 0.9f)));
		distanceYArray[1] = Math.abs(y1 - (y2 - (soldier.getHeight() * 0.9f)));
		//右上
		distanceXArray[2] = Math.abs(x1 - (x2 + (soldier.getWidth() / 2f * 0.9f)));
		distanceYArray[2] = Math.abs(y1 - (y2 - (soldier.getHeight() * 0.9f)));
		//左中
		distanceXArray[3] = Math.abs(x1 - (x2 - (soldier.getWidth() / 2f * 0.9f)));
		distanceYArray[3] = Math.abs(y1 - (y2));
		//右中
		distanceXArray[4] = Math.abs(x1 - (x2 + (soldier.getWidth() / 2f * 0.9f)));
		distanceYArray[4] = Math.abs(y1 - (y2));
		
		for(int i = 0; i < distanceXArray.length; i++){
			// A per-axis check skips the square root when either offset alone exceeds the radius.
			// For example, with radius 100, dx 60 and dy 70 pass the check, and sqrt(3600 + 4900)
			// is about 92.2, which is in range.
			if(distanceXArray[i] > this.getRadius() || 
			   distanceYArray[i] > this.getRadius())
				continue;
			radius = Math.sqrt((distanceXArray[i] * distanceXArray[i]) + 
					(distanceYArray[i] * distanceYArray[i]));
			if(radius <= getRadius()){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Target direction chosen by adjustTowerDirection, using the 0 to 3 facing codes rather than
	 * the ANIMATION_INDEX constants below.
	 */
	private int changeToDirection;
	private boolean isAnimationOn;//是否正在转动轮盘或开火，闲置在站立的时候=false
	public static final int ANIMATION_INDEX_STAND = 0;// stand
	public static final int ANIMATION_INDEX_RIGHT = 1;//right
	public static final int ANIMATION_INDEX_DOWN = 2;//down
	public static final int ANIMATION_INDEX_LEFT = 3;//left
	public static final int ANIMATION_INDEX_UP = 4;//up
	
	/**对准目标士兵的方向*/
	private void adjustTowerDirection(Soldier soldier){
		float towerX = this.getX() + this.getWidth() / 2.0f;
		float towerY = this.getY() + this.getHeight() / 2.0f;
		float soldierX = soldier.getX() + soldier.getWidth() / 2.0f;
		float soldierY = soldier.getY() + soldier.getHeight() / 2.0f;
		double deltaX = towerX - soldierX;
		double deltaY = towerY - soldierY;
		double absX = Math.abs(deltaX);
		double absY = Math.abs(deltaY);
		changeToDirection = m_nDirection;
		if(deltaX >= 0 && deltaY >= 0){
			if(absX >= absY){
				//left
				changeToDirection = 2;
			}else{
				//up
				changeToDirection = 3;
			}
		}else if(deltaX < 0 && deltaY >= 0){
			//right
			if(absX >= absY){
				changeToDirection = 0;
			}else{
				//up
				changeToDirection = 3;
			}
		}else if(deltaX >= 0 && deltaY < 0){
			//left
			if(absX >= absY){
				changeToDirection = 2;
			}else{
				//down
				changeToDirection = 1;
			}
		}else if(deltaX < 0 && deltaY < 0){
			//right
			if(absX >= absY){
				changeToDirection = 0;
			}else{
				//down
				changeToDirection = 1;
			}
		}
		
		m_nDirection = changeToDirection;
	}
	
	/**
	 * Starts the turn animation only when the facing actually changes, and records that an
	 * animation is on so stopTowerAnimation knows to stop it.
	 */
	private void playTowerAnimation(){
		isAnimationOn = true;
		if(m_nDirection != changeToDirection){
			this.startAnimation();
			m_nDirection = changeToDirection;
		}
	}
	
	@Override
	public void startAnimation() {
		// The frame count comes from the direction table for this tower ID and the pending
		// direction, so changeToDirection must hold a valid index here.
		final int FRAME_COUNT = TowerType.TOWER_DIRECTION_FRAME[towerType.m_nTowerID][changeToDirection].length;
		final long[] FRAME_DURATIONS = new long[FRAME_COUNT];
		for(int i = 0; i < FRAME_COUNT; i++)
			FRAME_DURATIONS[i] = 100;
		super.startAnimation();
	}
	
	private void stopTowerAnimation(){
		if(isAnimationOn == true){
			isAnimationOn = false;
			stopAnimation();
		}
	}
	
	/**
	 * True only when the lock count exactly equals the level's aim count.
	 */
	public boolean isLockTargetMax(){
		final int aimCnt = towerType.m_abMatrix[TowerType.IDX_AIM_CNT][m_nCurrLevel];
		return target != null && aimCnt == target.size() ? true : false;
	}
	
	/**
	 * Compares by reference, so the same soldier is never locked twice.
	 */
	private void lockTarget(Soldier soldier){
		for(int i = 0; i < target.size(); i++){
			if(soldier == target.get(i)){
				return;
			}
		}
		target.add(soldier);
	}
	
	/**
	 * Only scans when below the aim count, and stops once the count is reached. Dead or dying
	 * soldiers met on the way are dropped from the list. The resulting count, capped at the aim
	 * count, is passed to setTargetCount.
	 */
	public void lockTarget(Vector<Soldier> soldiers){
		final int aimCnt = towerType.m_abMatrix[TowerType.IDX_AIM_CNT][m_nCurrLevel];
		if(target.size() < aimCnt){
			for(int i = 0; i < soldiers.size(); i++){
				Soldier soldier = soldiers.elementAt(i);
				if(aimCnt <= target.size()){
					this.setTargetCount(aimCnt);
					return;
				}
				
				if(soldier.getIsDead() || soldier.isPlayingDead()){
					releaseTarget(soldier);
					continue;
				} 
				//在射程之内
				if(isSoldierInRange(soldier)){
					lockTarget(soldier);
				}
			}
			this.setTargetCount(target.size());
		}else{
			this.setTargetCount(aimCnt);
		}
	}
	
	public void releaseTarget(){
		if(target != null)
			target.clear();
	}
	
	/**
	 * Stepping i back after each removal keeps the loop from skipping the element that shifts into
	 * the removed slot.
	 */
	public void releaseTarget(Soldier soldier){
		for(int i = 0; i < target.size(); i++){
			if(target.get(i) == soldier){
				target.remove(i);
				i--;
			}
		}
	}
	
	/**清理不能攻击的目标*/
	public void clearUnavailableTargets(){
		if(target != null){
			for(int i = 0; i < target.size(); i++){
				Soldier soldier = target.get(i);
				if(soldier.getIsDead() || soldier.isPlayingDead()){
					target.remove(i);
					i--;
					continue;
				}
			}
		}
	}
	
	/**是否锁定目标 清理不能攻击的目标*/
	public boolean isTargetLocked(){
		if(target != null){
			for(int i = 0; i < target.size(); i++){
				if(target.get(i).isDisposed() || 
					target.get(i).isPlayingDead() ||
					target.get(i).getIsDead() || 
					!isSoldierInRange(target.get(i))){
					target.remove(i);
					i--;
				}
			}
		}
		return target != null && target.size() > 0;
	}
	
	/**
	 * Scratch buffers overwritten on every isSoldierInRange call, one slot per sampled point on
	 * the soldier.
	 */
	private float[] distanceXArray = new float[5];
	private float[] distanceYArray = new float[5];
	/**
	 * Returns the live list itself, so changes made by callers alter this tower's locks.
	 */
	public List<Soldier> getTarget(){
		return target;
	}
	
	@Override
	public void release() {
		// The sea base is released through its update-thread path. Targets and the level icon are
		// then dropped, so the tower holds no soldier references afterwards.
		super.release();
		if(this.seaBase != null){
			this.seaBase.releaseFromUpdateThread();
		}
		target.clear();
		releaseLevelIcon();
	}
	
	private void releaseLevelIcon(){
		if(this.levelIcon != null){
			this.levelIcon.detachSelf();
			this.levelIcon.dispose();
			levelIcon = null;
		}
	}
	
	/**
	 * Resets the state shared by all towers, including the overlay sprites, their texture regions
	 * and the two flash modifiers. The next tower constructed recreates the sprites, and the next
	 * flash rebuilds the modifiers.
	 */
	public static void releaseStaticRes(){
		if(currentRadiusSprite != null){
			currentRadiusSprite.clearEntityModifiers();
			currentRadiusSprite = null;
			currentRadiusTower = null;
		}
		if(radiusSprite != null){
			radiusSprite.clearEntityModifiers();
			radiusSprite.dispose();
			radiusSprite = null;
		}
		if(radiusSquadSprite != null){
			radiusSquadSprite.clearEntityModifiers();
			radiusSquadSprite.dispose();
			radiusSquadSprite = null;
		}
		radiusImg = null;
		radiusSquadImg = null;
		alphaModifierStrong2Weak = null;
		alphaModifierWeak2Strong = null;
	}
}
