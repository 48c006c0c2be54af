package com.velvalia.junhun.view;

import com.velvalia.animationdecoder.tools.FPSReporter;
import com.velvalia.animationdecoder.tools.InsertAnimationMgr;
import com.velvalia.animationdecoder.tools.TimeLimitedLogic;
import com.velvalia.animationdecoder.version2.ClipSprite;
import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.model.Bullet;
import com.velvalia.junhun.model.IConst;
import com.velvalia.junhun.model.Soldier;
import com.velvalia.junhun.model.Tower;
import com.velvalia.junhun.tool.SuperWeaponMgr;
import java.text.DecimalFormat;
import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.engine.handler.runnable.RunnableHandler;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.entity.util.FPSCounter;
import org.andengine.opengl.font.Font;
import org.andengine.util.HorizontalAlign;

/**
 * Main game scene. Sets up the update handlers that drive sprites, towers,
 * bullets and the HUD, and toggles the full-screen cover.
 */
public class GameScene extends MyScene implements
		IOnSceneTouchListener, IConst {

	private ClipSprite gameCompleteAniamtion;
	/**
	 * whether the game is over; while it is true the full-screen cover is
	 * shown
	 */
	private boolean isGameOver = false;
	private Engine engine;
	/**
	 * HUD of the scene
	 */
	private MyHUD hud;
	/**
	 * two dimension array with tower object, the location of the array memory
	 * tower's location in game
	 */
	private Tower[][] towerArray;
	/**
	 * a list with soldiers in this scene, use to manage quickly
	 */
	private List<Soldier> soldierList;
	/**
	 * a list with effects in this scene, use to manage quickly
	 */
	private List<ClipSprite> effectList;
	/**
	 * a list with bullets in this scene,use to manage and tracking quickly
	 */
	private List<Bullet> bulletList;
	/**
	 * tower building animations; null when no tower building animation is
	 * painting
	 */
	private List<ClipSprite> towerBuildingAnimationSpriteList;
	/** show tactic text menu,tactic ani */
	public TacticChildScene tacticChildScene;
	private Rectangle fullScreenCover;
	/**
	 * check menu scene is showing
	 */
	public boolean isMenuShowing = false;
	private Font mFont;

	// ======================================================
	// private method
	// ======================================================

	/**
	 * register the handlers that run the logic and draw this main scene's
	 * objects, such as soldiers, effects, bullets, towers and the HUD
	 */
	private void registerUpdateHandlers() {

		FPSCounter fpsCounter = new FPSCounter();
		engine.registerUpdateHandler(fpsCounter);

		// A capacity of 10 characters fits "FPS: " plus the five-character "00.00" format, e.g.
		// "FPS: 59.87".
		final Text fpsText = new Text(5, 5, mFont, "FPS:", "FPS: XXXXX".length(),
				new TextOptions(HorizontalAlign.LEFT), engine
						.getVertexBufferObjectManager());
		// The text is always built but shown and updated only in cheat mode.
		if (AppContext.CHEAT) {
			hud.attachChild(fpsText);
		}

		this.registerUpdateHandler(new TimerHandler(0.02f, true,
				new ITimerCallback() {

					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						// run the game logic every 0.02 second
						if (AppContext.CHEAT) {
							DecimalFormat df = new DecimalFormat("00.00");
							final String VALUE = df.format(fpsCounter.getFPS());
							fpsText.setText("FPS: " + VALUE);
						}

						// The reporter gets the FPS on every tick, cheat mode or not.
						FPSReporter.instance().setFPS(fpsCounter.getFPS());
						// Logic always steps by a fixed 0.02 s, not by the real time elapsed.
						GameScene.this.logic(0.02f);
					}
				}));

		this.registerUpdateHandler(new RunnableHandler() {

			@Override
			public synchronized void onUpdate(float pSecondsElapsed) {
				TimeLimitedLogic.instance().timeLimitedLogic();

				// Any exception skips the rest of this update after its trace is printed; the next
				// update starts again from the soldiers.
				try {

					// size() is read on every pass, so items added during the loop are also
					// painted this update.
					for (int i = 0; i < soldierList.size(); i++) {

						Soldier soldier = soldierList.get(i);
						// isGotoNextFrame() is divided by 1e9, so it is taken as nanoseconds. Zero
						// means this item has no frame to advance this update and is not painted.
						// Otherwise it gets the update's seconds plus that wait, e.g. 0.016 +
						// 0.004 = 0.020.
						float elapseTime = soldier.isGotoNextFrame()
								/ 1000000000f;
						if (elapseTime != 0) {
							soldier.paintCartoon(GameScene.this, pSecondsElapsed
									+ elapseTime);
						}
					}

					for (int i = 0; i < effectList.size(); i++) {
						ClipSprite effect = effectList.get(i);
						float elapseTime = effect.isGotoNextFrame()
								/ 1000000000f;
						if (elapseTime != 0) {
							effect.paintCartoon(GameScene.this, pSecondsElapsed
									+ elapseTime);
						}
					}

					for (int i = 0; i < bulletList.size(); i++) {
						Bullet bullet = bulletList.get(i);
						float elapseTime = bullet.isGotoNextFrame() / 1000000000f;
						if (elapseTime != 0f) {
							bullet.paintCartoonAndSmoothyMove(GameScene.this,
									pSecondsElapsed + elapseTime);
						}
					}

					for (int i = 0; i < towerArray.length; i++) {
						for (int j = 0; j < towerArray[i].length; j++) {
							Tower tower = towerArray[i][j];
							if (tower != null) {
								tower = towerArray[i][j];
								float elapseTime = tower.isGotoNextFrame()
										/ 1000000000f;
								if (elapseTime != 0) {
									// Z-index follows screen y, so after sortChildren() a tower
									// lower on screen draws over one above it. For example, y
									// 12.345 gives 1234, so y values less than 0.01 apart tie.
									tower.setZIndex((int) (tower.getY() * 100));
								
									tower.paintCartoon(GameScene.this,
											pSecondsElapsed + elapseTime);
								}
							}
						}
					}

					if (towerBuildingAnimationSpriteList != null) {
						for (ClipSprite sprite : towerBuildingAnimationSpriteList) {
							float elapseTime = sprite.isGotoNextFrame()
									/ 1000000000f;
							if (elapseTime != 0f) {
								sprite.paintCartoon(GameScene.this,
										pSecondsElapsed + elapseTime);
							}
						}
					}

					if (tacticChildScene != null) {
						tacticChildScene.drawTactic(GameScene.this);
					}

					InsertAnimationMgr.instance().paintCartoon(GameScene.this);
				
					// This sort must come after the z-index updates above, or this pass draws the
					// old order.
					GameScene.this.sortChildren();

					// draw HP bars
					drawHP();
					
					//draw present super wepon held
					SuperWeaponMgr.instance().drawWeaponCount();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		});

		hud.registerUpdateHandler(new RunnableHandler() {

			@Override
			public synchronized void onUpdate(float pSecondsElapsed) {

				// Visibility is recomputed on every HUD update, so setting the flags is enough.
				drawFillScreenCover();

				if (gameCompleteAniamtion != null) {

					TimeLimitedLogic.instance().timeLimitedLogic();
					float elapseTime = gameCompleteAniamtion.isGotoNextFrame()
							/ 1000000000f;
					if (elapseTime != 0f) {
						gameCompleteAniamtion.setZIndexImmediately(2147483627);
						// Only the frame wait is passed here, not pSecondsElapsed as in the scene
						// handler.
						gameCompleteAniamtion.paintCartoon(hud, elapseTime);
					}
				}

				hud.sortChildren();

				// While a child scene is shown, tactics are also drawn from this HUD handler.
				if (hasChildScene()) {
					TimeLimitedLogic.instance().timeLimitedLogic();
					if (tacticChildScene != null) {
						tacticChildScene.drawTactic(GameScene.this);
					}
				}
			}
		});
	}
	
	
	/**
	 * if menu scene is openning or game over, fill screen cover is visible
	 * else, it's invisible
	 */
	private void drawFillScreenCover(){
		if(isMenuShowing || isGameOver){
			fullScreenCover.setVisible(true);
		}else{
			fullScreenCover.setVisible(false);
		}
	}
}
