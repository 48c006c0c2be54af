package com.velvalia.junhun.view;

import com.velvalia.animationdecoder.version2.ClipSprite;
import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.model.stages.StageFlag;
import com.velvalia.junhun.tool.HonorMgr;
import com.velvalia.junhun.tool.StoryOfBattleFieldAndCombatMgr;
import com.velvalia.junhun.tool.SuperWeaponPurchaseMgr;
import com.velvalia.junhun.tool.TextAnimation;

import org.andengine.engine.Engine;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.PathModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceScrollDetector;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.util.modifier.IModifier;

public class MainMenuScene extends MyScene implements ScrollDetector.IScrollDetectorListener {

	/**
	 * Static, so the lock is shared by every instance of this scene.
	 */
	private static boolean touchLock;
	private SurfaceScrollDetector scrollDetector;
	private GestureImpl gestureDetectorAdapter;
	private Rectangle touchLockRectangle;
	private Sprite backgroundSprite;
	private int sceneState;

	private Sprite combatEuropeMap;
	private Sprite combatAffricaMap;
	private Sprite combatSelect;
	private int currentBattleFieldIndex;
	private StageFlag[] combatFlag;
	private ClipSprite[] combatAnimationFlag;
	private TextAnimation combatDescAnimation;
	private TextAnimation combatTitleAnimation;

	private TiledSprite combatTiledTitle;

	private TextAnimation techNodeDescAnimation;
	private TextAnimation techNodeNextLevelDescAnimation;

	private TextureRegion combatSelectTextureRegion;
	private TextureRegion combatFlagTextureRegion;

	private SpriteBatch honorSpriteBatch;
	private Sprite honorRect;
	private Sprite honorRank;
	private TextureRegion[] rankTextureRegions;

	private Text honorText;

	private Runnable runAfterLoadingFinish;

	private SmallScene currentSmallScene;
	private SmallScene battleFieldSmallScene;
	private SmallScene techTreeSmallScene;
	private SuperWeaponSmallScene superWeaponSmallScene;
	private SmallScene settingSmallScene;
	private SmallScene helpAndAboutSmallScene;
	private SmallScene combatSmallScene;

	private Text selectBattleFieldText;
	private Text techTreeText;
	private Text superWeaponText;
	private Text settingText;
	private Text helpAndAboutText;
	private Text selectCombatText;
	private Text titleText;

	private Engine engine;

	interface SmallSceneChangeListener {
		void onFinish();
	}

	private void gotoStage() {
		if (StoryOfBattleFieldAndCombatMgr.instance().checkShouldShowCombatStory(AppContext.m_nCurrStage)) {

			Runnable goToGameScene = new Runnable() {

				@Override
				public void run() {
					AppContext.getGameActivityInstace().changeToGameScene();
				}

			};

			// -1 fills the battlefield slot, so the story scene gets only the stage index.
			AppContext.getGameActivityInstace().storyScene.setBattleFieldOrCombatIndex(-1, AppContext.m_nCurrStage);
			AppContext.getGameActivityInstace().changeToStoryScene(goToGameScene);

		} else {
			AppContext.getGameActivityInstace().changeToGameScene();
		}
	}

	private void combatSelection(int combatIndex) {
		// Centers the selection frame on the flag. A frame 80 wide over a flag 60 wide gives
		// OFFSET_X = -10.
		final float OFFSET_X = -(combatSelectTextureRegion.getWidth() - combatFlagTextureRegion.getWidth()) / 2;
		final float OFFSET_Y = -(combatSelectTextureRegion.getHeight() - combatFlagTextureRegion.getHeight()) / 2;
		combatSelect.setVisible(true);
		combatSelect.setX(combatFlag[combatIndex].getX() + OFFSET_X);
		combatSelect.setY(combatFlag[combatIndex].getY() + OFFSET_Y);

		for (int i = 0; i < combatFlag.length; i++) {
			combatFlag[i].setSelected(false);
		}
		combatFlag[combatIndex].setSelected(true);
		// Also sets the global current stage, which gotoStage reads.
		AppContext.m_nCurrStage = combatIndex;
		combatTiledTitle.setCurrentTileIndex(combatIndex);

		createTextAnimation("combatTitleAnimation", combatTitleAnimation);

		createTextAnimation("combatDescAnimation", combatDescAnimation);
	}

	public void refreshHonor() {
		// The cast to float avoids integer division. For example, 30 of 60 exp gives rate 0.5 and
		// 27 of the 54 bar segments.
		final float rate = (float) HonorMgr.instance().getEXPOverCurrentRank() / HonorMgr.instance().getEXPCurrentRank();
		final int NUMBER = (int) (rate * 54);
		honorSpriteBatch.reset();
		for (int i = 0; i < NUMBER; i++) {
			// Segments are placed 2 px apart, so a full bar spans 108 px.
			honorRect.setX(i * 2);
			honorSpriteBatch.draw(honorRect);
		}
		honorSpriteBatch.submit();

		final String NUMBER_STRING = new StringBuilder().append(HonorMgr.instance().getEXPOverCurrentRank()).append("/")
				.append(HonorMgr.instance().getEXPCurrentRank()).toString();
		// Rank 12 shows "MAX" in place of the exp fraction.
		if (HonorMgr.instance().getCurrentRank() == 12) {
			honorText.setText("MAX");
		} else {
			honorText.setText(NUMBER_STRING);
		}

		// Centers the text on x = 177, so a 40 px wide text starts at 157.
		honorText.setX(177 - honorText.getWidth() / 2);
		honorText.setY(33);

		// The rank sprite is detached, disposed and rebuilt on the update thread, keeping its
		// parent and position. rankTextureRegions needs an entry for every rank that can occur.
		engine.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				final IEntity parent = honorRank.getParent();
				final float X = honorRank.getX();
				final float Y = honorRank.getY();
				honorRank.detachSelf();
				honorRank.dispose();
				final int RANK = HonorMgr.instance().getCurrentRank();
				honorRank = new Sprite(X, Y, rankTextureRegions[RANK], engine.getVertexBufferObjectManager());
				parent.attachChild(honorRank);
			}

		});
	}

	/**
	 * Shows only the flags of this battlefield's block and selects its first visible stage in
	 * state 2. If none is in state 2, the block's last stage is selected.
	 */
	private void refreshCombatStageStates(int battleIndex) {
		// each battlefield owns a block of nine stages
		for (int i = 0; i < combatAnimationFlag.length; i++) {
			// battleIndex 1 covers indices 9 to 17.
			if (i >= 9 * battleIndex && i < 9 * (battleIndex + 1)) {
				combatAnimationFlag[i].setVisible(true);
				combatFlag[i].setShow(true);
			} else {
				combatAnimationFlag[i].setVisible(false);
				combatFlag[i].setShow(false);
			}
			combatFlag[i].setSelected(false);
		}
		for (int i = 0; i < combatAnimationFlag.length; i++) {
			if (combatAnimationFlag[i].isVisible() && combatFlag[i].getBindedStage().getState() == 2) {
				combatSelection(i);
				return;
			}
		}
		// For example, battleIndex 1 selects index 17.
		combatSelection(9 * battleIndex + 9 - 1);
	}

	private PathModifier pmLeftButton;

	/**
	 * Nudges the button 12 px left and back over 0.8 s. The finish listener restarts it from the
	 * button's current position, so the motion loops for as long as the button exists.
	 */
	private void dealLeftButton(final ButtonSprite button) {
		final float X = button.getX();
		final float Y = button.getY();
		PathModifier.Path path = new PathModifier.Path(new float[] { X, X - 12, X }, new float[] { Y, Y, Y });
		pmLeftButton = new PathModifier(0.8f, path, new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				dealLeftButton(button);
			}

			@Override
			public void onManagedUpdate(IModifier<IEntity> pModifier, IEntity pItem) {
			}
		});
		pmLeftButton.setAutoUnregisterWhenFinished(true);
		button.registerEntityModifier(pmLeftButton);
	}

	private PathModifier pmRightButton;

	/**
	 * Mirror of dealLeftButton, moving 12 px to the right.
	 */
	private void dealRightButton(final ButtonSprite button) {
		final float X = button.getX();
		final float Y = button.getY();
		PathModifier.Path path = new PathModifier.Path(new float[] { X, X + 12, X }, new float[] { Y, Y, Y });
		pmRightButton = new PathModifier(0.8f, path, new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				dealRightButton(button);
			}

			@Override
			public void onManagedUpdate(IModifier<IEntity> pModifier, IEntity pItem) {
			}
		});
		pmRightButton.setAutoUnregisterWhenFinished(true);
		button.registerEntityModifier(pmRightButton);
	}

	private void changeToSuperWeaponScene() {
		// Does nothing when this page is already showing, so repeated taps do not replay the
		// transition.
		if (currentSmallScene != superWeaponSmallScene) {
			gotoSmallTag();
			changeToSmallScene(superWeaponSmallScene, false);
		}
	}

	private void changeToTechTreeScene() {
		if (currentSmallScene != techTreeSmallScene) {
			gotoSmallTag();
			changeToSmallScene(techTreeSmallScene, false);
		}
	}

	private void changeToSettingScene() {
		if (currentSmallScene != settingSmallScene) {
			gotoSmallTag();
			changeToSmallScene(settingSmallScene, false);
		}
	}

	private void changeToHelpAndAboutScene() {
		if (currentSmallScene != helpAndAboutSmallScene) {
			gotoSmallTag();
			changeToSmallScene(helpAndAboutSmallScene, false);
		}
	}

	public void setRunAfterLoadingFinish(Runnable runAfterLoadingFinish) {
		this.runAfterLoadingFinish = runAfterLoadingFinish;
	}

	/**
	 * Index 0 shows the Europe map and any other index shows the Africa map.
	 */
	private void changeToCombatScene(final int combatIndex) {
		if (currentSmallScene != combatSmallScene) {
			// When a story must play first, the page switch is stored in runAfterLoadingFinish,
			// and the story scene is handed a runnable that returns to the main menu.
			if (!StoryOfBattleFieldAndCombatMgr.instance().checkShouldShowBattleFieldStory(combatIndex)) {
				gotoBigTag();
				changeToSmallScene(combatSmallScene, false, new SmallSceneChangeListener() {

					@Override
					public void onFinish() {
						engine.runOnUpdateThread(new Runnable() {

							@Override
							public void run() {
								if (combatIndex == 0) {
									combatEuropeMap.setVisible(true);
									combatAffricaMap.setVisible(false);
								} else {
									combatEuropeMap.setVisible(false);
									combatAffricaMap.setVisible(true);
								}
								refreshCombatStageStates(combatIndex);
							}

						});
					}

				});
			} else {
				Runnable goToMainMenuScene = new Runnable() {

					@Override
					public void run() {
						AppContext.getGameActivityInstace().changeToMainMenuScene();
					}

				};

				runAfterLoadingFinish = new Runnable() {

					@Override
					public void run() {
						gotoBigTag();
						changeToSmallScene(combatSmallScene, true);
						engine.runOnUpdateThread(new Runnable() {

							@Override
							public void run() {
								if (combatIndex == 0) {
									combatEuropeMap.setVisible(true);
									combatAffricaMap.setVisible(false);
								} else {
									combatEuropeMap.setVisible(false);
									combatAffricaMap.setVisible(true);
								}
								refreshCombatStageStates(currentBattleFieldIndex);
							}

						});
					}

				};

				AppContext.getGameActivityInstace().storyScene.setBattleFieldOrCombatIndex(combatIndex, -1);
				AppContext.getGameActivityInstace().changeToStoryScene(goToMainMenuScene);
			}
		}
	}

	/**
	 * Both tags are set in turn, so sceneState goes 10 then 11 before the tech tree is shown
	 * without animation.
	 */
	public void changeToTechTreeImmediately() {
		runAfterLoadingFinish = new Runnable() {

			@Override
			public void run() {
				gotoBigTag();
				gotoSmallTag();
				changeToSmallScene(techTreeSmallScene, true);
			}

		};
		AppContext.getGameActivityInstace().changeToMainMenuScene();
	}

	public void changeToCombatSelectionImmediately() {
		runAfterLoadingFinish = new Runnable() {

			@Override
			public void run() {
				gotoBigTag();
				changeToSmallScene(combatSmallScene, false, new SmallSceneChangeListener() {

					@Override
					public void onFinish() {
						engine.runOnUpdateThread(new Runnable() {

							@Override
							public void run() {
								if (currentBattleFieldIndex == 0) {
									combatEuropeMap.setVisible(true);
									combatAffricaMap.setVisible(false);
								} else {
									combatEuropeMap.setVisible(false);
									combatAffricaMap.setVisible(true);
								}
								refreshCombatStageStates(currentBattleFieldIndex);
								hideArrow();
							}

						});
					}

				});
			}

		};
		AppContext.getGameActivityInstace().changeToMainMenuScene();
	}

	private void changeToBattleFieldScene() {
		changeToSmallScene(battleFieldSmallScene, false);
	}

	/**
	 * Convenience overload with no completion listener.
	 */
	private void changeToSmallScene(final SmallScene targetScene, final boolean isImmediately) {
		changeToSmallScene(targetScene, isImmediately, null);
	}

	/**
	 * Locks touch for the whole switch. Only showSmallScene clears touchLock, either at once or
	 * after the in-animation ends, so every path must reach it.
	 */
	private void changeToSmallScene(final SmallScene targetScene, final boolean isImmediately, final SmallSceneChangeListener lis) {
		touchLock = true;
		// The arrow belongs to the battlefield page, so it is hidden before that page leaves.
		if (currentSmallScene == battleFieldSmallScene) {
			hideArrow();
		}
		releaseSmallSceneRes(currentSmallScene);
		if (isImmediately) {
			loadSmallSceneResourse(targetScene);
			showSmallScene(targetScene, true);
			if (lis != null) {
				lis.onFinish();
			}
		} else {
			// Animated path: the outgoing page plays its out-animation first. Loading and showing
			// the target are then queued on the update thread, and the listener runs after them.
			currentSmallScene.startToOut(true, touchLockRectangle, new SmallScene.InOutListener() {

				@Override
				public void onFinished() {
					engine.runOnUpdateThread(new Runnable() {

						@Override
						public void run() {
							loadSmallSceneResourse(targetScene);
							showSmallScene(targetScene, false);
							if (lis != null) {
								lis.onFinish();
							}
						}

					});
				}

			});

		}
	}

	/**
	 * sceneState 0 or 1 becomes 1; 2 to 21 becomes 11 (for example 10 becomes 11); anything above
	 * 21 is left unchanged.
	 */
	private void gotoSmallTag() {
		if (sceneState <= 1) {
			sceneState = 1;
		} else if (sceneState <= 21) {
			sceneState = 11;
		}
	}

	private void gotoBigTag() {
		sceneState = 10;
	}

	/**
	 * The work is only posted to the update thread, so it runs after the caller returns, even on
	 * the immediate path.
	 */
	private void loadSmallSceneResourse(final SmallScene targetScene) {
		AppContext.getGameActivityInstace().runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				// Both detectors are switched off first, then re-enabled per page: the battlefield
				// page gets both, help-and-about only scrolling, and the rest neither.
				scrollDetector.setEnabled(false);
				gestureDetectorAdapter.setEnabled(false);
				// The old title is detached before the new one is attached. A target that matches
				// no branch gets the previous title reattached.
				backgroundSprite.detachChild(titleText);
				if (targetScene == battleFieldSmallScene) {
					scrollDetector.setEnabled(true);
					gestureDetectorAdapter.setEnabled(true);
					titleText = selectBattleFieldText;
				} else if (targetScene == settingSmallScene) {
					titleText = settingText;
				} else if (targetScene == helpAndAboutSmallScene) {
					scrollDetector.setEnabled(true);
					titleText = helpAndAboutText;
				} else if (targetScene == techTreeSmallScene) {
					titleText = techTreeText;
				} else if (targetScene == combatSmallScene) {
					// The old combat text animations are hidden, released and nulled before this
					// page is shown again.
					titleText = selectCombatText;
					if (combatDescAnimation != null) {
						combatDescAnimation.hide();
						combatDescAnimation.release();
						combatDescAnimation = null;
					}
					if (combatTitleAnimation != null) {
						combatTitleAnimation.hide();
						combatTitleAnimation.release();
						combatTitleAnimation = null;
					}
				} else if (targetScene == superWeaponSmallScene) {
					titleText = superWeaponText;
					SuperWeaponPurchaseMgr.instance().drawPurchaseItems();
				}
				backgroundSprite.attachChild(titleText);
			}

		});
	}

	/**
	 * Only the tech tree and combat pages own text animations. Each one is set to finish
	 * immediately when its page leaves.
	 */
	private void releaseSmallSceneRes(SmallScene target) {
		if (target == techTreeSmallScene) {
			if (techNodeDescAnimation != null) {
				techNodeDescAnimation.setImmediately(true);
			}
			if (techNodeNextLevelDescAnimation != null) {
				techNodeNextLevelDescAnimation.setImmediately(true);
			}
		} else if (target == combatSmallScene) {
			if (combatDescAnimation != null) {
				combatDescAnimation.setImmediately(true);
			}
			if (combatTitleAnimation != null) {
				combatTitleAnimation.setImmediately(true);
			}
		}
	}

	private void showSmallScene(SmallScene targetScene, boolean isImmediately) {
		// Hides the old page's children before the swap and restores the new page's children.
		currentSmallScene.hideAllChildren(currentSmallScene);
		currentSmallScene = targetScene;
		currentSmallScene.restoreAllChildren(currentSmallScene);
		if (currentSmallScene == battleFieldSmallScene) {
			showArrow();
			toggleCover();
		}
		selectionRefresh(true);
		targetScene.onShow();
		if (isImmediately) {
			touchLock = false;
			checkTeachMode();
		} else {
			targetScene.startToIn(touchLockRectangle, new SmallScene.InOutListener() {

				@Override
				public void onFinished() {
					touchLock = false;
					checkTeachMode();
				}

			});
		}
	}

	/**
	 * Only these four pages have a teach mode. Settings and help-and-about have none.
	 */
	private void checkTeachMode() {
		if (currentSmallScene == battleFieldSmallScene) {
			checkMainMenuTeachMode();
		} else if (currentSmallScene == combatSmallScene) {
			checkCombatTeachMode();
		} else if (currentSmallScene == techTreeSmallScene) {
			checkTechTreeTeachMode();
		} else if (currentSmallScene == superWeaponSmallScene) {
			checkSuperWeaponTeachMode();
		}
	}

}
