/*
 * Singleton holding the game speed (pause, normal or double) and switching it. Pausing attaches an
 * empty, background-less pause scene as a child of the caller's scene. switchSpeedMode cycles
 * normal, double, pause and back; on pause it also copies and clears the HUD's touch areas, and
 * the next switch restores them. Teach-mode pauses keep their own saved speed, separate from the
 * ordinary pause/resume pair.
 */
package com.velvalia.junhun.tool;

import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.view.MyHUD;

import org.andengine.engine.Engine;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.util.adt.list.SmartList;

/**
 * 游戏速度管理
 * 
 * @description 负责游戏速度的变化与暂停
 */
public class GameSpeedMgr {

	// 游戏的速度设置，共三个：暂停，正常，2倍速
	public static final int SPEED_PAUSE = 0;
	public static final int SPEED_NORMAL = 1;
	public static final int SPEED_DOUBLE = 2;
	private int gameSpeed = SPEED_NORMAL;

	// 暂停时，会将暂停前的速度赋值到该变量
	private int gameSpeedBeforePause;
	/**
	 * SPEED_PAUSE, which is the default 0, here means no teach-mode pause is active.
	 */
	private int gameSpeedBeforePauseForTeachMode;

	/**
	 * Copy of the HUD touch areas taken when switchSpeedMode pauses; isRestored marks that it
	 * still has to be put back.
	 */
	private SmartList<ITouchArea> storedTouchAreas;
	private boolean isRestored = false;
	private boolean isTacticPause = false;

	// 锁定后不允许切换游戏速度
	private boolean isLock = false;
	
	// 游戏中使用的单例实例变量
	private static GameSpeedMgr instance = new GameSpeedMgr();

	private Scene pauseScene = new Scene();

	private GameSpeedMgr() {
		pauseScene.setBackgroundEnabled(false);
	}

	public void reset() {
		gameSpeed = SPEED_NORMAL;
	}

	public void switchSpeedMode(Engine engine, Scene mOwnScene, Scene hudScene) {

		if (isLock) {
			return;
		}
		// Cycle: 1 becomes 2 (double); 2 becomes 3, which takes the else branch and pauses with 2
		// remembered; 0 becomes 1 and restores the HUD.
		gameSpeed++;
		if (gameSpeed <= SPEED_DOUBLE) {
			AppContext.getGameActivityInstace().gameScene.tacticChildScene
					.resume();
			if (isRestored) {
				isRestored = false;

				mOwnScene.clearChildScene();
				((MyHUD) hudScene).clearTouchAreasForced();
				for (int index = 0; index < storedTouchAreas.size(); index++) {
					((MyHUD) hudScene).registerTouchArea(storedTouchAreas
							.get(index));
				}
				((MyHUD) hudScene).setTouchAreaBindingOnActionDownEnabled(true);
			}
		} else {

			// gameSpeed was already incremented, so subtracting 1 recovers the speed before the
			// switch.
			gameSpeedBeforePause = gameSpeed - 1;
			// 设置游戏为暂停状态
			gameSpeed = SPEED_PAUSE;

			// 添加子画面
			mOwnScene.setChildScene(pauseScene, false, true, true);

			// 保存触摸区域，以便恢复
			storedTouchAreas = (SmartList<ITouchArea>) hudScene
					.getTouchAreas().clone();
			// The clone above must come first, because this empties the HUD's own list.
			hudScene.clearTouchAreas();
			isRestored = true;
			AppContext.getGameActivityInstace().gameScene.tacticChildScene
					.pause();
		}
	}

	public void lock() {
		isLock = true;
	}

	public boolean isLock() {
		return isLock;
	}

	public void unLock() {
		isLock = false;
	}

	/**
	 * @description 获得唯一实例
	 */
	static public GameSpeedMgr instance() {
		return instance;
	}

	/**
	 * @description 将游戏设为双倍速度
	 */
	public void doubleGameSpeed() {
		gameSpeed = SPEED_DOUBLE;
	}

	/**
	 * @description 将游戏设为正常速度
	 */
	public void normalGameSpeed() {
		gameSpeed = SPEED_NORMAL;
	}

	/**
	 * @description 暂停游戏
	 */
	public void pauseGameSpeed(Scene mOwnScene) {
		gameSpeedBeforePause = gameSpeed;
		// 设置游戏为暂停状态
		gameSpeed = SPEED_PAUSE;
		// 添加子画面
		mOwnScene.setChildScene(pauseScene, false, true, true);
	}

	/**
	 * @description 暂停游戏，但不暂停兵法
	 */
	public void pauseGameSpeedExceptTactic(Scene mOwnScene) {

		gameSpeedBeforePause = gameSpeed;
		// 设置游戏为暂停状态
		gameSpeed = SPEED_PAUSE;

		// 添加子画面
		mOwnScene.setChildScene(pauseScene, false, true, true);

	}

	/**
	 * @description 暂停游戏速度处理，为教程模式提供
	 */
	public void pauseGameForTeachMode() {

		// Only the first teach-mode pause records a speed, so nested calls are ignored. If the
		// game is already paused, 0 is stored and the matching resume changes nothing.
		if (gameSpeedBeforePauseForTeachMode == SPEED_PAUSE) {
			gameSpeedBeforePauseForTeachMode = gameSpeed;
			gameSpeed = SPEED_PAUSE;
		}

	}

	/**
	 * @description 恢复游戏速度处理，为教程模式提供
	 */
	public void resumeGameForTeachMode() {

		if (gameSpeedBeforePauseForTeachMode != SPEED_PAUSE) {

			gameSpeed = gameSpeedBeforePauseForTeachMode;
			gameSpeedBeforePauseForTeachMode = SPEED_PAUSE;
		}

	}

	/**
	 * @description 恢复暂停前的游戏速度，并取消子画面
	 */
	public void resumeGameSpeed(Scene mOwnScene) {
		// Restores the speed saved by the latest pauseGameSpeed, pauseGameSpeedExceptTactic or
		// pausing switchSpeedMode call.
		gameSpeed = gameSpeedBeforePause;

		// 取消子画面
		mOwnScene.clearChildScene();
		if (isTacticPause) {
			isTacticPause = false;
			AppContext.getGameActivityInstace().gameScene.tacticChildScene
					.resume();
		}
	}

	/**
	 * @description 获取游戏速度
	 * 
	 * @return 整型，代表游戏速度
	 */
	public int getGameSpeed() {

		// While paused this reports the pre-pause speed, for example 2 after pausing from double
		// speed; isPause detects the pause itself.
		return gameSpeed == SPEED_PAUSE ? gameSpeedBeforePause : gameSpeed;
	}

	/**
	 * @description 当前游戏是否处于暂停状态
	 * 
	 * @return 是否暂停
	 */
	public boolean isPause() {
		return gameSpeed == SPEED_PAUSE;
	}
}
