package com.velvalia.junhun.view;

import com.velvalia.animationdecoder.version2.AnimationDecoder;
import com.velvalia.animationdecoder.version2.Animations;
import com.velvalia.animationdecoder.version2.ClipSprite;
import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.main.GameActivity;
import com.velvalia.junhun.model.BloodBand;
import com.velvalia.junhun.model.Bullet;
import com.velvalia.junhun.model.IConst;
import com.velvalia.junhun.model.MissionData;
import com.velvalia.junhun.model.Soldier;
import com.velvalia.junhun.model.SoldierType;
import com.velvalia.junhun.model.Tower;
import com.velvalia.junhun.model.Troop;
import com.velvalia.junhun.model.techtree.TechTree;
import com.velvalia.junhun.tool.JunHunPeopleDialogMgr;
import com.velvalia.junhun.tool.MissionMgr;
import com.velvalia.junhun.tool.MySmoothCamera;
import com.velvalia.junhun.tool.ScreenViberator;
import com.velvalia.junhun.tool.TeachModeMgr;
import com.velvalia.junhun.tool.Tool;
import com.velvalia.util.debug.JTLog;
import java.util.List;
import java.util.Vector;

import org.andengine.engine.Engine;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.color.Color;

/**
 * The game scene. Holds the per-frame logic for enemy waves, towers, bullets and soldiers,
 * plus money, base HP and soldier management.
 */
public class GameScene extends MyScene implements IConst,
	IOnSceneTouchListener {

	// 上屏兵种数组
	public SoldierType[] m_aSoldierType;
	// 波
	private Troop[] m_aTroop;
	// 自己的血量
	public int m_nMyHP;
	public int m_nTotalHP;
	// 地图块数
	public static int mapHeightBlocks;
	public static int mapWidthBlocks;
	public static int mapBlockSize = 60;

	// 地图块上的塔
	private Tower[][] towerArray;
	// 存放地块是否被塔占用
	private boolean[][] mapBlockOccupied;
	private int[] soldierUnitRaceArray;
	private int m_nWaveIndex; // 波索引
	private int m_nSoldierIndex; // 兵索引

	public boolean isGamePaused;

	private GameActivity activity;
	private Engine engine;

	private MySmoothCamera camera;

	// 兵
	private Vector<Soldier> soldierVector;
	private List<Soldier> soldierList;

	// 子弹列表
	private List<Bullet> bulletList;

	// 特效列表
	private List<ClipSprite> effectList;

	public TacticChildScene tacticChildScene;

	private TextureRegion bloodBgImg;
	private TiledTextureRegion bloodImg;

	// 飞行单位的影子
	public static TextureRegion[][] planesShadowTextureRegions;

	// 资源数字的精灵集合
	private List<Sprite> resourcesNumberSprites;
	// 资源数字的图集
	private TextureRegion resourcesNumberTextureRegions[];
	private TowerUpgradeAndSellModel towerUpgradeAndSellModel;
	private BuildingTowerSideBoard buildingTowerSideBoard;
	// m_nMyMoney 我的资源
	public static int m_nMyMoney;
	// 属性板
	private Sprite attrBoard;
	private Rectangle smallFgMap;
	private float hpPercent;

	private MissionData missionData;

	private void enemyWaveLogic(float pSecondsElapsed) {
		if (isGameOvering) {
			return;
		}
		isFirstWaveAppear = true;
		if (TeachModeMgr.instance().canTriggerOneTime()){ // 教学模式下触发一次，游戏暂停
			isGamePaused = true;
			TeachModeMgr.instance().triggeredOneTime();
			checkTeachMode();
		} else if (!JunHunPeopleDialogMgr.instance().isDialogShown("dialog_" + AppContext.m_nCurrStage + "_" + m_nWaveIndex
					+ "_0")) // 波开始前
			{
				JunHunPeopleDialogMgr.instance()
						.showDialog("dialog_" + AppContext.m_nCurrStage + "_" + m_nWaveIndex + "_0");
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
					int soldierID = soldierUnitRaceArray[m_nWaveIndex];
					troop.playSound(soldierID);
				}

				if (m_nSoldierIndex < troop.m_nSoldierCnt) {
						addOneSoldier(troop);
				}
				// Checked after spawning: addOneSoldier always adds when the field is empty, so
				// the field is empty here only once every soldier of the wave has spawned and been
				// removed. Only then does the wave close.
				if (soldierVector.size() == 0) {

					missionData.setMoneyLeft(m_nMyMoney);
					missionData.setTowerArray(towerArray);
						// The wave's money and towers are committed before nextWave, so they are
						// recorded under the wave that just ended.
						MissionMgr.instance().commitMissionData(missionData); // 提交本波的战场信息Money和Tower
					missionData.nextWave(); // 保存完毕，进入下一波

					m_nWaveIndex++; // 波索引增
					m_nSoldierIndex = 0; // 士兵索引归0
					moveTelescope(this.m_nWaveIndex);

					// 下一波出兵前播放提示语
					if (m_nWaveIndex < m_aTroop.length) {
							// Uses the finished wave's troop object, with the next wave's entry
							// from soldierUnitRaceArray.
							int soldierID = soldierUnitRaceArray[m_nWaveIndex];
						troop.playSound(soldierID);
					}

					if (TeachModeMgr.instance().getCurrentTeachType() == 19) {
						checkTeachMode();
					}
				}
			} else {
				gameWin();
			}
		}
	}

	private void towerLogic(float pSecondsElapsed) {
		boolean existRadarTower = false;

		// Radar towers patrol in a pass of their own before any other tower locks or fires. The
		// second pass skips them.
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
					if (tower.isReadyToFire(pSecondsElapsed) == false)// 如果没有准备好
					{
						continue;
					} else if (tower.towerType.m_nTowerID == 5
							|| tower.towerType.m_nTowerID == 6) { // 布雷的塔
						// Mine towers skip clearUnavailableTargets below, as do towers that are
						// not ready.
						tower.putMines();
						continue;
					} else {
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
							tower.lockTarget(soldierVector);
							tower.fire();
						}
					}

					// 清除无效目标
					tower.clearUnavailableTargets();
				}
			}
		}

		// Without a radar tower on the map, every soldier gets hideInvisibleSoldier each frame.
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
				// The bullet was just removed, so the next one has shifted into slot i and the
				// index steps back. The release is queued on the update thread, not run inline.
				i--;
				JTLog.d("GameScene", "bulletVector.size() = " + bulletList.size());

			} else {
				bullet.logic(soldierList);
			}
		}
	}

	// 兵
	private void soldierLogic(float pSecondsElapsed) {
		// Dead and escaped soldiers are removed from soldierVector inside the branch, so the index
		// steps back to avoid skipping the next one. A soldier that can still pay is paid this
		// frame, and its death or escape is handled on a later pass.
		for (int i = 0; i < soldierVector.size(); ++i) // 遍历士兵
		{
			Soldier soldier = soldierVector.elementAt(i);
			if (soldier.canAddMoney()) {
				soldier.moneyAdded();
				dealSoldierMoneyAdd(soldier);
			} else if (soldier.getIsDead()) {
				dealSoldierDead(soldier);
				--i;
			} else if (soldier.getIsEscaped()) {
				dealSoldierEscape(soldier);
				--i;
			} else {
				if (soldier.isPlayingDead()) {
					continue;
				}
				if (soldier.m_bFire) {
					// Each effect is bound or unbound only when its flag changes, so repeated
					// frames do not stack effects.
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
				soldier.logic(pSecondsElapsed);
			}
		}

		// Passing false defers the child reorder to the scene's next update.
		this.sortChildren(false);
	}

	// 策略
	private void tacticLogic(float pSecondsElapsed) {
	}

	private static float getCenterPosX(ITextureRegion src, Sprite dst) {
		// Centers src inside dst. For example, dst at x 100 with width 60 and src width 40 gives
		// 110.
		return dst.getX() + (dst.getWidth() - src.getWidth()) / 2;
	}

	private static float getCenterPosY(ITextureRegion src, Sprite dst) {
		return dst.getY() + (dst.getHeight() - src.getHeight()) / 2;
	}

	private boolean isFirstWaveAppear;
	private boolean isGameOvering;

	public void addMoney(int value) {
		m_nMyMoney += value;
		// Capped at 999, the largest value the counter draws. For example, 950 + 80 gives 999.
		if (m_nMyMoney > 999) {
			m_nMyMoney = 999;
		}

		buildingTowerSideBoard.realTimeMoneyChange(m_nMyMoney);
		towerUpgradeAndSellModel.realTimeMoneyChange(m_nMyMoney);

		Tool.drawNumberAnchorRT(engine, attrBoard, resourcesNumberSprites,
				205, 27 - resourcesNumberSprites.get(0).getHeight() / 2, -6,
				resourcesNumberTextureRegions, m_nMyMoney, 999);
	}

	public void deductMoney(int value) {

		m_nMyMoney -= value;
		// Floored at 0, so a deduction larger than the balance empties it.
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
		int m_nBonus = soldier.troop.getSoldierProperty(
				soldier.m_nSoldierIndex, 3);
		// The sum is scaled by the rate and truncated. For example, (10 + 2) * 1.5 gives 18.
		m_nBonus = (int) ((m_nBonus + TechTree.instance()
				.getActivityTechEffect(TechTree.instance().findNodeByName("斗志"))) * soldier.m_nMoneyRate);
		addMoney(m_nBonus);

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
			showDecreaseBaseHP(100, 230, dAMAGE);
			// Damage equal to the remaining HP also ends the game. isGameOvering blocks further
			// damage and wave logic. gameLose runs 400 ms later on a separate thread.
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

						gameLose();
					}
				}.start();

			}
			hpPercent = (float) m_nMyHP / m_nTotalHP;
			controlHpFlash();
		}
	}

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
			// Drops new mines that sit on an existing mine before anything is added.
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
		for (int i = 0; i < bulletList.size(); i++) {
			Bullet pastBullet = bulletList.get(i);
			if (pastBullet.type == 1) { // 表明是地雷
				for (Bullet currentBullet : pBullets) {

					// Matches by exact float position. The break is needed because removing from
					// pBullets while its for-each continues would throw
					// ConcurrentModificationException. Each placed mine cancels at most one new
					// one.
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
			Soldier soldier = soldierVector.elementAt(size - 1);
			if (soldier != null) {

				// The first soldier of a wave, or one spawning onto an empty field, enters at
				// once. Otherwise it waits for the last spawned soldier to leave the entry. When
				// property 0 is 2, indices not divisible by 3 wait only until it is half out. For
				// example, indices 1 and 2 follow closely, while 3 waits for a full exit.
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

		int soldierID = pTroop.getSoldierProperty(m_nSoldierIndex,
				2);
		int resID = m_aSoldierType[soldierID].m_nSoldierResId;
		Animations anim = AnimationDecoder.instance().getAnimations(
				"soldier/soldier" + resID);
		Soldier soldier = new Soldier(pTroop, m_aSoldierType[soldierID],
					m_nSoldierIndex, anim, engine.getVertexBufferObjectManager());
		soldier.addToEntity(this);
		soldier.startAnimation();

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

		boolean isHuman = (m_aSoldierType[soldierID].m_nRace == 0);
		// Animation
		Animations animDead = AnimationDecoder.instance().getAnimations(
				isHuman ? "soldier/soldier_dead" : "soldier/other_dead");
		// The death animation plays once instead of looping.
		animDead.setPlayCountMax(1);
		soldier.setDeadAnimation(animDead);
		soldier.setCurrentAnimationFPS(30);

		Rectangle pMapPointRectangle = new Rectangle(0, 0,
				0.5f * soldier.getWidth(), 0.5f * soldier.getHeight(),
				engine.getVertexBufferObjectManager());
		pMapPointRectangle.setColor(Color.RED);

		// 把此怪点与其在小地图上的元素关联
		soldier.bindPointInSmallMap(pMapPointRectangle);

		smallFgMap.attachChild(pMapPointRectangle); // 在小地图的前景地图上添加小点，并将二者绑在一起

		// Every soldier of a troop with fewer than 3 soldiers is a boss.
		if (pTroop.m_nSoldierCnt < 3) {
			soldier.isBoss = true; // 兵数少于3的波视为boss
			pTroop.hasBoss = true;
		}

		Sprite bloodBgSprite = new Sprite(0, 0, bloodBgImg,
				engine.getVertexBufferObjectManager());
		TiledSprite forgSprite = new TiledSprite(0, 0, bloodImg,
				engine.getVertexBufferObjectManager());

		BloodBand bloodBand = new BloodBand(bloodBgSprite, forgSprite);

		soldier.startMarch(); // 一个个地布兵
		soldier.bindBloodBand(bloodBand);

		// A soldier is kept in both soldierList and soldierVector. removeOneSoldier takes it out
		// of both, and they must stay in step.
		soldierList.add(soldier); // 链表
		soldierVector.addElement(soldier); // 向量
		JTLog.d("GameScene", "add soldierVector.size() = " + soldierVector.size());

		// Advanced only after a soldier is actually created. The early returns leave it unchanged,
		// so the spawn is retried on a later frame.
		m_nSoldierIndex++;
		int m_nSoldierCnt = pTroop.m_nSoldierCnt;
	}

	public void removeEffect(ClipSprite effect) {
		this.effectList.remove(effect);
	}

	public void addEffect(ClipSprite effect) {
		this.effectList.add(effect);
	}

	public void removeTower(Tower tower) {
		// The grid cell comes from the tower's position, so the tower must still sit where it was
		// placed.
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

		soldier.stopAnimation();
		soldierList.remove(soldier);
		soldier.removeFromEntity(this);

		// 移除小地图上的点
		activity.removeEntityThreadSafely(soldier.pointInSmallMap);
		soldierVector.removeElement(soldier);
		JTLog.d("GameScene", "remove soldierVector.size() = " + soldierVector.size());
	}

}
