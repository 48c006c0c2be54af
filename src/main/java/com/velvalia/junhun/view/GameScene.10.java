package com.velvalia.junhun.view;

import com.velvalia.animationdecoder.version2.AnimationDecoder;
import com.velvalia.animationdecoder.version2.Animations;
import com.velvalia.animationdecoder.version2.ClipSprite;
import com.velvalia.junhun.main.GameActivity;
import com.velvalia.junhun.model.Bullet;
import com.velvalia.junhun.model.IConst;
import com.velvalia.junhun.model.Soldier;
import com.velvalia.junhun.model.SoundPlayingMgr;
import com.velvalia.junhun.model.Tower;
import com.velvalia.junhun.model.TowerType;
import com.velvalia.junhun.model.techtree.TechTree;
import com.velvalia.junhun.tool.GameMenuSwitcher;
import com.velvalia.junhun.tool.GameSpeedMgr;
import com.velvalia.junhun.tool.MySmoothCamera;
import com.velvalia.junhun.tool.TeachModeMgr;
import java.util.List;
import java.util.Vector;

import org.andengine.engine.Engine;
import org.andengine.entity.Entity;
import org.andengine.entity.modifier.ScaleAtModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.Shape;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.util.color.Color;

public class GameScene extends MyScene implements IConst, IOnSceneTouchListener {

	public static int mapBlockSize = 60;

	public static byte[] m_abMapObj; // 地图网格块类型
	public static int mapWidthBlocks;
	public static int mapHeightBlocks;
	private float attrSectionWidth;

	private MyHUD hud;
	private AnimatedSprite cursor;
	private List<ClipSprite> towerBuildingAnimationSpriteList;

	private SpriteBatch smallBaseMap;
	private Sprite smallMapWindow;
	private Rectangle smallFgMap;
	private SpriteBatch bigBaseMap;
	private Rectangle buyTowerBackgroundRect;

	private TowerType[] m_aTowerType;

	private boolean[][] mapBlockOccupied;

	private boolean isBuyTowerViewShowing;
	private boolean isTowerOperationViewShowing;

	public boolean isMenuShowing;

	public static int m_nMyMoney;
	public int m_nMyHP;
	public int m_nTotalHP;

	private GameActivity activity;
	private Engine engine;

	private MySmoothCamera camera;

	public GameMenuMissionBrief gameMenuMissionBrief;

	private BuildingTowerSideBoard buildingTowerSideBoard;
	private TowerUpgradeAndSellModel towerUpgradeAndSellModel;

	public TacticChildScene tacticChildScene;
	private GameMenuAtlas gameMenuBoard;

	private Tower[][] towerArray;
	private List<Bullet> bulletList;
	private Vector<Soldier> soldierVector;

	public GameMenuWeaponPurchase gameMenuWeaponPurchase;
	public boolean isNeedOpenMissionBrifBoard;
	private boolean isGameOver;

	private float hpPercent;

	/**
	 * Direction 0 steps right, 1 down, 2 left and 3 up; any other value returns the current block
	 * itself.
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

		if (mapWidthBlocks * m_nCurrMapRow + m_nCurrMapCol < mapWidthBlocks * mapHeightBlocks && mapWidthBlocks * m_nCurrMapRow + m_nCurrMapCol >= 0
				&& m_nCurrMapCol >= 0 && m_nCurrMapCol < mapWidthBlocks && m_nCurrMapRow < mapHeightBlocks) {
			nMapData = m_abMapObj[mapWidthBlocks * m_nCurrMapRow + m_nCurrMapCol];
		} else {
			// Any cell off the map reads as type 2, so probing a neighbour past the edge yields
			// that value instead of an out-of-bounds index.
			nMapData = 2;
		}

		return nMapData;
	}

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

		// In teach mode the boards are not refreshed with the live money.
		if (!TeachModeMgr.instance().isInTeachMode()) {
			buildingTowerSideBoard.realTimeMoneyChange(m_nMyMoney);
			towerUpgradeAndSellModel.realTimeMoneyChange(m_nMyMoney);
		}

	}

	public MyHUD getHUD() {
		return hud;
	}

	public void closeBuyTowerView() {

		// The flag keeps the close sound and hide from repeating when the view is already closed.
		if (isBuyTowerViewShowing) {
			SoundPlayingMgr.instance().playSound("sound_ui_tower_close_building_view.mp3");
			buildingTowerSideBoard.onHide();
			buyTowerBackgroundRect.setVisible(false);
			buyTowerBackgroundRect.setIgnoreUpdate(true);
			isBuyTowerViewShowing = false;
		}

	}

	public void buildOneTower(Scene scene, final float cursorX, final float cursorY, final int towerId) {
		TeachModeMgr.instance().pointTeachReached(TeachModeMgr.instance().getCurrentTeachType());
		TeachModeMgr.instance().stopMarkingRectFlash();
		if (TeachModeMgr.instance().getCurrentTeachType() == 18 || TeachModeMgr.instance().getCurrentTeachType() == 19
				|| TeachModeMgr.instance().getCurrentTeachType() == 20) {
			GameSpeedMgr.instance().resumeGameForTeachMode();
		}
		int colIndex = getColIndex(cursorX);
		int rowIndex = getRowIndex(cursorY);
		// The block is marked occupied at once, so it cannot be chosen again during construction;
		// towerArray is only filled when the building animation finishes.
		mapBlockOccupied[rowIndex][colIndex] = true;

		// Tower x is the block centre: cursorX 120 gives 150. The y adds 22, which is 44 - 22,
		// minus the per-type offset.
		float x = cursorX + mapBlockSize / 2;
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
		Runnable detatchBuildingTower = new Runnable() {

			public void run() {
				// The cleanup is queued on the update thread so detaching and disposing the sprite
				// never races the scene update.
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
		final Runnable buildingComplete = new Runnable() {

			public void run() {

				tower.buildingComplete();
				tower.setCurrentAnimationFPS(30);
				tower.setActionIndex(tower.getStandActionIndex());
				// After a 600 ms delay the teach check runs only for teach types 18 and 20, not
				// 19.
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

		final Runnable gotoBuildingComplete = new Runnable() {

			public void run() {
				towerBuildingAnimationSprite.setCurrentAnimationFPS(15);
				towerBuildingAnimationSprite.postCartoonOperationToQueue(1, 1, detatchBuildingTower);
				// The tower enters towerArray only here, after BUILDING_TIME has run.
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
		// With a tech effect of 25 the build takes 2 * (1 - 0.25) = 1.5 seconds; an effect of 0
		// keeps the full 2 seconds.
		showBuildingRect(x, y, BUILDING_TIME);
		towerBuildingAnimationSprite.setCurrentAnimationFPS(15);
		towerBuildingAnimationSprite.startAnimation();
		towerBuildingAnimationSprite.setX(x);
		towerBuildingAnimationSprite.setY(y + 15);
		// The int cast applies before the multiply, so towers lower on screen get a higher z index
		// and draw in front.
		towerBuildingAnimationSprite.setZIndex((int) tower.getY() * 100);
		towerBuildingAnimationSprite.setActionIndex(0);
		towerBuildingAnimationSprite.paintCartoon(this, 0);
		towerBuildingAnimationSprite.postCartoonOperationToQueue(0, BUILDING_TIME, gotoBuildingComplete);

		towerBuildingAnimationSpriteList.add(towerBuildingAnimationSprite);
		final Rectangle pointInSmallMap = new Rectangle(x - tower.getWidth() / 2, y - tower.getHeight() / 2, tower.getWidth() * 0.5f, tower.getHeight() * 0.5f, engine.getVertexBufferObjectManager());
		pointInSmallMap.setColor(Color.YELLOW);
		tower.bindPointInSmallMap(pointInSmallMap);
		smallFgMap.attachChild(pointInSmallMap);
		tower.setZIndex((int) tower.getY() * 100);
		attachChild(tower);
		// sortChildren is needed for the new z index to take effect.
		sortChildren();
		tower.startAnimation();

		int price = tower.getBuildPrice();
		// Money is deducted when building starts, not when it completes.
		deductMoney(price);
	}

	private void removeOneTower(Scene scene, Tower tower) {

		// The grid cell is found from the tower's centre, not its corner.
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
		// Towers that cannot fire get no operation view.
		if (!tower.canFire) {
			return;
		}

		SoundPlayingMgr.instance().playSound("sound_ui_tower_open_building_view.mp3");
		isTowerOperationViewShowing = true;

		// 显示那几个按钮
		if (tower.m_nCurrLevel == tower.towerType.m_abMatrix[TowerType.IDX_PRICE].length - 1) {
			buttonType = 1;
		}
		towerUpgradeAndSellModel.show(tower, buttonType);

		towerUpgradeAndSellModel.realTimeMoneyChange(m_nMyMoney);
	}

	// closes the operation window and hides the attack radius of the given tower, if any
	public void closeTowerOperationView(Scene scene, Tower targetTower) {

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
		// The int cast truncates toward zero, so 119 gives column 1, and -59 to -1 also give
		// column 0.
		return ((int) posX) / mapBlockSize;
	}

	// 得到点击到第几行（按照普通row col统筹）
	public static int getRowIndex(float posY) {
		return ((int) posY) / mapBlockSize;
	}

	public void registerTouchArea(Scene scene, Shape shape) {
		scene.registerTouchArea(shape);
		// Binding on action down sends the following move and up events to the shape that received
		// the down.
		scene.setTouchAreaBindingOnActionDownEnabled(true);
	}

	public void unregisterTouchArea(Scene scene, Sprite shape) {
		scene.unregisterTouchArea(shape);
	}

	// 根据地块的位置，得到他的横坐标
	public static float getCenteredSpritePosXByColIndex(int colIndex, float spriteWidth) {
		// spriteWidth is not used; the result is the block centre, so column 2 gives 150.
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
			smallMapWindow.setPosition(posX, posY);
		}
	}

	private void setSoldierOnFire(Soldier soldier) {
		// Only units of race 0 get the fire effect.
		if (soldier.m_nUnitRace == 0) {
			soldier.bindOnFireEffect();
		}
	}

	public void increaseBaseHp(int hp) {
		m_nMyHP += hp;

		// The HP is clamped to 0..m_nTotalHP, so a negative hp deals damage. m_nTotalHP must be
		// non-zero for hpPercent to be a real ratio.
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
	 * Hidden entities also skip updates, so they cost no per-frame work.
	 */
	private void setEntityVisible(Entity entity, boolean isVisible) {
		entity.setVisible(isVisible);
		entity.setIgnoreUpdate(!isVisible);
	}

	public void uninitialize() {

		// 清空士兵
		if (soldierVector != null) {
			// Soldiers are only removed from the vector; bullets and towers are also released and
			// disposed.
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
			// Fields are nulled, so a second call finds nothing left to free.
			towerArray = null;
		}

		soldierVector = null;
		bulletList = null;
		smallFgMap = null;
		smallBaseMap = null;
		bigBaseMap = null;
	}

	public void openGameMenu() {
		// Scene updates stop while the menu is open, and the tactic scene and sounds are paused
		// with it.
		setIgnoreUpdate(true);
		isMenuShowing = true;
		this.gameMenuBoard.show();
		GameMenuSwitcher.instance().startMapping();
		tacticChildScene.pause();
		SoundPlayingMgr.instance().pauseSounds();
	}

	public void openPurchaseSuperWeapon() {
		setIgnoreUpdate(true);
		isMenuShowing = true;
		this.gameMenuWeaponPurchase.show();
		tacticChildScene.pause();
		GameMenuSwitcher.instance().startMapping(4);

	}

	public void openMissionBrif() {
		// With no brief pending, this call resumes the scene instead.
		if (!isNeedOpenMissionBrifBoard) {
			setIgnoreUpdate(false);
			tacticChildScene.resume();
		} else {

			// After game over the brief shows its other button layout.
			if (isGameOver) {
				gameMenuMissionBrief.setShowMissionBoardButtonType(false);
			} else {
				gameMenuMissionBrief.setShowMissionBoardButtonType(true);
			}

			gameMenuMissionBrief.openFamusPeopleTalk();
			// The flag is cleared so the brief opens only once per request.
			isNeedOpenMissionBrifBoard = false;

			setIgnoreUpdate(true);
			isMenuShowing = true;
			this.gameMenuMissionBrief.showAlpha();
			this.gameMenuMissionBrief.show();
			this.gameMenuMissionBrief.onShow();
			// The board scales from 0 to 1 around its centre over 0.15 s, and the modifier removes
			// itself when done.
			ScaleAtModifier sam = new ScaleAtModifier(0.15f, 0.0f, 1.0f, gameMenuMissionBrief.getWidth() / 2, gameMenuMissionBrief.getHeight() / 2);
			sam.setAutoUnregisterWhenFinished(true);
			this.gameMenuMissionBrief.registerEntityModifier(sam);
			GameMenuSwitcher.instance().startMapping(2);
		}

	}

	public void closeMissionBrif() {
		// Scene updates restart, but the tactic scene is not resumed here.
		setIgnoreUpdate(false);
		isMenuShowing = false;
		this.gameMenuMissionBrief.hide();
	}

}
