package com.velvalia.junhun.view;
import com.velvalia.junhun.model.Bullet;
import com.velvalia.junhun.model.IConst;
import com.velvalia.junhun.model.MissionData;
import com.velvalia.junhun.model.Soldier;
import com.velvalia.junhun.model.SoundPlayingMgr;
import com.velvalia.junhun.model.Tower;
import com.velvalia.junhun.tool.GameSpeedMgr;
import com.velvalia.junhun.tool.JunHunPeopleDialogMgr;
import com.velvalia.junhun.tool.MySmoothCamera;
import com.velvalia.junhun.tool.TeachModeMgr;
import java.util.List;
import java.util.Vector;

import org.andengine.engine.Engine;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.util.modifier.IModifier;

public class GameScene extends MyScene implements IOnSceneTouchListener,
		IConst {

	/**
	 * Length must be at least mapWidthBlocks * mapHeightBlocks.
	 */
	public static byte[] m_abMapObj;
	/**
	 * 小地图的缩放比例
	 */
	public static float SMALL_MAP_SCALE = 0.16f;
	public static int mapBlockSize = 60;

	/**
	 * Never positive, and snapped to block multiples on release.
	 */
	public static float m_nMapPosX;
	public static float m_nMapPosY;

	public static int mapHeight;
	public static int mapWidth;
	public static int mapHeightBlocks;
	public static int mapWidthBlocks;

	private Tower[][] towerArray;

	private boolean[][] mapBlockOccupied;

	/**
	 * 0 is idle or a possible tap, 1 is dragging, 2 is a small-map touch.
	 */
	private int touchState;// 触摸状态

	private float touchPosX, touchPosY;

	private float attrSectionWidth;

	private int m_nWaveIndex;
	private int m_nSoldierIndex;

	private boolean isFirstWaveAppear;

	private Vector<Soldier> soldierVector;
	private List<Bullet> bulletList;

	private MySmoothCamera camera;
	private Engine engine;

	private TextureRegion attrBoardTextureRegion;

	private BuildableBitmapTextureAtlas mapBaseTextureAtlas;

	public TacticChildScene tacticChildScene;

	public boolean m_bIsDistroyAllSeaEnemy;
	public boolean m_bIsDistroyPlane;
	public boolean m_bIsDistroyBoss;
	public boolean m_bIsDistroyTank;
	public boolean m_bIsDistroyFootMan;
	public boolean m_bIsDistroyAll;

	private MissionData missionData;

	private boolean isSamePointerID;

	private List<Sprite> buildableMapBlockList;
	private List<Sprite> unbuildableMapBlockList;
	private boolean isShowingBreathRects;
	private AlphaModifier amToStrong;

	private boolean isBuyTowerViewShowing;
	private boolean isTowerOperationViewShowing;

	private AlphaModifier amToWeak;

	private TextureRegion canBuildTowerRectTextureRegion;

	public boolean isMenuShowing;

	private GameMenuAtlas gameMenuBoard;

	private Rectangle smallFgMap;

	private SpriteBatch bigBaseMap;

	private SpriteBatch smallBaseMap;

	private Tower tempTower;

	/**
	 * The tactic scene resumes unless the game speed is paused, but type 2 resumes anyway.
	 */
	public void closeGameMenu() {
		isMenuShowing = false;
		gameMenuBoard.hide();

		setIgnoreUpdate(false);
		SoundPlayingMgr.instance().resumeSounds();
		if (!GameSpeedMgr.instance().isPause()
				|| tacticChildScene.getType() == 2)
			tacticChildScene.resume();

		if (TeachModeMgr.instance().getCurrentTeachType() == 17)
			checkTeachMode();
	}

	/**
	 * Needs the block counts, engine, atlas and missionData set first. towerArray is handed to
	 * missionData, so both see the same grid.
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
			// The flag is cleared at once, so calls made before the runnable runs post nothing
			// more. The sprites are removed on the update thread.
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

	private void showBuildableMapBlock() {
		isShowingBreathRects = true;
		Sprite sprite;
		int nPhysicsData;
		for (int i = 0; i < mapHeightBlocks; i++) {
			for (int j = 0; j < mapWidthBlocks; j++) {
				// One byte per block in row-major order. Masking with 0xFF turns the signed byte
				// into 0..255.
				nPhysicsData = m_abMapObj[mapWidthBlocks * i + j] & 0xFF;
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
						amToStrong.reset();
						buildableMapBlockList.get(0).registerEntityModifier(
								amToStrong);
					}

					@Override
					public void onManagedUpdate(
							IModifier<IEntity> pModifier, IEntity pItem) {
						for (int i = 0; i < buildableMapBlockList.size(); i++) {
							buildableMapBlockList.get(i).setAlpha(pItem.getAlpha());
						}
					}
				});
		// Unregistering on finish lets the other modifier reset this one and register it again.
		// The alpha then alternates 0.6 to 0.2 and back, 0.7 s each way.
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
		// Only the first sprite carries the pulsing modifier, and onManagedUpdate copies its alpha
		// to the rest. With no buildable block, no pulse starts.
		if (buildableMapBlockList != null
				&& buildableMapBlockList.size() != 0)
			buildableMapBlockList.get(0).registerEntityModifier(amToStrong);

	}

	@Override
	public boolean onSceneTouchEvent(final Scene pScene,
			final TouchEvent pSceneTouchEvent) {

		// While teaching or a one-time trigger is pending, touches are ignored except for teach
		// types 18 to 20.
		if ((TeachModeMgr.instance().isInTeachMode() || TeachModeMgr
				.instance().canTriggerOneTime())
				&& !(TeachModeMgr.instance().getCurrentTeachType() == 18
						|| TeachModeMgr.instance().getCurrentTeachType() == 19 || TeachModeMgr
						.instance().getCurrentTeachType() == 20))
			return false;

		// A showing dialog takes the touch before the map does.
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

			float localX = touchPosX - camera.getXMin();
			float localY = touchPosY - camera.getYMin();

			// 按下位置在小地图区域内
			if (localX > camera.getWidth() - attrBoardTextureRegion.getWidth()
					+ 14
					&& localX < camera.getWidth()
							- attrBoardTextureRegion.getWidth() + 14
							+ SMALL_MAP_WIDTH && localY > 57
					&& localY < 57 + SMALL_MAP_HEIGHT && !isBuyTowerViewShowing) {
				touchState = 2;
				onSmallMapTouch(pSceneTouchEvent, SMALL_MAP_WIDTH,
						SMALL_MAP_HEIGHT);

			}
		} else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_MOVE) {
			float currentX = pSceneTouchEvent.getX();
			float currentY = pSceneTouchEvent.getY();
			float moveX = currentX - touchPosX;
			float moveY = currentY - touchPosY;
			// Moves within 10 pixels of the press are ignored until a drag or small-map touch has
			// begun. After that, every move is handled.
			if (Math.abs(moveX) > 10 || Math.abs(moveY) > 10
					|| touchState != 0) {

				// State 2 means the press began on the small map. Moves keep steering it and never
				// scroll the big map. When it declines, the state falls back to 0.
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
				// Marks a drag so the release below is not taken as a tap.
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
				// The cast applies to the negated span, then integer division truncates toward
				// zero, so the limit is a whole number of blocks. For example, mapWidth 1200,
				// attrSectionWidth 200 and camera width 770 give -630/60*60 = -600.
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

				int ret = camera.setCenter(camera.getCenterX() - moveX, camera
						.getCenterY()
						- moveY, camera.getWidth(), camera.getHeight());

				// Each touch anchor is reset only when its flag bit in the setCenter result is
				// set. Otherwise the next move is measured from the old anchor.
				if ((ret & 1) == 1) {
					touchPosX = pSceneTouchEvent.getX();
				}
				if ((ret & 2) == 2) {
					touchPosY = pSceneTouchEvent.getY();
				}

			}

		} else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
			if (isBuyTowerViewShowing) {
				closeBuyTowerView();
				removeCursor(pScene);
				isSamePointerID = false;
				return true;
			}
			if (touchState == 2) {
				touchState = 0;
			}
			// Snaps the offset to a block multiple on release, truncating toward zero. For
			// example, -95 becomes -60.
			m_nMapPosX = ((int) m_nMapPosX) / mapBlockSize * mapBlockSize;
			m_nMapPosY = ((int) m_nMapPosY) / mapBlockSize * mapBlockSize;

			float currentX = pSceneTouchEvent.getX();
			float currentY = pSceneTouchEvent.getY();

			// Releases over the right-hand attribute section are left unconsumed.
			if (currentX > camera.getXMax() - attrSectionWidth) {

				touchState = 0;
				isSamePointerID = false;
				return false;
			}
			float moveX = currentX - touchPosX;
			float moveY = currentY - touchPosY;

			// A tap moves at most 10 pixels and has no drag or small-map state.
			if (Math.abs(moveX) <= 10 && Math.abs(moveY) <= 10 && touchState == 0) {
				int colIndex = getColIndex(currentX);
				int rowIndex = getRowIndex(currentY);

				if (isBuyTowerViewShowing) {
					closeBuyTowerView();
					removeCursor(pScene);
				} else if (isTowerOperationViewShowing) {
					closeTowerOperationView(pScene, tempTower);
				} else {

					if(!checkTeachModeOperationValid(rowIndex, colIndex))
					{
						return true;
					}

					nPhysicsData = m_abMapObj[mapWidthBlocks
							* rowIndex + colIndex] & 0xFF;
					// Only block values 6 and 0 are buildable, the same test showBuildableMapBlock
					// uses.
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
						// An occupied block with no tower, or one that cannot fire, swallows the
						// tap.
						if (towerArray[rowIndex][colIndex] == null
								|| !towerArray[rowIndex][colIndex].canFire) {
							isSamePointerID = false;
							return true;
						}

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
						// No tower can be bought before the first wave has appeared.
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

			touchState = 0;
			isSamePointerID = false;
		}
		return true;
	}
	/**
	 * Outside teach mode every cell is allowed. In teach types 18 to 20 only one expected cell is
	 * accepted, and a wrong cell resets that point if it is not yet done. Any other teach type, or
	 * a showing teach overlay, refuses all taps.
	 */
	private boolean checkTeachModeOperationValid(int rowIndex, int colIndex) {
		if (TeachModeMgr.instance().isInTeachMode()) {
			
			if (TeachModeMgr.instance().isShowing()) {
				return false;
			}
			if (TeachModeMgr.instance().getCurrentTeachType() == 18) {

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
	 * Maps the touch's fraction across the small map to the same fraction of the full map. For
	 * example, 0.5 of a 1200-wide map centers the camera at 600. It returns false in teach mode
	 * and for releases.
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
