package com.velvalia.junhun.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.model.stages.StageFlag;
import com.velvalia.junhun.model.techtree.TechNode;
import com.velvalia.junhun.model.techtree.TechTree;
import com.velvalia.junhun.tool.SuperWeaponMgr;
import com.velvalia.junhun.tool.TeachModeMgr;
import com.velvalia.junhun.tool.TextAnimation;
import com.velvalia.junhun.tool.Tool;
import com.velvalia.selfupdate.UpdateCheck;
import com.velvalia.util.debug.JTLog;
import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceGestureDetectorAdapter;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.TextureRegion;

public class MainMenuScene extends MyScene implements ScrollDetector.IScrollDetectorListener {
	private static boolean touchLock = false;
	public static boolean isLockTouch(IEntity pEntity) {
		return touchLock || pEntity.isVisible() == false;
	}
	private int currentBattleFieldIndex = 0;
	private ButtonSprite buttonStartGameEasy;
	private MyHUD backgroundHUD;
	private Camera camera;
	// ////////////////////////////// teach mode //////////////
	private void checkCombatTeachMode() {
		// -1 means no teach step was triggered.
		int ret = TeachModeMgr.instance().triggerTeachMode(1);
		if (ret != -1) {
			TeachModeMgr.instance().setParent(backgroundHUD, MainMenuScene.this);
			TeachModeMgr.instance().prepareTeachSteps(ret);
			// Highlights a start-button-sized area at 504,319.
			TeachModeMgr.instance().showTeachSteps(new Rectangle(504, 319, buttonStartGameEasy.getWidth(), buttonStartGameEasy.getHeight(), engine.getVertexBufferObjectManager()));
		}
	}

	private void checkTechTreeTeachMode() {
		int ret = TeachModeMgr.instance().triggerTeachMode(2, 3, 4, 5);
		if (ret != -1) {
			TeachModeMgr.instance().setParent(backgroundHUD, MainMenuScene.this);
			TeachModeMgr.instance().prepareTeachSteps(ret);
			Rectangle dstRect = null;
			// Step 2 highlights the whole camera. Steps 3 and 5 use fixed areas. Step 4 follows
			// the upgrade button, offset by 549,81.
			if (ret == 2) {
				dstRect = new Rectangle(0, 0, camera.getWidth(), camera.getHeight(), engine.getVertexBufferObjectManager());
			} else if (ret == 3) {
				dstRect = new Rectangle(378, 89, 70, 34, engine.getVertexBufferObjectManager());
			} else if (ret == 4) {
				dstRect = new Rectangle(buttonTechNodeUpgrade.getX() + 549, buttonTechNodeUpgrade.getY() + 81, buttonTechNodeUpgrade.getWidth(), buttonTechNodeUpgrade.getHeight(), engine.getVertexBufferObjectManager());
			} else if (ret == 5) {
				dstRect = new Rectangle(569, 93, 160, 44, engine.getVertexBufferObjectManager());
			}
			TeachModeMgr.instance().showTeachSteps(dstRect);
		}
	}

	private void checkSuperWeaponTeachMode() {
		int ret = TeachModeMgr.instance().triggerTeachMode(6, 7, 8);
		if (ret != -1) {
			TeachModeMgr.instance().setParent(backgroundHUD, MainMenuScene.this);
			TeachModeMgr.instance().prepareTeachSteps(ret);
			TeachModeMgr.instance().showTeachSteps(null);
		}
	}

	private void checkMainMenuTeachMode() {
		final int ret = TeachModeMgr.instance().triggerTeachMode(0);
		if (ret != -1) {
			// The static lock is set before the delayed thread starts so no touch or back press
			// gets through during the 1500 ms wait. It is cleared only after the teach steps are
			// shown.
			touchLock = true;
			new Thread() {
				public void run() {
					try {
						// An interrupt only shortens the wait. The teach steps are still shown and
						// the lock is still released.
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					TeachModeMgr.instance().setParent(backgroundHUD, MainMenuScene.this);
					TeachModeMgr.instance().prepareTeachSteps(ret);
					TeachModeMgr.instance().showTeachSteps(null);
					touchLock = false;
				}
			}.start();
		}
	}

	private ButtonSprite buttonLeft;
	private ButtonSprite buttonRight;

	/**
	 * show the 2 arrows
	 */
	private void showArrow() {
		buttonLeft.setVisible(true);
		buttonRight.setVisible(true);

	}

	/**
	 * hide the 2 arrows
	 */
	private void hideArrow() {
		// Tolerates the arrows not having been created yet.
		if (buttonLeft != null) {
			buttonLeft.setVisible(false);
		}
		if (buttonRight != null) {
			buttonRight.setVisible(false);
		}
	}

	public void onResume() {
		JTLog.e("MainMenuScene", "onResume");
	}

	public void onPause() {
		JTLog.e("MainMenuScene", "onPause");

	}

	private SmallScene currentSmallScene;

	/**
	 * on Show
	 */
	public void onShow() {
		// Only the battle field view needs its cover redrawn when shown again.
		if (currentSmallScene == battleFieldSmallScene) {
			toggleCover(currentBattleFieldIndex);
		}
		Log.e("", "start checking selfupgrade");
		UpdateCheck updateCheck = UpdateCheck.instance(AppContext.getGameActivityInstace());
		updateCheck.checkNewVersionDoInBackground();
	}

	private int sceneState = 0;
	private Rectangle fullScreenCover;

	/**
	 * on Back
	 */
	public void onKeyBack() {
		// Back is ignored while touches are locked, a teach step is showing, or the full-screen
		// cover is visible.
		if (touchLock == false && (TeachModeMgr.instance().isShowing() == false) && (fullScreenCover == null || fullScreenCover.isVisible() == false)) {
			// Gives a thread that has no Looper one before routing, since the router sends a
			// handler message.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			sceneRouterPressBack();
			if (Looper.myLooper() == null) {
				Looper.loop();
			}
		}
	}

	private void sceneRouterPressBack() {
		// State 0 hands the back press to the activity handler as message 0. Any other state steps
		// back by one. For example, 11 becomes 10 and returns to the combat scene, 5 becomes 4 and
		// is reset to 0 for the battle field, and 15 simply becomes 14.
		if (sceneState == 0) {
			AppContext.getGameActivityInstace().handler.sendEmptyMessage(0);
		} else {
			sceneState--;
			if (sceneState == 10) {
				sceneState = 10;
				changeToCombatScene(currentBattleFieldIndex);

			} else if (sceneState < 10) {
				sceneState = 0;
				changeToBattleFieldScene();

			}
		}

	}

	private SmallScene battleFieldSmallScene;
	private ButtonSprite gengduo;
	private TextureRegion[] techHavePointsNumberTextureRegion;
	private TextureRegion[] techLevelUpNeedPointsNumberTextureRegion;
	private TextureRegion[] techLineListTextureRegion;
	private List<Sprite> numberListOfLevelUpNeed;
	private List<Sprite> numberListOfHaveTechPoints;
	private Sprite techTreeSelected;
	private List<List<Sprite>> numberListOfSuperWeapons;
	private Sprite superWeaponBoard;
	private Sprite techIntroBoard;
	private Sprite techTreeBoard;
	private TiledSprite techRequestRank;

	// ////////////////////////////////////////////////////////////////////////////////////////////
	public boolean selectionRefresh(boolean isForceRefresh) {
		// Skipped while touches are locked or this scene is hidden, unless forced. The result is
		// always false.
		if (isLockTouch(MainMenuScene.this) && !isForceRefresh) {
			return false;
		}
		notifyTechCanUpgrade(canTechTreeUpgrade());
		// The five super weapon counts sit in two columns, at x 70 and x 416, and rows at y 127,
		// 229 and 332. numberListOfSuperWeapons must hold entries 0 to 4.
		Tool.drawNumberAnchorCenterTop(engine, superWeaponBoard, numberListOfSuperWeapons.get(0), 70, 127, 0, techHavePointsNumberTextureRegion, SuperWeaponMgr.instance().getBurningCount(), 99);
		Tool.drawNumberAnchorCenterTop(engine, superWeaponBoard, numberListOfSuperWeapons.get(1), 70, 229, 0, techHavePointsNumberTextureRegion, SuperWeaponMgr.instance().getLightCount(), 99);
		Tool.drawNumberAnchorCenterTop(engine, superWeaponBoard, numberListOfSuperWeapons.get(2), 70, 332, 0, techHavePointsNumberTextureRegion, SuperWeaponMgr.instance().getWaveCount(), 99);
		Tool.drawNumberAnchorCenterTop(engine, superWeaponBoard, numberListOfSuperWeapons.get(3), 416, 127, 0, techHavePointsNumberTextureRegion, SuperWeaponMgr.instance().getBomberCount(), 99);
		Tool.drawNumberAnchorCenterTop(engine, superWeaponBoard, numberListOfSuperWeapons.get(4), 416, 229, 0, techHavePointsNumberTextureRegion, SuperWeaponMgr.instance().getSnipeCount(), 99);
		Tool.drawNumberAnchorRT(engine, techIntroBoard, numberListOfHaveTechPoints, 167, 62, -3, techHavePointsNumberTextureRegion, TechTree.instance().getCurrentSP(), 9999);
		TechTree.instance().setLinesOpen(engine, techTreeBoard, techLineListTextureRegion);
		TechNode selectionNode = TechTree.instance().getSelection();
		if (selectionNode == null) {
			techTreeSelected.setVisible(false);
		} else {
			buttonTechNodeUpgrade.setEnabled(true);
			// A node at the level-5 constant cannot be upgraded further.
			if (selectionNode.m_level == TechNode.TECH_LEVEL_AVAILABLE_LEVEL_5) {
				buttonTechNodeUpgrade.setEnabled(false);
			}
			techTreeSelected.setVisible(true);
			// The selection marker is drawn 2 px right of and below the node position.
			float selectionTechNodeX = selectionNode.m_nPosX + 2;
			float selectionTechNodeY = selectionNode.m_nPosY + 2;
			techTreeSelected.setX(selectionTechNodeX);
			techTreeSelected.setY(selectionTechNodeY);
			Tool.drawNumberAnchorRT(engine, techIntroBoard, numberListOfLevelUpNeed, 167, 91, -3, techLevelUpNeedPointsNumberTextureRegion, selectionNode.getNextLevelPointsRequest(), 999);
			int rankLevel = selectionNode.getNextLevelRankRequest();
			// The rank request is used directly as a tile index, so it must be within the sprite's
			// tile count.
			techRequestRank.setCurrentTileIndex(rankLevel);
			techRequestRank.setVisible(true);
		}
		return false;

	}

	private ButtonSprite buttonTechNodeUpgrade;

	private boolean canTechTreeUpgrade() {
		// Upgrading needs nonzero points and at least one node able to level up.
		return TechTree.instance().getCurrentSP() != 0 && TechTree.instance().canAnyTechNodeLevelUp();
	}

	public class SelectionCallback {
		public void selectionChanged() {
			createTextAnimation("techNodeDescAnimation", techNodeDescAnimation, techNodeNextLevelDescAnimation);
			selectionRefresh(false);
			// Teach mode is checked only when the selected node's name equals "连击".
			if (TechTree.instance().getSelection().m_sName.equals("连击")) {
				checkTeachMode();
			}

		}
	}

	private Engine engine;
	private Font techNodeDescFont;
	private Font combatDescFont;
	private TextAnimation techNodeDescAnimation;
	private TextAnimation techNodeNextLevelDescAnimation;
	private TextAnimation combatDescAnimation;
	private Sprite rightIntroBoard;
	interface SmallSceneChangeListener {
		public void onFinish();
	}

	private void createCombatTitle() {
	}

	private void createCombatDesc() {
		// The first selected flag wins. With no selection, the old description is kept.
		if (combatFlag != null) {
			StageFlag selectedStageFlag = null;
			for (int i = 0; i < combatFlag.length; i++) {
				if (combatFlag[i].isSelected()) {
					selectedStageFlag = combatFlag[i];
					break;
				}
			}
			if (selectedStageFlag != null) {
				String combatDesc = selectedStageFlag.getBindedStage().getDesc();
				// The old animation is hidden and released before being replaced.
				if (combatDescAnimation != null) {
					combatDescAnimation.hide();
					combatDescAnimation.release();
				}
				combatDescAnimation = new TextAnimation(engine, rightIntroBoard, 18, 95, combatDescFont, combatDesc, 228, 1.0f, -1, 190, 30, 1);
				combatDescAnimation.show(true);
			}
		}
	}

	/**
	 * rebuilds the text animation named by targetName on the update thread
	 */
	private void createTextAnimation(String targetName, TextAnimation... target) {
		// Both branches post the same rebuild to the update thread. A name matching none of the
		// three does nothing.
		boolean isNeedCreate = false;
		if (target != null) {
			for (int i = 0; i < target.length; i++) {
				if (target[i] == null) {
					isNeedCreate = true;
					break;
				}
			}
		}
		if (!isNeedCreate) {
			AppContext.getGameActivityInstace().runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					if (targetName.equals("techNodeDescAnimation")) {
						createTechDesc();

					} else if (targetName.equals("combatTitleAnimation")) {
						createCombatTitle();

					} else if (targetName.equals("combatDescAnimation")) {
						createCombatDesc();
					}

				}
			});
		} else {
			AppContext.getGameActivityInstace().runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					if (targetName.equals("techNodeDescAnimation")) {
						createTechDesc();

					} else if (targetName.equals("combatTitleAnimation")) {
						createCombatTitle();

					} else if (targetName.equals("combatDescAnimation")) {
						createCombatDesc();
					}

				}
			});
		}
	}

	private StageFlag[] combatFlag;

	/**
	 * rebuilds the current and next level descriptions of the selected tech node.
	 */
	private void createTechDesc() {
		// With no selection, the existing descriptions stay as they are.
		if (TechTree.instance().getSelection() != null) {
			if (techNodeDescAnimation != null) {
				techNodeDescAnimation.hide();
				techNodeDescAnimation.release();
			}
			if (techNodeNextLevelDescAnimation != null) {
				techNodeNextLevelDescAnimation.hide();
				techNodeNextLevelDescAnimation.release();
			}
			// The current level text is placed at y 142 and the next level text at y 226 on the
			// same board.
			techNodeDescAnimation = new TextAnimation(engine, techIntroBoard, 14, 142, techNodeDescFont, TechTree.instance().getSelection().getCurrentLevelDesc(), 176, 1.0f, 4.0f, 60, 30, 1);
			techNodeDescAnimation.show();
			techNodeNextLevelDescAnimation = new TextAnimation(engine, techIntroBoard, 14, 226, techNodeDescFont, TechTree.instance().getSelection().getNextLevelDesc(), 176, 1.0f, 4.0f, 60, 30, 1);
			techNodeNextLevelDescAnimation.show();
		}
	}

	public void setMoreGamesButtonVisibility(boolean isVisible) {
		if (gengduo != null) {
			gengduo.setVisible(isVisible);
		}
	}
	/**
	 * used for swipe detection
	 */
	class GestureImpl extends SurfaceGestureDetectorAdapter {

		public GestureImpl(final Context pContext, final int pTriggerFlingVelocity, Handler handler) {
			super(pContext, pTriggerFlingVelocity,handler);
		}

		public GestureImpl(final Context pContext, Handler handler) {
			super(pContext,handler);
		}

		@Override
		protected boolean onSwipeLeft() {
			// Swipes are ignored in teach mode and reported as unhandled.
			if (TeachModeMgr.instance().isInTeachMode()) {
				return false;
			} else {
				// The index changes before toggleCover is called, and no bounds are applied here.
				toggleCover(++currentBattleFieldIndex);
				return true;
			}

		}

		@Override
		protected boolean onSwipeRight() {
			if (TeachModeMgr.instance().isInTeachMode()) {
				return false;
			} else {
				toggleCover(--currentBattleFieldIndex);
				return true;
			}
		}
	}

}
