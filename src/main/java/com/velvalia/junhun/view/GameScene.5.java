package com.velvalia.junhun.view;
import com.velvalia.animationdecoder.version2.AnimationDecoder;
import com.velvalia.animationdecoder.version2.Animations;
import com.velvalia.animationdecoder.version2.ClipSprite;
import com.velvalia.junhun.dialog.DialogMgr;
import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.main.GameActivity;
import com.velvalia.junhun.main.UMengData;
import com.velvalia.junhun.model.IConst;
import com.velvalia.junhun.model.MissionData;
import com.velvalia.junhun.model.Soldier;
import com.velvalia.junhun.model.Troop;
import com.velvalia.junhun.model.stages.StageMgr;
import com.velvalia.junhun.tool.GameMenuSwitcher;
import com.velvalia.junhun.tool.GameSpeedMgr;
import com.velvalia.junhun.tool.JunHunPeopleDialogMgr;
import com.velvalia.junhun.tool.MissionMgr;
import com.velvalia.junhun.tool.MySmoothCamera;
import com.velvalia.junhun.tool.PeopleDialog;
import com.velvalia.junhun.tool.StoryOfBattleFieldAndCombatMgr;
import com.velvalia.junhun.tool.TeachModeMgr;
import com.velvalia.junhun.tool.Tool;
import com.velvalia.util.debug.JTLog;
import com.umeng.analytics.game.UMGameAgent;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public class GameScene extends MyScene implements IConst, IOnSceneTouchListener {
	// HP_BOARD
	public int					m_nTotalHP;
	public int					m_nMyHP;
	/**
	 * This is static, so the money value is shared by all GameScene instances and outlives a
	 * single scene.
	 */
	public static int			m_nMyMoney; // 游戏金币

	private Engine				engine;
	private MissionData			missionData;

	private GameActivity		activity;
	private MySmoothCamera		camera;
	private MyHUD				hud;

	private Troop[]				m_aTroop;
	private int					m_nWaveIndex;
	private int					m_nSoldierIndex;
	private List<Soldier>		soldierList;

	private Sprite				hpSprite;
	private Sprite				hpLightSprite;
	private float				hpPercent;
	private float				hpPercentLast;
	private int					hpCount;
	private SpriteBatch			hpSpriteBatch;
	private Font				mFont;
	private Text				hpText;
	private Sprite				attrBoard;

	private TextureRegion		goldSymbolTextureRegion;
	private TextureRegion[]		goldTextureRegions;
	private TextureRegion		buildingRectTextureRegion;
	private TextureRegion		buildingBgTextureRegion;
	private TextureRegion		decreaseHpSymbolTextureRegion;
	private TextureRegion[]		decreaseHpTextureRegions;
	private TextureRegion		dialogBoardTextureRegion;

	private TiledTextureRegion[]	personheadTiledTextureRegions;

	public TacticChildScene		tacticChildScene;
	public boolean				isMenuShowing;
	private boolean				isBuyTowerViewShowing;

	public boolean				isNeedOpenMissionBrifBoard;
	private boolean				isGameOver;
	private boolean				isGameOvering;
	private int					hpFlashingCounter;

	private GameOverScene		gameOverScene;
	private ClipSprite			gameCompleteAniamtion;

	/**
	 * 显示士兵死亡获得的金币，金币图标和数字向上飘动后消失
	 * 
	 * @param x
	 * @param y
	 * @param gold
	 */
	public void showSoldierDeadGold(float x, float y, final int gold) {
		// The icon and the digits drawn beside it float up together: 50 steps of 0.5 every 20 ms
		// moves them 25 units in about one second. Then they are removed on the update thread.
		final Sprite goldSymbol = new Sprite(0, 0, goldSymbolTextureRegion, engine.getVertexBufferObjectManager());
		goldSymbol.setPosition(x, y);
		attachChild(goldSymbol);

		new Thread() {
			@Override
			public void run() {
				final List<Sprite> goldList = Tool.drawNumberOneTimeAnchorLT(engine, GameScene.this, x + 45, y, -1,
						goldTextureRegions, gold, 999);
				for (int i = 0; i < 50; i++) {

					goldSymbol.setY(goldSymbol.getY() - .5f);
					// This z-index is kept above the building bar's 2147483607, so the floating
					// gold is drawn over it.
					goldSymbol.setZIndex(2147483617);
					for (int in = 0; in < goldList.size(); in++) {
						goldList.get(in).setZIndex(2147483617);
						goldList.get(in).setY(goldList.get(in).getY() - .5f);
					}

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

		final float POS_X = x - buildingBgTextureRegion.getWidth() / 2;
		final float POS_Y = y + 2;

		final Sprite buildingBg = new Sprite(POS_X, POS_Y, buildingBgTextureRegion, engine
				.getVertexBufferObjectManager());
		buildingBg.setZIndex(2147483607);
		attachChild(buildingBg);

		// The bar starts at zero width inside the background, offset by 2 on each side. It grows
		// toward the full width of its texture region.
		final Sprite buildingRect = new Sprite(2, 2, buildingRectTextureRegion, engine.getVertexBufferObjectManager());
		final float TOTAL_WIDTH = buildingRectTextureRegion.getWidth();
		buildingRect.setWidth(0);
		buildingBg.attachChild(buildingRect);

		new Thread() {
			@Override
			public void run() {
				// Progress counts milliseconds and only advances while the game is not paused. For
				// example, totalTime 2 gives TOTAL 2000, or 40 steps of 50 ms. The last width
				// drawn is 1950/2000 of the full bar before it is removed.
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

	public void showDecreaseBaseHP(float x, float y, final int gold) {
		final Sprite goldSymbol = new Sprite(0, 0, decreaseHpSymbolTextureRegion, engine
				.getVertexBufferObjectManager());
		goldSymbol.setPosition(x, y);
		attrBoard.attachChild(goldSymbol);

		new Thread() {
			@Override
			public void run() {
				// The digits are attached to attrBoard, not the scene, so x and y are in
				// attrBoard's coordinates.
				final List<Sprite> goldList = Tool.drawNumberOneTimeAnchorLT(engine, attrBoard, x + 25, y, -1,
						decreaseHpTextureRegions, gold, 999);
				for (int i = 0; i < 50; i++) {

					goldSymbol.setY(goldSymbol.getY() - .5f);
					goldSymbol.setZIndex(2147483617);
					for (int in = 0; in < goldList.size(); in++) {
						goldList.get(in).setZIndex(2147483617);
						goldList.get(in).setY(goldList.get(in).getY() - .5f);
					}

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

	public PeopleDialog createPeopleDialog(String cName, String content, int waveIndex, int number) {
		return createPeopleDialog(cName, content, waveIndex, number, 30);
	}

	public PeopleDialog createPeopleDialog(String cName, String content, int waveIndex, int number, int speed) {
		// Unknown names map to head 0. Any exception from the mapping, such as a null name, is
		// ignored and also leaves head 0.
		int index = 0;
		try {
			index = dialogPersonMapper(cName);
		} catch (Exception e) {

		}

		// The dialog id is built from stage, wave and number. Stage 3, wave 1, number 2 gives
		// "dialog_3_1_2".
		PeopleDialog dialog = new PeopleDialog(engine, hud, mFont, dialogBoardTextureRegion,
				personheadTiledTextureRegions[index], "dialog_" + AppContext.m_nCurrStage + "_" + waveIndex + "_"
						+ number, cName, content, 107, 44, 640 - 2, 1f, 3f, 40, speed, 1);
		JunHunPeopleDialogMgr.instance().addDialog(dialog);
		return dialog;
	}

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

	private void checkTeachMode() {
		camera.setCenter(400, 240);
		// A result of -1 means no teach step fired. Otherwise the game is paused and scene updates
		// are ignored before the step is shown.
		int ret = TeachModeMgr.instance().triggerTeachMode(9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21);

		if (ret != -1) {
			GameSpeedMgr.instance().pauseGameForTeachMode();
			setIgnoreUpdate(true);
			Rectangle rectangle = null;
			// Steps other than 18, 19 and 20 get a null highlight rectangle.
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
		// Skip the redraw when both the bar count and the percentage are unchanged.
		if ((int) (hpPercent * 156) == hpCount && hpPercentLast == hpPercent) {
			return;
		}

		hpPercentLast = hpPercent;
		hpCount = (int) (hpPercent * 156);
		hpSpriteBatch.reset();
		// One sprite is drawn per 3 units of bar. For example, hpPercent 0.5 gives hpCount 78,
		// which is 26 sprites at x = 0, 3, ..., 75.
		for (int i = 0; i < hpCount / 3; i++) {
			hpSprite.setX(i * 3);
			hpSpriteBatch.draw(hpSprite);
		}
		hpSpriteBatch.submit();
		hpText.setText(Tool.intTo2BitsString(m_nMyHP) + "/" + Tool.intTo2BitsString(m_nTotalHP));

		// A flash already running with more than 2 rounds left is extended by resetting the
		// counter, not by starting another thread. Each round takes about 100 ms, so 10 rounds
		// flash for about one second.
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
						}
					}
				}
			}.start();
		} else {
			hpFlashingCounter = 10;
		}

	}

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

		// Back is ignored during teaching, dialogs and after the game has ended.
		if (TeachModeMgr.instance().isInTeachMode() || TeachModeMgr.instance().canTriggerOneTime()
				|| DialogMgr.instance().isShowing() || isGameOver || gameOverScene.isShowing()) {
			return;
		}
		if (isBuyTowerViewShowing) {
			closeBuyTowerView();
			removeCursor(GameScene.this);
		} else {
			if (!JunHunPeopleDialogMgr.instance().isShowing()) {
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
		// Guards against a second win call. isGameOver is set before the result is committed.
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
		// The win animation plays once. Its finish listener hides it and opens the mission brief,
		// so the win board is not opened here, unlike gameLose.
		animation.setPlayCountMax(1);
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
		// The score uses the HP lost. For example, total 20 with 15 left commits 5.
		gameOverScene.commitGameScore(m_nTotalHP - m_nMyHP, m_nMyMoney);
	}

	public boolean isWin() {
		return isGameOver;
	}

	/**
	 * 游戏失败
	 */
	public void gameLose() {
		// A win or an earlier loss already ends the game, so only the first end result applies.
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
		// Setting the index to the wave's soldier count marks the whole wave as issued. Every
		// soldier in the list then takes 99999 damage.
		m_nSoldierIndex = troop.m_nSoldierCnt;
		for (int i = 0; i < soldierList.size(); i++) {
			soldierList.get(i).decreaseHP(99999);
		}
	}

	public void proceedNextStage() {
		// After stages 8 and 17 the game returns to the main menu with an action that does
		// nothing. Every other stage advances by one.
		if (AppContext.m_nCurrStage == 8 || AppContext.m_nCurrStage == 17) {
			Runnable aciton = new Runnable() {

				@Override
				public void run() {
				}
			};
			AppContext.getGameActivityInstace().changeToMainMenuScene(aciton);
		} else {
			AppContext.m_nCurrStage++;

			if (StoryOfBattleFieldAndCombatMgr.instance().checkShouldShowCombatStory(AppContext.m_nCurrStage)) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						AppContext.getGameActivityInstace().changeToGameScene();
					}
				};
				// -1 is passed as the battlefield index, together with the new stage as the combat
				// index.
				AppContext.getGameActivityInstace().storyScene.setBattleFieldOrCombatIndex(-1, AppContext.m_nCurrStage);
				AppContext.getGameActivityInstace().changeToStoryScene(runnable);
			} else {
				AppContext.getGameActivityInstace().changeToGameScene();
			}

		}
	}

	private void loadStageFile(int m_nCurrStage) {
		byte[] abStage = loadFile("stage/" + m_nCurrStage + ".stage");

		// loadFile returns null on any failure, and then the stage is not parsed.
		if (abStage != null) {
			parseStageFile(abStage);
		}
	}

	private byte[] loadFile(String FilePath) {
		byte[] bRet = null;

		try {
			InputStream is = activity.getResources().getAssets().open(FilePath);
			DataInputStream dis = new DataInputStream(is);
			// At most 30720 bytes are kept, from one read call. An empty file makes read return
			// -1, so the array allocation throws and null is returned.
			byte[] abTmp = new byte[30 * 1024];
			int nLen = dis.read(abTmp);
			bRet = new byte[nLen];
			System.arraycopy(abTmp, 0, bRet, 0, nLen);
		} catch (Exception e) {
			JTLog.e("GameScene", "读取文件错误" + FilePath);
		}

		return bRet;
	}
}
