/*
 * Runs a step-by-step tutorial overlay on an AndEngine scene: an invisible full-screen rectangle
 * takes every touch, a teacher sprite with a speech board shows the text for the current step, and
 * an arrow plus a cover point at a target area. prepareTeachSteps builds the entity tree and the
 * text, then showTeachSteps saves and clears the scene's touch areas and animates the teacher in.
 * Once the board has finished its entry animation, each finger release on the cover passes the
 * current step to TeachModeDispatcher. The dispatcher either moves on to the next step's text and
 * target, or calls finishCurrentStep, which restores the saved touch areas, flags the step as
 * done, saves, and plays the exit animation chain. Progress is a 0/1 flag per step, stored as a
 * digit string through DataMgr. Face animations and marker flashing run on short background
 * threads, each guarded by a flag.
 */
package com.velvalia.junhun.tool;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.model.FullCovers;
import com.velvalia.junhun.view.IMyScene;
import com.velvalia.util.debug.JTLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.andengine.engine.Engine;
import org.andengine.engine.handler.runnable.RunnableHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ScaleAtModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.IAreaShape;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.adt.list.SmartList;
import org.andengine.util.color.Color;
import org.andengine.util.debug.Debug;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBackIn;
import org.andengine.util.modifier.ease.EaseBackOut;

/**
 * 
 * 用于新手向导的模式管理器
 * 
 */

public class TeachModeMgr
{
    /**
     * Step ids are also indices into teachNodeTriggerdArray, DIALOG_INFOS and DIALOG_CORE_INFOS,
     * so they must stay contiguous from 0 to 21. Ids from STEP_GAME_INTRO (9) upward are the
     * in-battle steps, and loadData and the skip button both split the flags at 9. STEP_NONE is
     * what getCurrentTeachType returns when no tutorial is active.
     */
    public static final int STEP_NONE = -1;
    public static final int STEP_MAIN_MENU = 0;
    public static final int STEP_COMBAT_SELECTION = 1;
    public static final int STEP_TECH_TREE = 2;
    public static final int STEP_TECH_TREE_PRESS_TECHNODE = 3;
    public static final int STEP_TECH_TREE_UPGRADE_TECHNODE = 4;
    public static final int STEP_TECH_TREE_INTRO_BUY_AND_RESET = 5;
    public static final int STEP_SUPER_WEAPON = 6;
    public static final int STEP_SUPER_WEAPON_SHUT_MONEY = 7;
    public static final int STEP_SUPER_WEAPON_GIFTS = 8;
    public static final int STEP_GAME_INTRO = 9;
    public static final int STEP_GAME_RANK = 10;
    public static final int STEP_GAME_MONEY = 11;
    public static final int STEP_GAME_SMALL_MAP = 12;
    public static final int STEP_GAME_HP = 13;
    public static final int STEP_GAME_TELESCOPE = 14;
    public static final int STEP_GAME_ACCELERATE_SPEED = 15;
    public static final int STEP_GAME_SUPER_WEAPON_INTRO = 16;
    public static final int STEP_GAME_FIRST_WAVE = 17;
    public static final int STEP_GAME_BUILD_TOWER = 18;
    public static final int STEP_GAME_UPGRADE_TOWER = 19;
    public static final int STEP_GAME_BUILD_CANNON = 20;
    public static final int STEP_GAME_LAST_TOWER_TIP = 21;
    /**
     * Tile indexes into the 4x1 teacher sheet loaded in onLoadResources; proceedTalk and
     * proceedClosingEyes switch the teacher sprite between them.
     */
    private static final int TEACHER_NORMAL = 0;
    private static final int TEACHER_CLOSE_EYES = 1;
    private static final int TEACHER_TALK_1 = 2;
    private static final int TEACHER_TALK_2 = 3;

    /**
     * Eagerly created singleton; its engine, sprites and fonts exist only after onLoadResources
     * has run, so most methods depend on that call.
     */
    private static TeachModeMgr instance = new TeachModeMgr();

    /**
     * Main speech text with one entry per step id, read by changeText as DIALOG_INFOS[step]; it
     * holds 22 entries, matching the step count.
     */
    private static String[] DIALOG_INFOS =
            {
                    "报告长官！我是这只预备队的指导员，总部下派的指挥官牺牲了，现在只有您能领导我们继续前进！",
                    "哎呀！不好！德军来了！请赶快下达作战命令！",
                    "战斗中获得的科技点可以升级这里的科技！科技很重要哦！",
                    "这里是连击科技的文字介绍和升级要求，看到这个介绍应该果断进行升级！",
                    "满足所有要求，通过对效果的预判，考虑好了就赶紧升级科技吧！",
                    "科技点还可以通过购买直接获得，科技树还可以消耗荣誉值或者直接购买来进行重置。",
                    "欢迎进入超级武器界面！",
                    "在这里你可以进行购买操作，点击‘+’‘-’来改变数量，确定后点击一键购买进行支付。",
                    "这有一个礼包的秘密！每天可免费领取3次礼包，每次领取有时间间隔，可获得随机任意一个道具哦！",
                    "我先带你熟悉一下情况，现在只有你才能让我们活下去！",
                    "您当前的军衔为士官，战斗胜利可获得荣誉值，荣誉值的增加，您的军衔将得到晋升。",
                    "这里是建造防御塔所必须的物资，消灭敌人，尤其是厉害的BOSS可以获得更多的物资。",
                    "这里是小地图，指挥官可以纵观全局，时刻关注战场动态！",
                    "这里是我方阵地生命值，放过敌人这个值会减少，生命值为0，战役就会失败。",
                    "这里是指挥官的瞭望镜，显示当前与下波敌人的特征，如兵种，波数。",
                    "这里是加速按钮，可以加快一倍速度或暂停。",
                    "这些是超级武器，分别为燃烧弹、战略轰炸、狙杀、照明弹、干扰电台！",
                    "游戏界面教学——第一波", "不好，敌人强攻小队已经进入阵地了，赶紧建造机枪塔消灭他们！",
                    "情况十分危急，我们需要对机枪塔进行升级！", "赶紧建造105MM平射炮，消灭即将到达的装甲部队。",
                    "所有防御塔都可升级，每一种防御塔都能重创一类敌人，不要辜负祖国对你的期望！" };
    
    /**
     * Short hint line for each step, drawn by changeText in the smaller coreFont below the main
     * text; it is indexed the same way as DIALOG_INFOS and must keep the same length.
     */
    private static String[] DIALOG_CORE_INFOS = {
        "点击战场图可进入战场", "选择难度直接开始战斗", "点击‘连击’科技，参看详情", 
        "科技点的分配是门学问！", "点击‘升级’按钮，进行升级", "可点击查看购买和重置的具体设定",
        "", "", "", "请注视右面板", "请注视右上角", "点击可进行一次物资购买", "点击可快速移动地图", "放过精英单位损失血量更多",
        "根据敌情，建造防御", "变换游戏速度", "超级武器有数量限制", "", "点击提示位置建造机枪塔！",
        "点击机枪塔底座对机枪塔进行升级", "点击提示位置建造平射炮！", "接下来的战斗指挥权完全由您掌握！"};

    /**
     * Current step id; several methods also use it as the index they set in
     * teachNodeTriggerdArray.
     */
    private int step;

    /**
     * 800x480 rectangle with alpha 0 that parents the teacher, the skip button and the cover
     * pieces, and consumes touches while the tutorial is shown.
     */
    private Rectangle fullScreenCover;
    /**
     * Set by showTeachSteps and cleared by onFinish's update-thread runnable or by the in-battle
     * skip; the face-animation threads stop once it is false.
     */
    private boolean isShowing;
    /**
     * Volatile because background animation threads write it and tryStartFaceSprite reads it;
     * while true, no other face animation can start.
     */
    private volatile boolean isPlayingFaceSprite;
    private FullCovers cover;
    /**
     * Receives the overlay entities and the cover and skip touch areas; it is cast to Scene, so it
     * must be one.
     */
    private IMyScene parent;
    /**
     * Scene whose touch areas are suspended while a step is shown and restored by
     * finishCurrentStep; also cast to Scene.
     */
    private IMyScene parentWithTouchAreas;
    private Random random;

    private AnimatedSprite arrow;
    private ButtonSprite skipButton;
    private TiledSprite teacher;
    private Sprite dialogBoard;

    private TextAnimation teachDialog;
    private TextAnimation teachCoreDialog;
    private Engine engine;

    /**
     * Snapshot taken in showTeachSteps and replayed by finishCurrentStep; it is null until
     * showTeachSteps first runs.
     */
    private SmartList<ITouchArea> storedTouchAreas;
    private TiledTextureRegion arrowTextureRegion;
    private TiledTextureRegion teacherTextureRegion;
    private TextureRegion skipTeachTextureRegion;
    private TextureRegion dialogBoardTextureRegion;
    private BuildableBitmapTextureAtlas otherTextureAtlas;
    private Font font;
    private Font coreFont;

    /**
     * One flag per step, 0 for pending and 1 for done. After loadData its length follows the
     * stored string's length.
     */
    private int[] teachNodeTriggerdArray = new int[22];
    /**
     * In-memory record for pointTeachReached; it is not persisted and accepts duplicates.
     */
    private List<Integer> pointReachedList = new ArrayList<Integer>();

    /**
     * Seconds since the last blink. teacherCloseEyesTime starts at 0, so the first enabled update
     * blinks at once.
     */
    private float teacherTimer;
    private float teacherCloseEyesTime;

    /**
     * One-time trigger flag set and cleared by outside callers; isPassTeachStage reports false
     * while it is set.
     */
    private boolean isTeachModeTriggerOneTime;
    /**
     * Becomes true when the board's entry or change-in animation ends; the cover ignores taps
     * until then, so a tap during an animation cannot advance two steps.
     */
    private boolean isShowDialogCompletely;
    /**
     * Keeps isInTeachMode true during the in-battle steps from STEP_GAME_FIRST_WAVE on, after the
     * teacher overlay has gone.
     */
    private boolean isShowingWithoutTeacher;

    /**
     * Green highlight rectangle; showTeachSteps copies the target's bounds into it, and the build
     * and upgrade steps attach it to the game scene and make it flash.
     */
    private Rectangle markingRect;
    private boolean isMarkingRectFlash = false;

    private TeachModeDispatcher dispatcher = new TeachModeDispatcher();

    /**
     * Decides what a tap does, based on the step whose dialog was just shown. Chained steps switch
     * the text with changeDialogDirectly and point at a fixed rectangle in 800x480 screen
     * coordinates; the remaining steps close the overlay.
     */
    class TeachModeDispatcher
    {
        /**
         * Called only from the cover's touch handler, on ACTION_UP and after the dialog is fully
         * shown. Every branch first clears the game scene's pause flag.
         */
        void dispatch(int step)
        {
            AppContext.getGameActivityInstace().gameScene.isGamePaused = false;
            switch (step)
            {
            // Moves to the PRESS_TECHNODE text and points the arrow at a fixed 70x34 area at (378,
            // 89).
            case STEP_TECH_TREE:
                changeDialogDirectly(STEP_TECH_TREE_PRESS_TECHNODE);
                Rectangle pointBuyButton = new Rectangle(378, 89, 70, 34, engine.getVertexBufferObjectManager());
                proceedTargetArea(pointBuyButton);
                break;
            // The super-weapon screens chain 6 to 7 to 8 without changing the target; step 8
            // reaches the default branch and closes the overlay.
            case STEP_SUPER_WEAPON:
                changeDialogDirectly(STEP_SUPER_WEAPON_SHUT_MONEY);
                break;
            case STEP_SUPER_WEAPON_SHUT_MONEY:
                changeDialogDirectly(STEP_SUPER_WEAPON_GIFTS);
                break;
            // The in-battle HUD tour: each tap from step 9 up to step 15 moves to the next step's
            // text and moves the arrow and cover to the next HUD area.
            case STEP_GAME_INTRO:
                changeDialogDirectly(STEP_GAME_RANK);
                Rectangle rank = new Rectangle(605, 4, 92, 45, engine.getVertexBufferObjectManager());
                proceedTargetArea(rank);
                break;
            case STEP_GAME_RANK:
                changeDialogDirectly(STEP_GAME_MONEY);
                Rectangle money = new Rectangle(705, 3, 92, 45, engine.getVertexBufferObjectManager());
                proceedTargetArea(money);
                break;
            case STEP_GAME_MONEY:
                changeDialogDirectly(STEP_GAME_SMALL_MAP);
                Rectangle map = new Rectangle(599, 49, 201, 199, engine.getVertexBufferObjectManager());
                proceedTargetArea(map);
                break;
            case STEP_GAME_SMALL_MAP:
                changeDialogDirectly(STEP_GAME_HP);
                Rectangle hp = new Rectangle(632, 246, 166, 24, engine.getVertexBufferObjectManager());
                proceedTargetArea(hp);
                break;
            case STEP_GAME_HP:
                changeDialogDirectly(STEP_GAME_TELESCOPE);
                Rectangle telescope = new Rectangle(601, 271, 105, 43, engine.getVertexBufferObjectManager());
                proceedTargetArea(telescope);
                break;
            case STEP_GAME_TELESCOPE:
                changeDialogDirectly(STEP_GAME_ACCELERATE_SPEED);
                Rectangle accelerate = new Rectangle(707, 274, 88, 41, engine.getVertexBufferObjectManager());
                proceedTargetArea(accelerate);
                break;
            case STEP_GAME_ACCELERATE_SPEED:
                changeDialogDirectly(STEP_GAME_SUPER_WEAPON_INTRO);
                Rectangle superWeapon = new Rectangle(603, 314, 191, 164, engine.getVertexBufferObjectManager());
                proceedTargetArea(superWeapon);
                break;
            // Ends the HUD tour. It closes the overlay and resumes game updates, then enters
            // teacher-less mode so isInTeachMode stays true. It also sets the step to FIRST_WAVE
            // and flags that step at once.
            case STEP_GAME_SUPER_WEAPON_INTRO:
                finishCurrentStep(step);
                AppContext.getGameActivityInstace().gameScene.setIgnoreUpdate(false);
                showWithoutTeacher();
                // The dispatch parameter named step shadows the field, so the field is written
                // through TeachModeMgr.this.
                TeachModeMgr.this.step = STEP_GAME_FIRST_WAVE;
                teachNodeTriggerdArray[TeachModeMgr.this.step] = 1;
                GameSpeedMgr.instance().resumeGameForTeachMode();
                break;
            // The tower build, tower upgrade and cannon steps close the dialog but leave
            // markingRect flashing over the bounds stored by showTeachSteps. It sits on top of the
            // game scene until stopMarkingRectFlash is called. The three cases do the same thing.
            case STEP_GAME_BUILD_TOWER:
                AppContext.getGameActivityInstace().gameScene.setIgnoreUpdate(false);
                finishCurrentStep(step);
                // AndEngine rejects attaching an entity that already has a parent, so the marker
                // is attached only when it is detached.
                if (markingRect.getParent() == null)
                {
                    AppContext.getGameActivityInstace().gameScene.attachChild(markingRect);
                }
                markingRect.setZIndex(Integer.MAX_VALUE);
                markingRect.setVisible(true);
                startMarkingRectFlash();
                break;
            case STEP_GAME_UPGRADE_TOWER:
                AppContext.getGameActivityInstace().gameScene.setIgnoreUpdate(false);
                finishCurrentStep(step);
                if (markingRect.getParent() == null)
                {
                    AppContext.getGameActivityInstace().gameScene.attachChild(markingRect);
                }
                markingRect.setZIndex(Integer.MAX_VALUE);
                markingRect.setVisible(true);
                startMarkingRectFlash();
                break;
            case STEP_GAME_BUILD_CANNON:
                AppContext.getGameActivityInstace().gameScene.setIgnoreUpdate(false);
                finishCurrentStep(step);
                if (markingRect.getParent() == null)
                {
                    AppContext.getGameActivityInstace().gameScene.attachChild(markingRect);
                }
                markingRect.setZIndex(Integer.MAX_VALUE);
                markingRect.setVisible(true);
                startMarkingRectFlash();
                break;
            // Last in-battle step: closes the overlay, leaves teacher-less mode, flags the current
            // step again and writes all flags to storage.
            case STEP_GAME_LAST_TOWER_TIP:
                finishCurrentStep(step);
                AppContext.getGameActivityInstace().gameScene.setIgnoreUpdate(false);
                stopWithoutTeacher();
                TeachModeMgr.this.teachNodeTriggerdArray[TeachModeMgr.this.step] = 1;
                GameSpeedMgr.instance().resumeGameForTeachMode();
                TeachModeMgr.this.saveData();
                break;
            // Any other step, such as the menu, tech-node or gift steps, simply closes the overlay
            // and flags the step as done.
            default:
                AppContext.getGameActivityInstace().gameScene.setIgnoreUpdate(false);
                finishCurrentStep(step);
                break;
            }
        }
    }

    private TeachModeMgr()
    {
    }

    public static TeachModeMgr instance()
    {
        return instance;
    }

    /**
     * Must run once before any other use. It packs the arrow and teacher strips, each 4 tiles by
     * 1, and two single images into one 2048x512 atlas. It also creates both fonts, the skip
     * button and the cover, positions nothing yet, and leaves the teacher's blink handler
     * disabled.
     */
    public void onLoadResources(Engine engine)
    {
        this.engine = engine;
        random = new Random();
        cover = new FullCovers();

        markingRect = new Rectangle(0, 0, 60, 60, engine.getVertexBufferObjectManager());
        markingRect.setColor(Color.GREEN);
        markingRect.setAlpha(0.7f);
        markingRect.setVisible(false);

        // The factory's base path is static, so later asset loads through this factory also
        // resolve under "teach/" unless they reset it.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("teach/");
        otherTextureAtlas = new BuildableBitmapTextureAtlas(engine.getTextureManager(), 2048, 512, TextureOptions.DEFAULT);
        arrowTextureRegion =
                BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(otherTextureAtlas, AppContext.getGameActivityInstace(),
                        "teach_arrow.png", 4, 1);
        teacherTextureRegion =
                BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(otherTextureAtlas, AppContext.getGameActivityInstace(),
                        "teach_teacher.png", 4, 1);
        dialogBoardTextureRegion =
                BitmapTextureAtlasTextureRegionFactory.createFromAsset(otherTextureAtlas, AppContext.getGameActivityInstace(), "teach_dialog_board.png");
        skipTeachTextureRegion =
                BitmapTextureAtlasTextureRegionFactory.createFromAsset(otherTextureAtlas, AppContext.getGameActivityInstace(), "skip_teach.png");

        try
        {
            // BlackPawn packing with 1-pixel border spacing, source spacing and padding; a build
            // failure is only logged, and loading carries on.
            otherTextureAtlas.build(new BlackPawnTextureAtlasBuilder<>(1, 1, 1));
            otherTextureAtlas.load();
        }
        catch (ITextureAtlasBuilder.TextureAtlasBuilderException e)
        {
            Debug.e(e);
        }

        // Bold black 18pt font for the main speech text; coreFont below is a normal-weight green
        // 14pt font for the hint line.
        font = FontFactory.create(engine.getFontManager(), engine.getTextureManager(), 1024, 512, TextureOptions.BILINEAR,
                Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 18f, 0xFF000000);
        font.load();
        
        coreFont = FontFactory.create(engine.getFontManager(), engine.getTextureManager(), 128, 512, TextureOptions.BILINEAR,
                Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 14f, 0xFF00A000);
        coreFont.load();
        
        // Positioned inside fullScreenCover, which becomes its parent, so it appears and
        // disappears with the overlay.
        skipButton = new ButtonSprite(200, 143, skipTeachTextureRegion, engine.getVertexBufferObjectManager());
        skipButton.setZIndex(Integer.MAX_VALUE);
        skipButton.setOnClickListener(new ButtonSprite.OnClickListener()
        {

            @Override
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY)
            {
                // Abandons the tutorial: unpauses and resumes the game, closes the overlay and
                // removes the build marker before the flags are updated.
                skipButton.setVisible(false);
                AppContext.getGameActivityInstace().gameScene.isGamePaused = false;
                GameSpeedMgr.instance().resumeGameForTeachMode();
                AppContext.getGameActivityInstace().gameScene.setIgnoreUpdate(false);
                finishCurrentStep(step);
                if (markingRect != null)
                {
                    markingRect.detachSelf();
                    markingRect.setVisible(false);
                }

                //跳过游戏内的教学时，把所有教学标记为已完成；否则只标记游戏外的教学
                if (step >= TeachModeMgr.STEP_GAME_INTRO)
                {
                    for (int i = 0; i < teachNodeTriggerdArray.length; i++)
                    {
                        teachNodeTriggerdArray[i] = 1;
                    }
                    // Records this dialog key as shown through JunHunPeopleDialogMgr as part of
                    // skipping the battle tutorial.
                    JunHunPeopleDialogMgr.instance().setDialogShown("dialog_0_0_0");
                    step = STEP_GAME_LAST_TOWER_TIP;
                    AppContext.getGameActivityInstace().gameScene.isNeedOpenMissionBrifBoard = false;
                    // Clearing both flags here makes isInTeachMode false at once, instead of after
                    // onFinish's delayed runnable.
                    isShowing = false;
                    isShowingWithoutTeacher = false;
                }
                else
                {
                    // Outside battle only flags 0 to 8 are set, so the in-battle tutorial can
                    // still run later.
                    for (int i = 0; i < STEP_GAME_INTRO; i++)
                    {
                        teachNodeTriggerdArray[i] = 1;
                    }
                }
                saveData();
            }

        });

        fullScreenCover = new Rectangle(0, 0, 800, 480, engine.getVertexBufferObjectManager())
        {
            // Returns true for every touch so nothing under the overlay receives it. The one
            // exception is a touch inside the skip button after the dialog is fully shown, which
            // returns false so the separately registered skip button can handle it.
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
            {
                if (isShowDialogCompletely)
                {
                    if (skipButton.contains(pTouchAreaLocalX, pTouchAreaLocalY))
                    {
                        return false;
                    }
                    else
                    {
                        // Advancing only on release means one tap produces one dispatch, not one
                        // per move event.
                        if (pSceneTouchEvent.isActionUp())
                        {
                            dispatcher.dispatch(step);
                        }
                    }
                }
                return true;
            }
        };
        // Alpha 0 leaves the cover invisible but still touchable; it stays hidden until
        // showTeachSteps.
        fullScreenCover.setAlpha(0);
        fullScreenCover.setVisible(false);

        arrow = new AnimatedSprite(0, 0, arrowTextureRegion, engine.getVertexBufferObjectManager());
        teacher = new TiledSprite(0, 0, teacherTextureRegion, engine.getVertexBufferObjectManager());
        dialogBoard = new Sprite(0, 0, dialogBoardTextureRegion, engine.getVertexBufferObjectManager());

        // The skip button is a child of the cover, so showing or hiding the cover also shows or
        // hides the button.
        fullScreenCover.attachChild(skipButton);
        // The blink timer runs in the teacher's own update, so it only ticks while the teacher is
        // attached and not ignoring updates.
        teacher.registerUpdateHandler(new RunnableHandler()
        {

            @Override
            synchronized public void onUpdate(float pSecondsElapsed)
            {
                teacherLogic(pSecondsElapsed);
            }
        });

        // Enabled by showTeachSteps and disabled again by onFinish.
        teacher.setIgnoreUpdate(true);
    }

    public void onDestroy()
    {
    }

    /**
     * True once the combat-selection step (1) is flagged and no one-time trigger is pending.
     */
    public boolean isPassTeachStage()
    {
        return isPointReached(1) && !isTeachModeTriggerOneTime;
    }

    public void setParent(IMyScene parent, IMyScene parentWithTouchAreas)
    {
        this.parent = parent;
        this.parentWithTouchAreas = parentWithTouchAreas;
    }

    public void setTeachModeTriggerOneTime()
    {
        isTeachModeTriggerOneTime = true;
    }

    public boolean canTriggerOneTime()
    {
        return isTeachModeTriggerOneTime;
    }

    public void triggeredOneTime()
    {
        isTeachModeTriggerOneTime = false;
    }

    /**
     * The type is not range-checked, so it must lie between 0 and the array length minus 1. The
     * flag is not saved until the next saveData.
     */
    public void setReachedPoint(int type)
    {
        if (teachNodeTriggerdArray != null)
        {
            teachNodeTriggerdArray[type] = 1;
        }
    }

    public int getCurrentTeachType()
    {
        // Returns the step only while the overlay or teacher-less mode is active; otherwise it
        // returns STEP_NONE.
        if (!TeachModeMgr.instance().isInTeachMode())
        {
            return TeachModeMgr.STEP_NONE;
        }
        return step;
    }

    public int getLastTeachType()
    {
        // Plain arithmetic with no bounds check: during STEP_GAME_RANK (10) it returns 9, and
        // during STEP_MAIN_MENU it returns -1.
        return step - 1;
    }

    public void resetPoint(int type)
    {
        // Clears the flag in memory only; storage still holds the old value until saveData runs.
        teachNodeTriggerdArray[type] = 0;
    }

    public void showWithoutTeacher()
    {
        isShowingWithoutTeacher = true;
    }

    public void stopWithoutTeacher()
    {
        isShowingWithoutTeacher = false;
    }

    public boolean isPointReached(int type)
    {
        // Returns true only for a flag equal to 1; an index outside the array throws.
        return teachNodeTriggerdArray != null && teachNodeTriggerdArray[type] == 1 ? true : false;
    }

    /**
     * Returns the first argument, in the order given, whose flag is still 0, or -1 when all are
     * done. Example: with flags 0 and 1 both set and flag 2 clear, triggerTeachMode(0, 2, 3)
     * returns 2.
     */
    public int triggerTeachMode(int... args)
    {
        for (int i = 0; i < args.length; i++)
        {
            if (teachNodeTriggerdArray[args[i]] == 0)
            {
                return args[i];
            }
        }
        return -1;
    }

    public void showTeachModeTalk()
    {
        /* 触发新手教学战场 */
        JunHunPeopleDialogMgr.instance().showDialog("dialog_0_0");
    }

    /**
     * On first run nothing is stored, so the current flags are written out as a 22-digit string.
     * Later loads parse the stored digits and reset every in-battle flag from index 9 up. For
     * example, "1111111111111111111111" loads as nine 1s followed by thirteen 0s, so the battle
     * tutorial is offered again on each load.
     */
    public void loadData()
    {
        String ret = DataMgr.instance().loadData("JunHun_Android_Data_TeachMode");
        if (TextUtils.isEmpty(ret))
        {
            ret = intArrayToString(teachNodeTriggerdArray);
            DataMgr.instance().saveData("JunHun_Android_Data_TeachMode", ret);
        }
        else
        {
            teachNodeTriggerdArray = stringToIntArray(ret);
            for (int i = STEP_GAME_INTRO; i < teachNodeTriggerdArray.length; i++)
            {
                teachNodeTriggerdArray[i] = 0;
            }
        }
    }

    public void pointTeachReached(int type)
    {
        pointReachedList.add(type);
    }

    public boolean isPointFunctionDone(int type)
    {
        // Linear scan; each stored Integer is unboxed for the comparison with type.
        for (int i = 0; i < pointReachedList.size(); i++)
        {
            if (type == pointReachedList.get(i))
            {
                return true;
            }
        }
        return false;
    }

    private void saveData()
    {
        String ret = intArrayToString(teachNodeTriggerdArray);
        DataMgr.instance().saveData("JunHun_Android_Data_TeachMode", ret);
    }

    /**
     * Writes each value's decimal text with no separator, so only single-digit values read back
     * correctly. For example, {1, 0, 1} becomes "101", and a null array becomes an empty string.
     */
    private String intArrayToString(int[] src)
    {
        String ret = "";
        if (src != null)
        {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < src.length; i++)
            {
                sb.append(src[i]);
            }
            ret = sb.toString();
        }
        return ret;
    }

    /**
     * Inverse of intArrayToString: one array element per character, parsed as a digit. A non-digit
     * character throws NumberFormatException, and an empty string gives an empty array.
     */
    private int[] stringToIntArray(String src)
    {
        int[] ret = new int[src.length()];
        for (int i = 0; i < src.length(); i++)
        {
            ret[i] = Integer.parseInt(src.charAt(i) + "");
        }
        return ret;
    }

    /**
     * Runs every frame the teacher is updated. When the accumulated time reaches the threshold, it
     * blinks and picks the next interval as (r - 0.5) * 3 + 3 with r in [0, 1), which gives 1.5 to
     * under 4.5 seconds. For example, r = 0.9 gives 4.2 s.
     */
    private void teacherLogic(float pSecondsElapsed)
    {
        teacherTimer += pSecondsElapsed;
        if (teacherTimer >= teacherCloseEyesTime)
        {
            teacherTimer = 0;
            proceedClosingEyes();
            teacherCloseEyesTime = (random.nextFloat() - 0.5f) * 3.0f + 3.0f;
        }
    }

    public boolean isInTeachMode()
    {
        return isShowing || isShowingWithoutTeacher;
    }

    public boolean isShowing()
    {
        return isShowing;
    }

    /**
     * Must run before showTeachSteps for the step. It places the teacher at y = 800 - 420 - 122 -
     * 199 = 59 and attaches the parent, cover, teacher and board tree only where a link is
     * missing; the board is a child of the teacher, so it scales with it.
     */
    public void prepareTeachSteps(int step)
    {
        teacher.setX(0);
        teacher.setY(800 - 420 - 122 - 199);
        dialogBoard.setX(168);
        dialogBoard.setY(193);
        if (fullScreenCover.getParent() == null)
        {
            parent.attachChild(fullScreenCover);
        }
        if (teacher.getParent() == null)
        {
            fullScreenCover.attachChild(teacher);
        }
        if (dialogBoard.getParent() == null)
        {
            teacher.attachChild(dialogBoard);
        }
        this.step = step;
        changeText(step);
    }

    /**
     * Flags and saves the outgoing step first, then blocks taps until the change-in animation
     * ends. The field switches to the new step immediately, but the new text is built only when
     * the fade-out finishes, inside the runnable.
     */
    public void changeDialogDirectly(int step)
    {
        teachNodeTriggerdArray[this.step] = 1;
        saveData();
        isShowDialogCompletely = false;
        Runnable runnable = new Runnable()
        {

            @Override
            public void run()
            {
                changeText(step);
                teachDialog.show(true);
                teachCoreDialog.show(true);
            }
        };
        this.step = step;
        proceedDialogChangeOut(runnable);
    }

    /**
     * Hides and releases the previous text animations before building new ones on dialogBoard at
     * (70, 35) and (70, 142). The step must index both text arrays.
     */
    private void changeText(int step)
    {
        this.step = step;
        if (teachDialog != null)
        {
            teachDialog.hide();
            teachDialog.release();
            teachDialog = null;
        }
        if (teachCoreDialog != null)
        {
            teachCoreDialog.hide();
            teachCoreDialog.release();
            teachCoreDialog = null;
        }
        teachDialog =
                new TextAnimation(engine, dialogBoard, 70, 35, font, 30, DIALOG_INFOS[step], 238, 1, 1,
                        125, 30, 0);
        
        teachCoreDialog =
                new TextAnimation(engine, dialogBoard, 70, 142, coreFont, DIALOG_CORE_INFOS[step], 238, 1, 1,
                        80, 30, 0, true);
    }
    
    /**
     * A null target gives no arrow and no marker update; the whole screen is then covered around
     * an empty hole. The caller must have run prepareTeachSteps first, because this method assumes
     * the teacher, board and text already exist.
     */
    public void showTeachSteps(IAreaShape target)
    {
        if (target != null)
        {
            markingRect.setX(target.getX());
            markingRect.setY(target.getY());
            markingRect.setWidth(target.getWidth());
            markingRect.setHeight(target.getHeight());
        }
        isShowing = true;
        isShowDialogCompletely = false;
        fullScreenCover.setVisible(true);
        skipButton.setVisible(true);
        fullScreenCover.setZIndex(Integer.MAX_VALUE);
        // The list is cloned before clearing so that finishCurrentStep can register the same areas
        // again.
        storedTouchAreas = (SmartList<ITouchArea>) ((Scene) parentWithTouchAreas).getTouchAreas().clone();
        parentWithTouchAreas.clearTouchAreas();
        ((Scene) parent).registerTouchArea(fullScreenCover);
        ((Scene) parent).registerTouchArea(skipButton);
        teacher.setIgnoreUpdate(false);
        proceedTeacherIn();
        proceedTargetArea(target);
    }

    /**
     * For a null target only the cover is rebuilt. Otherwise the arrow is detached and re-attached
     * on top of the parent. When the target's top is above 180 px (0.375 of 480), the arrow is
     * flipped 180 degrees and placed 4 px below the target; otherwise it points down from 4 px
     * above. For example, the rank area at y 4 with height 45 puts the arrow at y 53. The arrow
     * animates at 80 ms per tile.
     */
    private void proceedTargetArea(IAreaShape target)
    {
        if (target == null)
        {
            createCover(target);
        }
        else
        {
            if (arrow.getParent() != null)
            {
                arrow.detachSelf();
            }
            arrow.setZIndex(Integer.MAX_VALUE);
            parent.attachChild(arrow);
            if (target.getY() < 480 * 0.375)
            { /*
               * is the up side area
               */
                arrow.setRotationCenterX(arrow.getWidth() / 2);
                arrow.setRotationCenterY(arrow.getHeight() / 2);
                arrow.setRotation(180);
                arrow.setX(target.getX() + target.getWidth() / 2 - arrow.getWidth() / 2);
                arrow.setY(target.getY() + target.getHeight() + 4);
            }
            else
            { /*
               * is the down side area
               */
                arrow.setRotation(0);
                arrow.setX(target.getX() + target.getWidth() / 2 - arrow.getWidth() / 2);
                arrow.setY(target.getY() - arrow.getHeight() - 4);
            }
            arrow.setVisible(true);
            arrow.animate(80);

            createCover(target);
        }
    }

    /**
     * Runs on the update thread because it changes scene children. A Sprite target is copied into
     * a new Rectangle with the same bounds; any other non-null target is cast to Rectangle, so it
     * must be one. sortChildren makes the new z-order take effect.
     */
    private void createCover(final IAreaShape target)
    {
        engine.runOnUpdateThread(new Runnable()
        {

            @Override
            public void run()
            {
                if (cover != null)
                {
                    cover.clearCovers();
                }
                if (target == null)
                {
                    cover.setCover(engine, fullScreenCover, fullScreenCover.getWidth(), fullScreenCover.getHeight(), new Rectangle(0, 0, 0, 0,
                            engine.getVertexBufferObjectManager()), 0.5f, -1);
                    fullScreenCover.sortChildren();
                }
                else
                {
                    if (target instanceof Sprite)
                    {
                        cover.setCover(engine, fullScreenCover, fullScreenCover.getWidth(), fullScreenCover.getHeight(), new Rectangle(target.getX(),
                                target.getY(), target.getWidth(), target.getHeight(), engine.getVertexBufferObjectManager()), 0.5f, -1);
                    }
                    else
                    {
                        cover.setCover(engine, fullScreenCover, fullScreenCover.getWidth(), fullScreenCover.getHeight(),
                                (Rectangle) target, 0.5f, -1);
                    }
                    fullScreenCover.sortChildren();
                }

            }
        });
    }

    /**
     * Grows the teacher from scale 0 to 1 in 0.2 s about its bottom-left corner (0, height),
     * easing out with an overshoot, while the board stays transparent. When the growth ends, the
     * board entrance and the talking animation start. Clearing modifiers first stops a running
     * exit animation from acting on the teacher at the same time.
     */
    private void proceedTeacherIn()
    {
        dialogBoard.setAlpha(0);
        teacher.setX(0);
        teacher.setScale(0);
        teacher.setVisible(true);
        ScaleAtModifier sam = new ScaleAtModifier(0.2f, 0, 1, 0, teacher.getHeight(), new IEntityModifier.IEntityModifierListener()
        {

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
            {

            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
            {
                proceedDialogIn();
                proceedTalk();
            }

            @Override
            public void onManagedUpdate(IModifier<IEntity> pModifier, IEntity pItem)
            {

            }

        }, EaseBackOut.getInstance());
        sam.setAutoUnregisterWhenFinished(true);
        teacher.clearEntityModifiers();
        teacher.registerEntityModifier(sam);
    }

    /**
     * Swings the board from -60 degrees and scale 0.3, about its top-right corner, to upright full
     * size in 0.1 s. Rotation and alpha follow the elapsed fraction; for example, at 0.05 s the
     * fraction is 0.5, giving -30 degrees and alpha 0.5. When the swing ends, taps are enabled and
     * the board shakes briefly.
     */
    private void proceedDialogIn()
    {
        teachDialog.show(true);
        teachCoreDialog.show(true);
        dialogBoard.setRotation(-60);
        dialogBoard.setScaleCenter(dialogBoard.getWidth(), 0);
        dialogBoard.setScale(0.3f);
        ScaleModifier sm = new ScaleModifier(0.1f, 0.3f, 1, new IEntityModifier.IEntityModifierListener()
        {

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
            {

            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
            {
                dialogBoard.setRotation(0);
                dialogBoard.setAlpha(1);
                isShowDialogCompletely = true;
                shakeUpDown(dialogBoard);
            }

            @Override
            public void onManagedUpdate(IModifier<IEntity> pModifier, IEntity pItem)
            {
                float percent = pModifier.getSecondsElapsed() / 0.1f;
                dialogBoard.setRotation((1 - percent) * -60);
                dialogBoard.setAlpha(percent);
            }

        });
        dialogBoard.clearEntityModifiers();
        sm.setAutoUnregisterWhenFinished(true);
        dialogBoard.registerEntityModifier(sm);
    }

    /**
     * Rocks the entity through 4, -4, 3, -3, 2 and -2 degrees, holding each for 30 ms, then
     * settles at 0; this takes about 180 ms on its own thread.
     */
    private void shakeUpDown(IEntity iEntity)
    {
        final IEntity entity = iEntity;
        new Thread()
        {
            public void run()
            {
                try
                {
                    entity.setRotation(4);
                    Thread.sleep(30);
                    entity.setRotation(-4);
                    Thread.sleep(30);
                    entity.setRotation(3);
                    Thread.sleep(30);
                    entity.setRotation(-3);
                    Thread.sleep(30);
                    entity.setRotation(2);
                    Thread.sleep(30);
                    entity.setRotation(-2);
                    Thread.sleep(30);
                    entity.setRotation(0);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    JTLog.e("Shake", "Shake error...");
                }
            };
        }.start();
    }

    /**
     * Undoes showTeachSteps' touch changes: it unregisters the cover and skip button, force-clears
     * the scene and registers the saved snapshot again. storedTouchAreas must therefore be
     * non-null, which means showTeachSteps has run. It then flags the step, saves, and starts the
     * chain proceedDialogOut, proceedTeacherOut, onFinish.
     */
    public void finishCurrentStep(final int step)
    {
        skipButton.setVisible(false);
        ((Scene) parent).unregisterTouchArea(fullScreenCover);
        ((Scene) parent).unregisterTouchArea(skipButton);
        parentWithTouchAreas.clearTouchAreasForced();

        for (int i = 0; i < storedTouchAreas.size(); i++)
        {
            ((Scene) parentWithTouchAreas).registerTouchArea(storedTouchAreas.get(i));
        }
        ((Scene) parentWithTouchAreas).setTouchAreaBindingOnActionDownEnabled(true);
        // Emptying the snapshot means a second call without a new showTeachSteps registers
        // nothing.
        storedTouchAreas.clear();
        arrow.setVisible(false);
        engine.runOnUpdateThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (cover != null)
                {
                    cover.clearCovers();
                }
            }
        });
        teachNodeTriggerdArray[step] = 1;
        saveData();
        proceedDialogOut();
    }

    /**
     * Hides the cover at once, while the release and detach work runs on the update thread. The
     * cover itself stays attached to the parent, which is why prepareTeachSteps attaches it only
     * when it has no parent. The teacher is detached here, so prepareTeachSteps attaches it again
     * next time.
     */
    private void onFinish()
    {
        fullScreenCover.setVisible(false);
        engine.runOnUpdateThread(new Runnable()
        {

            @Override
            public void run()
            {
                teachDialog.hide();
                teachDialog.release();
                teachCoreDialog.hide();
                teachCoreDialog.release();
                teacher.detachSelf();
                teacher.setVisible(false);
                arrow.detachSelf();
                arrow.stopAnimation();
                isShowing = false;
                isPlayingFaceSprite = false;
                teacher.setIgnoreUpdate(true);
            }

        });
    }

    /**
     * Fades the board from its current alpha to 0 over a time proportional to that alpha: alpha 1
     * takes 0.15 s and alpha 0.5 takes 0.075 s. The scale follows the alpha, shrinking toward the
     * board's left middle. At the end the scale is forced to 0, the runnable builds the new text,
     * and the change-in starts.
     */
    private void proceedDialogChangeOut(final Runnable runnable)
    {
        final float ALPHA_CURRENT = dialogBoard.getAlpha();
        final float CHANGE_TIME = ALPHA_CURRENT * 0.15f;
        AlphaModifier am = new AlphaModifier(CHANGE_TIME, ALPHA_CURRENT, 0, new IEntityModifier.IEntityModifierListener()
        {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
            {

            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
            {
                dialogBoard.setScaleX(0.0f);
                dialogBoard.setScaleY(0.0f);
                runnable.run();
                proceedDialogChangeIn();
            }

            @Override
            public void onManagedUpdate(IModifier<IEntity> pModifier, IEntity pItem)
            {
                float percent = dialogBoard.getAlpha();
                dialogBoard.setScaleX(percent);
                dialogBoard.setScaleY(percent);
            }
        });
        am.setAutoUnregisterWhenFinished(true);
        dialogBoard.clearEntityModifiers();
        dialogBoard.setScaleCenter(0, dialogBoard.getHeight() / 2);
        dialogBoard.registerEntityModifier(am);
    }

    /**
     * Reverses the change-out: alpha and scale go from 0 to 1 over 0.15 s, keeping the left-middle
     * scale center set by the change-out. Taps are enabled only when it finishes.
     */
    private void proceedDialogChangeIn()
    {
        AlphaModifier am = new AlphaModifier(0.15f, 0, 1, new IEntityModifier.IEntityModifierListener()
        {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
            {

            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
            {
                dialogBoard.setScaleX(1.0f);
                dialogBoard.setScaleY(1.0f);
                isShowDialogCompletely = true;
            }

            @Override
            public void onManagedUpdate(IModifier<IEntity> pModifier, IEntity pItem)
            {
                float percent = dialogBoard.getAlpha();
                dialogBoard.setScaleX(percent);
                dialogBoard.setScaleY(percent);
            }
        });
        am.setAutoUnregisterWhenFinished(true);
        dialogBoard.registerEntityModifier(am);
    }

    /**
     * Mirror of proceedTeacherIn: shrinks the teacher from 1 to 0 in 0.2 s about its bottom-left
     * corner, easing in. It calls onFinish when done.
     */
    private void proceedTeacherOut()
    {
        teacher.setScale(1);
        ScaleAtModifier sam = new ScaleAtModifier(0.2f, 1, 0, 0, teacher.getHeight(), new IEntityModifier.IEntityModifierListener()
        {

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
            {

            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
            {
                onFinish();
            }

            @Override
            public void onManagedUpdate(IModifier<IEntity> pModifier, IEntity pItem)
            {

            }

        }, EaseBackIn.getInstance());
        sam.setAutoUnregisterWhenFinished(true);
        teacher.clearEntityModifiers();
        teacher.registerEntityModifier(sam);
    }

    /**
     * Turns the board from its current rotation to -60 degrees, with duration and starting scale
     * in proportion to the angle left. From upright (0 degrees) it takes 0.2 s and scales from 1
     * to 0.3; from -30 degrees it takes 0.1 s and scales from 0.65 to 0.3. The board and both
     * texts fade out together.
     */
    private void proceedDialogOut()
    {
        final float ROTATION_ANGLE_BEGIN = dialogBoard.getRotation();
        final float ROTATION_ANGLE = -60.0f - ROTATION_ANGLE_BEGIN;
        dialogBoard.setScaleCenter(dialogBoard.getWidth(), 0);
        ScaleModifier sm = new ScaleModifier(0.2f * ROTATION_ANGLE / -60.0f, ROTATION_ANGLE / -60.0f * 0.7f + 0.3f, 0.3f, new IEntityModifier.IEntityModifierListener()
        {

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
            {

            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
            {
                dialogBoard.setRotation(-60);
                dialogBoard.setAlpha(0);
                proceedTeacherOut();
            }

            @Override
            public void onManagedUpdate(IModifier<IEntity> pModifier, IEntity pItem)
            {
                // The fraction is recomputed from elapsed time because the modifier itself only
                // drives the scale.
                float percent = pModifier.getSecondsElapsed() / (0.2f * ROTATION_ANGLE / -60.0f);
                dialogBoard.setRotation(ROTATION_ANGLE_BEGIN + ROTATION_ANGLE * percent);
                dialogBoard.setAlpha(1 - percent);
                teachDialog.setAlpha(1 - percent);
                teachCoreDialog.setAlpha(1 - percent);
            }

        });
        dialogBoard.clearEntityModifiers();
        sm.setAutoUnregisterWhenFinished(true);
        dialogBoard.registerEntityModifier(sm);
    }

    private void animationOver()
    {

    }

    /**
     * 开启一个线程，播放次数循环对话动作（不开启则不动）, teacher总正面朝前，
     * 依次有：自然状态、张开嘴讲话状态、及闭合嘴状态
     */
    private void proceedTalk()
    {
        // Waits for the face lock, polling every 50 ms (for example while a blink is running),
        // then plays 11 mouth tiles 200 ms apart. Each step continues only while isShowing is
        // true. The lock is released only after the full sequence; if the sequence stops early,
        // the flag stays set until onFinish clears it.
        if (isShowing)
        {
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        while (!tryStartFaceSprite())
                        {
                            Thread.sleep(50);
                        }

                        teacher.setCurrentTileIndex(TEACHER_TALK_1);
                        if (isOkToWait(200) && isShowing)
                        {
                            teacher.setCurrentTileIndex(TEACHER_TALK_2);
                            if (isOkToWait(200) && isShowing)
                            {
                                teacher.setCurrentTileIndex(TEACHER_TALK_1);
                                if (isOkToWait(200) && isShowing)
                                {
                                    teacher.setCurrentTileIndex(TEACHER_NORMAL);
                                    if (isOkToWait(200) && isShowing)
                                    {
                                        teacher.setCurrentTileIndex(TEACHER_TALK_2);
                                        if (isOkToWait(200) && isShowing)
                                        {
                                            teacher.setCurrentTileIndex(TEACHER_TALK_1);
                                            if (isOkToWait(200) && isShowing)
                                            {
                                                teacher.setCurrentTileIndex(TEACHER_TALK_2);
                                                if (isOkToWait(200) && isShowing)
                                                {
                                                    teacher.setCurrentTileIndex(TEACHER_NORMAL);
                                                    if (isOkToWait(200) && isShowing)
                                                    {
                                                        teacher.setCurrentTileIndex(TEACHER_TALK_2);
                                                        if (isOkToWait(200) && isShowing)
                                                        {
                                                            teacher.setCurrentTileIndex(TEACHER_NORMAL);
                                                            if (isOkToWait(200) && isShowing)
                                                            {
                                                                isPlayingFaceSprite = false;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        JTLog.e("Teach", "Talk error...");
                    }
                }
            }.start();
        }
    }

    private void proceedClosingEyes()
    {
        if (isShowing)
        {
            // Integer math: the eyes close for 150 / 3 * 2 = 100 ms and reopen for 50 ms. If
            // another face animation holds the lock, it retries every 50 ms while the tutorial is
            // shown.
            final int finishedTime = 150;
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        do
                        {
                            if (tryStartFaceSprite())
                            {
                                teacher.setCurrentTileIndex(TEACHER_CLOSE_EYES);
                                if (isOkToWait(finishedTime / 3 * 2) && isShowing)
                                {
                                    teacher.setCurrentTileIndex(TEACHER_NORMAL);
                                    if (isOkToWait(finishedTime / 3 * 1) && isShowing)
                                    {
                                        isPlayingFaceSprite = false;
                                    }
                                }
                                break;
                            }
                        }
                        while (isOkToWait(finishedTime / 3 * 1) && isShowing);

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        JTLog.e("Teach", "Close eyes error...");
                    }
                }
            }.start();
        }
    }

    /**
     * Sleeps only while the tutorial is shown and otherwise returns false at once, which ends the
     * callers' tile chains. The flag is checked before the sleep, so callers check isShowing again
     * afterwards.
     */
    private boolean isOkToWait(long ms) throws Exception
    {
        if (isShowing)
        {
            Thread.sleep(ms);
            return true;
        }
        return false;
    }

    /**
     * Synchronized test-and-set, so two threads cannot both start a face animation; the lock is
     * released by a plain write from the thread that holds it, or by onFinish.
     */
    private synchronized boolean tryStartFaceSprite()
    {
        if (isPlayingFaceSprite)
        {
            return false;
        }
        isPlayingFaceSprite = true;
        return true;
    }

    private void startMarkingRectFlash()
    {
        // The guard keeps a second flashing thread from starting. The thread swaps alpha between
        // 0.2 and 0.7 every 100 ms; the exact float comparison works because only these two
        // literals are ever assigned.
        if (!isMarkingRectFlash)
        {
            isMarkingRectFlash = true;
            new Thread()
            {
                @Override
                public void run()
                {
                    while (isMarkingRectFlash)
                    {
                        markingRect.setAlpha(markingRect.getAlpha() == 0.2f ? 0.7f : 0.2f);
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Clearing the flag ends the flash thread within about one 100 ms cycle. The marker is hidden
     * at once and detached on the update thread, because that changes the scene tree.
     */
    public void stopMarkingRectFlash()
    {
        isMarkingRectFlash = false;
        markingRect.setVisible(false);
        engine.runOnUpdateThread(new Runnable()
        {

            @Override
            public void run()
            {
                markingRect.detachSelf();
            }

        });
    }

    private void log()
    {
        // Prints flags 0 to 8, which are the out-of-battle steps.
        Log.e("", "Log: " + teachNodeTriggerdArray[0] + " " + teachNodeTriggerdArray[1] + " " + teachNodeTriggerdArray[2] + " "
                + teachNodeTriggerdArray[3] + " " + teachNodeTriggerdArray[4] + " " + teachNodeTriggerdArray[5] + " " + teachNodeTriggerdArray[6] + " "
                + teachNodeTriggerdArray[7] + " " + teachNodeTriggerdArray[8] + " ");
    }
}
