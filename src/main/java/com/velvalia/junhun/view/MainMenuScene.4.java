package com.velvalia.junhun.view;
import android.content.Intent;
import android.util.Log;

import com.velvalia.animationdecoder.tools.TimeLimitedLogic;
import com.velvalia.animationdecoder.version2.ClipSprite;
import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.main.GameActivity;
import com.velvalia.junhun.model.stages.StageMgr;
import com.velvalia.junhun.tool.CommonTimer;
import com.velvalia.junhun.tool.HonorMgr;
import com.alrilio.txboss.recommend.TxBossRecommendActivity;
import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.engine.handler.runnable.RunnableHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuadOut;

/**
 * 游戏主菜单页面
 * 
 */
public class MainMenuScene extends MyScene implements ScrollDetector.IScrollDetectorListener {
    private ButtonSprite presentButton;
    private Sprite lingquText;
    private Text superWeaponTimer;
    private ButtonSprite presentIconButton;

    private Sprite welcomeText;
    private Sprite rankText;
    private Sprite rankingWelcomeBoard;
    private TextureRegion[] welcomTextTextureRegions;
    private TextureRegion[] rankTextTextureRegions;

    // 旗帜动画
    private List<ClipSprite> effectList;
    private SmallScene battleFieldSmallScene;

    private boolean isNeedChangePresentState;

    /** 遮罩起始位置 */
    private float coverStartX;
    /** 遮罩结束位置 */
    private float coverEndX;
    /** 遮罩宽度 */
    private float coverWidth;
    /** 当前列表index 范围是0到2 */
    private int currentBattleFieldIndex;

    private ButtonSprite buttonLeft;
    private ButtonSprite buttonRight;
    private boolean isBattleFieldScrolling;
    private boolean isToggling;

    private SmallScene currentSmallScene;
    private int count;

    // 科技院可升级图片
    private Sprite techCanUpgrade;
    private boolean techCanUpgradeCache;

    private boolean presentCanTakeCache;

    private void gotoMoreGame() {
    }

    /**
     * Swaps the welcome and rank sprites on the update thread, so they are not detached and
     * disposed while the scene is being drawn.
     */
    public void refreshRank() {
        engine.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                int rankIndex = HonorMgr.instance().getCurrentRank();
                int welcomIndex;

                // Ranks 0 to 4 use welcome image 0, ranks 5 to 8 use image 1, and rank 9 or above
                // uses image 2.
                if (rankIndex < 5) {
                    welcomIndex = 0;
                } else if (rankIndex < 9) {
                    welcomIndex = 1;
                } else {
                    welcomIndex = 2;
                }

                // welcom
                if (welcomeText != null) {
                    welcomeText.detachSelf();
                    welcomeText.dispose();
                }
                welcomeText = new Sprite(122, 30, welcomTextTextureRegions[welcomIndex], engine
                        .getVertexBufferObjectManager());
                rankingWelcomeBoard.attachChild(welcomeText);

                // rank
                if (rankText != null) {
                    rankText.detachSelf();
                    rankText.dispose();
                }
                // rankIndex is used directly as an index, so rankTextTextureRegions needs an entry
                // for every rank HonorMgr can return.
                rankText = new Sprite(191, 30, rankTextTextureRegions[rankIndex], engine.getVertexBufferObjectManager());
                rankingWelcomeBoard.attachChild(rankText);
            }
        });

    }

    /**
     * 通知是否升级了新的科技
     * 
     * @param canUpgrade
     */
    public void notifyTechCanUpgrade(boolean canUpgrade) {
        // The value is cached even when the badge sprite does not exist yet, so it can be applied
        // once the sprite is created.
        this.techCanUpgradeCache = canUpgrade;
        if (techCanUpgrade != null) {
            techCanUpgrade.setVisible(canUpgrade);
        }
    }

    /**
     * 返还旗帜动画名字
     * 
     * @param i
     * @return 旗帜动画名字
     */
    private String getFlagAnimationName(int i) {
        String animationName;
        // Stage state 0 shows a white flag and state 1 a green flag. Any other state shows a fire
        // flag.
        if (StageMgr.instance().getStage(i).getState() == 0) {
            animationName = "main_menu_pic/flag_white";
        } else if (StageMgr.instance().getStage(i).getState() == 1) {
            animationName = "main_menu_pic/flag_green";
        } else {
            animationName = "main_menu_pic/flag_fire";
        }
        return animationName;
    }

    /**
     * 新物资派发提醒
     * 
     * @param canTake
     */
    public void notifyPresentCanTake(boolean canTake) {
        // The value is cached for the same reason: the badge may not be created yet.
        this.presentCanTakeCache = canTake;
        if (this.presentCanTake != null) {
            presentCanTake.setVisible(canTake);
        }
    }

    private void registerUpdateHandlers() {
        this.registerUpdateHandler(new RunnableHandler() {
            @Override
            public synchronized void onUpdate(float pSecondsElapsed) {
                TimeLimitedLogic.instance().timeLimitedLogic();
                if (effectList != null) {
                    for (int i = 0; i < effectList.size(); i++) {
                        ClipSprite asp = effectList.get(i);
                        // Only flags with a non-zero result from this check advance their
                        // animation this frame.
                        if (asp.isGotoNextFrame() / 1000000000f != 0) {
                            asp.paintCartoon(pSecondsElapsed);
                        }
                    }
                    // The flag count is logged only when it changes, not on every frame.
                    if (count != effectList.size()) {
                        count = effectList.size();
                        Log.e("MainMenuScene", "flag_count   " + count);
                    }
                }
            }
        });
    }

    /**
     * Snaps the scrolled list to the nearest page. Positions left of coverEndX snap to page 2, and
     * positions right of coverStartX snap to page 0.
     */
    private void toggleCover() {
        isBattleFieldScrolling = false;
        isToggling = true;
        // 判断将会进入的position
        if (battleFieldSmallScene.getX() >= coverStartX) {
            toggleCover(0);
        } else if (battleFieldSmallScene.getX() <= coverEndX) {
            toggleCover(2);
        } else {
            // cha is the offset from the first page, measured in page widths. For example, with
            // coverStartX 100, coverWidth 200 and x -30, cha is 0.65, which rounds to page 1.
            // Exactly half a page rounds up.
            float cha = (coverStartX - battleFieldSmallScene.getX()) / coverWidth;
            if (cha >= (int) cha + 0.5f) {
                toggleCover((int) cha + 1);
            } else {
                toggleCover((int) cha);
            }
        }
    }

    /**
     * Out-of-range positions are clamped to 0..2. The arrow on an end page is hidden because there
     * is nothing further that way.
     */
    private void toggleCover(int position) {
        isBattleFieldScrolling = false;
        isToggling = true;
        buttonLeft.setVisible(true);
        buttonRight.setVisible(true);

        currentBattleFieldIndex = position;
        if (currentBattleFieldIndex >= 2) {
            buttonRight.setVisible(false);
            currentBattleFieldIndex = 2;
        }
        if (currentBattleFieldIndex <= 0) {
            buttonLeft.setVisible(false);
            currentBattleFieldIndex = 0;
        }

        // Page n rests at coverStartX - n * coverWidth. For example, page 2 rests two widths left
        // of the start.
        MoveXModifier moveX = new MoveXModifier(0.2f, battleFieldSmallScene.getX(),
                coverStartX - currentBattleFieldIndex * coverWidth,
                new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        // isToggling stays true until the 0.2 second slide finishes.
                        isToggling = false;
                    }

                    @Override
                    public void onManagedUpdate(IModifier<IEntity> pModifier, IEntity pItem) {
                    }
                }, EaseQuadOut.getInstance());
        moveX.setAutoUnregisterWhenFinished(true);
        battleFieldSmallScene.registerEntityModifier(moveX);
    }

    private Engine engine;

    /** 新物资 */
    private Sprite presentCanTake;

    public void notifyPresentChanging() {
        // If no small scene is active, the flag stays set so the present state can be applied
        // later.
        isNeedChangePresentState = true;
        if (currentSmallScene != null) {
            setPresentAvailable();
        }
    }

    private synchronized void setPresentAvailable() {
        // The flag is cleared before the try block, so a failure inside it does not cause a retry.
        isNeedChangePresentState = false;
        try {
            String playTime = CommonTimer.instance().getPlayTime();
            boolean isAvailable = false;

            // The present can be claimed only when the timer reads exactly "00:00". Otherwise the
            // remaining time is shown instead.
            if (playTime.equals("00:00")) {
                isAvailable = true;
            }
            if (isAvailable) {
                lingquText.setVisible(true);
                presentIconButton.setEnabled(true);
                presentButton.setEnabled(true);
                superWeaponTimer.setVisible(false);
            } else {
                lingquText.setVisible(false);
                presentIconButton.setEnabled(false);
                presentButton.setEnabled(false);
                superWeaponTimer.setVisible(true);
                superWeaponTimer.setText(playTime);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 进入应用推荐页面
     */
    private void goToTxBossRecommendView() {
        GameActivity gameActivity = AppContext.getGameActivityInstace();
        Intent intent = new Intent(gameActivity, TxBossRecommendActivity.class);
        gameActivity.startActivity(intent);
    }
}
