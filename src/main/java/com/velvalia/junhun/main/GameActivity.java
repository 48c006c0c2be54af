/*
 * Hosts the whole game on AndEngine. Its lifecycle callbacks build a smooth-scrolling 800x480
 * camera, a frame-capped engine and five scenes, and start a background thread that loads stages,
 * sounds, tutorials, the tech tree and honor data, setting isInitFinish when done. Scene switches
 * go through changeScene, which shows the loading scene, releases the old scene on a worker
 * thread, then loads and shows the new one and updates currentScene. Purchase callbacks, key
 * handling and the cheat menus branch on currentScene, while account ids are kept in activity
 * preferences and pausing or destroying tells CommonTimer to save.
 */
package com.velvalia.junhun.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;

import com.velvalia.animationdecoder.tools.TimeLimitedLogic;
import com.velvalia.junhun.dialog.DialogMgr;
import com.velvalia.junhun.model.Bullet;
import com.velvalia.junhun.model.Soldier;
import com.velvalia.junhun.model.SoundPlayingMgr;
import com.velvalia.junhun.model.stages.StageMgr;
import com.velvalia.junhun.model.techtree.TechTree;
import com.velvalia.junhun.tool.CommonTimer;
import com.velvalia.junhun.tool.DataMgr;
import com.velvalia.junhun.tool.HonorMgr;
import com.velvalia.junhun.tool.MySmoothCamera;
import com.velvalia.junhun.tool.StoryOfBattleFieldAndCombatMgr;
import com.velvalia.junhun.tool.SuperWeaponMgr;
import com.velvalia.junhun.tool.SuperWeaponPurchaseMgr;
import com.velvalia.junhun.tool.TeachModeMgr;
import com.velvalia.junhun.txboss.GetAppSwitchStateTask;
import com.velvalia.junhun.txboss.AlriLioSDKTask;
import com.velvalia.junhun.txboss.TxBossConst;
import com.velvalia.junhun.view.GameScene;
import com.velvalia.junhun.view.LoadingScene;
import com.velvalia.junhun.view.MainMenuScene;
import com.velvalia.junhun.view.MyScene;
import com.velvalia.junhun.view.SplashScene;
import com.velvalia.junhun.view.StoryScene;
import com.velvalia.selfupdate.UpdateCheck;
import com.velvalia.util.debug.JTLog;
import com.alrilio.txboss.TxBossAccount;
import com.alrilio.txboss.account.entity.BindUserInfo;
import com.alrilio.txboss.account.listener.InitListener;
import com.alrilio.txboss.error.TxError;
import com.alrilio.txboss.recommend.TxBossRecommendActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.fb.FeedbackAgent;

import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.engine.LimitedFPSEngine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.ui.IGameInterface;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.debug.Debug;

/**
 * AndEngine's BaseGameActivity calls onCreateEngineOptions, onCreateEngine, onCreateResources,
 * onCreateScene and onPopulateScene in that order after onCreate, so fields set in one step are
 * ready in the later ones.
 */
public class GameActivity extends BaseGameActivity {
    
    private static final String TAG = "GameActivity";
    
    /**
     * Preference keys under which the account SDK's eid and txid survive restarts; loadData reads
     * them and saveData writes them.
     */
    private static final String KEY_EID = "KEY_EID";
    private static final String KEY_TXID = "KEY_TXID";
    
    /**
     * Logical resolution of the camera. FillResolutionPolicy stretches it over the whole screen,
     * so on a 1280x720 display x scales by 1.6 and y by 1.5, and shapes are not kept in
     * proportion.
     */
    public static final int CAMERA_WIDTH = 800;
    public static final int CAMERA_HEIGHT = 480;
    
    /**
     * Rendering cap passed to LimitedFPSEngine, while FPS_GAME (50) is the rate given to
     * TimeLimitedLogic in onCreate, so game logic and drawing run at different rates.
     */
    public static final int FPS_OVERALL_SITUATION = 60;
    public static final int FPS_GAME = 50;
    
    /**
     * Created in onCreateEngineOptions and shared by every scene built in onCreateResources, so it
     * must exist before those constructors run.
     */
    private MySmoothCamera camera;
    
    private SplashScene splashScene;
    public MainMenuScene mainMenuScene;
    private LoadingScene loadingScene;
    public GameScene gameScene;
    public StoryScene storyScene;
    
    /**
     * The scene last chosen through onCreateScene or changeScene. Purchase callbacks and the menu
     * key compare against it, and during a switch it changes only after the new scene is set on
     * the engine, so it still names the old scene while the loading screen shows.
     */
    private Scene currentScene;
    
    private FeedbackAgent feedbackAgent;
    
    private Dialog cheatDialog; // 作弊输入窗口
    
    private Handler cheathandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    
    /**
     * Used both as the camera's scroll speed and as its maximum velocity on each axis.
     */
    private int SCROLL_VELOCITY = 2000;
    
    /**
     * Set to true only by the loader thread in onCreateResources, after the last manager has
     * loaded; volatile so any other thread reading it sees the write without locking.
     */
    public volatile boolean isInitFinish = false;
    
    /**
     * Filled from the app-switch task result; stays false if that request fails.
     */
    public boolean isRecommendShow; // 推荐开关状态
    
    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        
        // Umeng analytics are set up first, so the agent exists before onResume calls
        // MobclickAgent.onResume.
        UMGameAgent.init(this);
        MobclickAgent.onError(this);
        MobclickAgent.setDebugMode(false);
        
        // The saved eid and txid are restored into TxBossConst before the account SDK starts
        // below. If its init fails they stay in place; they are replaced only when onSuccess saves
        // new ones.
        feedbackAgent = new FeedbackAgent(this);
        
        // 恢复 eid txid
        loadData();
        
        // 初始化天行SDK
        initAlriLioSDK();
        // 获取appswitch状态
        getAppSwitchState();
        
        // Every texture is forced to bilinear filtering, and engine debug output is limited to
        // errors.
        TextureOptions.setForcedTextureOptions(TextureOptions.MODE_BILINEAR);
        Debug.setDebugLevel(Debug.DebugLevel.ERROR);
        
        // The activity is published through AppContext before the managers start. DataMgr gets its
        // context here, ahead of the loader thread in onCreateResources that reads stage data
        // through it.
        AppContext.setGameActivityInstace(this);
        DataMgr.instance().init(this);
        
        // Game logic ticks at FPS_GAME (50), below the 60 frame cap on rendering.
        TimeLimitedLogic.instance().start(FPS_GAME);
        
        /** 初始化充值管理类 */
        DoChargeMgr.instance();
        
        /** 初始化天行SDK */
        AlrilioSDKMgr.instance().initSDK(this);
        
        /** 读入常用计时器 */
        CommonTimer.instance().loadData();
        // The timer is started only after its saved state has been loaded on the line above.
        CommonTimer.instance().startTimer();
        
        // 调用自动更新的初始化操作
        UpdateCheck.instance(this);
        
        AlrilioBoss.instance().init(getApplicationContext());
    }
    
    @Override
    public EngineOptions onCreateEngineOptions() {
        // CHEAT常量的使用
        if (AppContext.CHEAT) {
            JTLog.config(3, false, "JunHun");
        } else {
            JTLog.config(5, false, "JunHun");
        }
        
        JTLog.e("GameActivity", "onCreateEngineOptions()");
        
        // Camera starts at the origin with the 800x480 view.
        camera = new MySmoothCamera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, SCROLL_VELOCITY, SCROLL_VELOCITY);
        
        camera.setCameraMoveListener(new MySmoothCamera.CameraMoveListener(){

            @Override
            public void cameraMove() {
                // Only the game scene has a mini-map to redraw. Any exception from the redraw is
                // logged and swallowed so that camera movement carries on.
                if(mEngine.getScene() == gameScene){
                    try{
                        gameScene.drawCameraBoundaryInSmallMap();
                    }catch(Exception e){
                        Log.e("CameraMove", "Something wrong.");
                    }
                }
            }
            
        });
        
        camera.setMaxVelocity(SCROLL_VELOCITY, SCROLL_VELOCITY);
        
        // 适配不同分辨率，获取当前机器分辨率
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int SCREEN_WIDTH = dm.widthPixels;
        int SCREEN_HEIGHT = dm.heightPixels;
        // 计算比例
        float ratioWidth = SCREEN_WIDTH / (float)CAMERA_WIDTH;
        float ratioHeight = SCREEN_HEIGHT / (float)CAMERA_HEIGHT;
        
        // The first argument asks for full-screen mode, and FillResolutionPolicy stretches the
        // 800x480 camera over the whole display.
        final EngineOptions engineOptions = new EngineOptions(true, ScreenOrientation.LANDSCAPE_FIXED, new FillResolutionPolicy(), camera);
        engineOptions.getRenderOptions().setDithering(true);
        engineOptions.getAudioOptions().setNeedsSound(true);
        engineOptions.getAudioOptions().setNeedsMusic(true);
        
        return engineOptions;
    }
    
    @Override
    public Engine onCreateEngine(final EngineOptions pEngineOptions) {
        // Caps rendering at 60 frames per second.
        return new LimitedFPSEngine(pEngineOptions, FPS_OVERALL_SITUATION);
    }
    
    /**
     * Builds all scenes but loads resources only for the splash scene, which is shown at once; the
     * other scenes load theirs in changeScene. Heavy data loading runs on a separate thread and
     * the callback fires right away, so the engine does not wait; completion is reported through
     * isInitFinish.
     */
    @Override
    public void onCreateResources(final OnCreateResourcesCallback pOnCreateResourcesCallback) throws Exception {
        JTLog.e("GameActivity", "onCreateResources()");
        
        // The handler field is set when the activity is constructed, so it already exists when it
        // is handed to DoChargeMgr and to the main menu gesture code.
        DoChargeMgr.instance().initHandler(handler);
        
        splashScene = new SplashScene(camera);
        splashScene.onLoadResource(mEngine);
        splashScene.onShow();
        
        mainMenuScene = new MainMenuScene(camera);
        mainMenuScene.initGesture(handler);
        
        loadingScene = new LoadingScene(camera);
        
        storyScene = new StoryScene(camera);
        
        // Unlike the other scenes, the game scene is also given the activity and the engine.
        gameScene = new GameScene(this, mEngine, camera);
        
        // Order matters within this thread. Stage files are parsed before
        // loadStageStateFromDatabase applies saved progress, and TechTree.initAll runs before the
        // tech tree's saved data is loaded.
        new Thread(){
            @Override
            public void run() {
                
                DialogMgr.instance().onLoadResources(GameActivity.this.mEngine);
                
                StageMgr.instance().parseAllStageFile();
                
                SoundPlayingMgr.instance().onLoadResources(GameActivity.this.mEngine);
                SoundPlayingMgr.instance().loadData();
                
                GameActivity.this.loadStageStateFromDatabase();
                
                TeachModeMgr.instance().onLoadResources(GameActivity.this.mEngine);
                TeachModeMgr.instance().loadData();
                SuperWeaponMgr.instance().loadData();
                
                StoryOfBattleFieldAndCombatMgr.instance().loadData();
                
                TechTree.instance().initAll();
                // 读取科技树
                TechTree.instance().loadData();
                
                // 荣耀信息恢复
                HonorMgr.instance().loadData();
                
                // Written last, so a reader that sees true knows that every load above has
                // returned.
                isInitFinish = true;
                
            }
        }.start();
        
        /** Call the callback to tell the ResourcesManager that the Resources for this Scene have been loaded. */
        pOnCreateResourcesCallback.onCreateResourcesFinished();
    }
    
    @Override
    public void onCreateScene(final OnCreateSceneCallback pOnCreateSceneCallback) throws Exception {
        JTLog.e("GameActivity", "onCreateScene()");
        
        // Records the splash scene as current because it is the first thing the engine shows.
        currentScene = splashScene;
        
        /**
         * Call the callback to tell the SceneManager that the Scene has been created and which Scene that was.
         */
        pOnCreateSceneCallback.onCreateSceneFinished(splashScene);
    }
    
    /**
     * Does nothing while feedbackAgent is null, which is only the case before onCreate has run.
     */
    public void startFeedbackView() {
        if (feedbackAgent != null) {
            feedbackAgent.startFeedbackActivity();
        }
    }
    
    /**
     * 购买成功的回调
     */
    public void purchaseSucceedCallback() {
        // 若在选关界面的话重置武器
        if (currentScene == mainMenuScene) {
            // 1、保存武器栏
            SuperWeaponPurchaseMgr.instance().saveWeaponToData();
            // 2、重置购买过程，目前实现就是刷新界面的代码
            mainMenuScene.selectionRefresh(false);
        }
        // 若在游戏场景则调用回调
        if (currentScene == gameScene) {
            // In the game scene, the weapon-purchase menu checks whether its purchase flow has
            // finished. In any other scene, such as the story scene, a success triggers nothing
            // here.
            gameScene.gameMenuWeaponPurchase.checkPurchasingFinish();
        }
    }
    
    /**
     * 购买失败回调
     */
    public void purchaseFailedCallback() {
        // Only the main menu abandons an open purchase on failure; in the game scene a failure
        // triggers nothing here.
        if (currentScene == mainMenuScene) {
            SuperWeaponPurchaseMgr.instance().giveUpPurchasing();
        }
    }
    
    /** 从数据库中读取关卡状态 */
    private void loadStageStateFromDatabase() {
        // 读取游戏的状况
        String stageState = DataMgr.instance().loadData("JunHun_Android_Data_Stage");
        // 第一次进入游戏
        if (TextUtils.isEmpty(stageState)) {
            // On first launch, or whenever the stored value is null or empty, this fixed string is
            // saved as the starting progress, so later loads take the stored path.
            stageState = "000000000000000000";
            DataMgr.instance().saveData("JunHun_Android_Data_Stage", stageState);
        }
        // Called only from the loader thread after parseAllStageFile, so stage definitions exist
        // when the state string is applied.
        StageMgr.instance().initStageState(stageState);
    }
    
    /**
     * Switches without any action to run after loading.
     */
    public void changeToMainMenuScene() {
        changeToMainMenuScene(null);
    }
    
    public void changeToMainMenuScene(Runnable runnable) {
        // A null runnable leaves any action set earlier on the main menu in place rather than
        // clearing it.
        if (runnable != null) {
            mainMenuScene.setRunAfterLoadingFinish(runnable);
        }
        changeScene(mainMenuScene);
    }
    
    public void changeToGameScene() {
        changeScene(gameScene);
    }
    
    /**
     * The next operation is stored before switching, so the story scene already has it when its
     * onShow runs.
     */
    public void changeToStoryScene(Object nextOperation) {
        storyScene.setNextOperation(nextOperation);
        changeScene(storyScene);
    }
    
    /**
     * These jump inside the main menu without going through changeScene or the loading screen.
     */
    public void changeToTechTreeImmediately() {
        mainMenuScene.changeToTechTreeImmediately();
    }
    
    public void changeToCombatSelectionImmediately() {
        mainMenuScene.changeToCombatSelectionImmediately();
    }
    
    /**
     * May be called before onCreateResources has built the main menu; the notice is then dropped.
     */
    public void notifyPresentCanTake(boolean canTake) {
        if (mainMenuScene != null) {
            mainMenuScene.notifyPresentCanTake(canTake);
        }
    }
    
    /**
     * Shows the loading scene at once on the calling thread. A worker thread then waits 500 ms,
     * releases the old scene, waits 200 ms, loads and sets the new scene, waits 60 ms and calls
     * onShow, so the loading screen stays up at least about 760 ms. Switching to the scene already
     * shown releases and reloads that same object.
     */
    public void changeScene(final MyScene scene) {
        final Scene lastScene = mEngine.getScene();
        // The loading scene is reloaded on every switch because its own onDestroy runs at the end
        // of each switch.
        loadingScene.onLoadResource(mEngine);
        mEngine.setScene(loadingScene); // 先将loadingscene 显示
        loadingScene.onShow(); // 然后加动画
        
        // 从当前页面釋放
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                
                // Each release step is caught on its own, so a failure in onDestroy still lets
                // onDestroyAuto run. A previous scene that is not a MyScene only logs the failed
                // cast.
                try {
                    ((MyScene)lastScene).onDestroy();
                } catch (Exception e) {
                    Log.e(TAG, "Release resources ERROR! (onDestroy)");
                    e.printStackTrace();
                }
                
                // 清理无用场景
                try {
                    ((MyScene)lastScene).onDestroyAuto();
                } catch (Exception e) {
                    Log.e(TAG, "Release resources ERROR! (onDestroyAuto)");
                    e.printStackTrace();
                }
                
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                
                scene.onLoadResource(mEngine);
                mEngine.setScene(scene);
                // currentScene changes only here, after the engine shows the new scene.
                currentScene = scene;
                try {
                    Thread.sleep(60);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                scene.onShow();
                
                // The loading scene is released last, after the new scene has been shown.
                loadingScene.onDestroy();
            }
        }).start();
    }
    
    /**
     * Same steps as changeScene, but run on the caller's thread, so the caller blocks for at least
     * 760 ms. Both release calls share one try, so onDestroyAuto is skipped if onDestroy throws.
     */
    public void changeSceneTEST(final MyScene scene) {
        final Scene lastScene = mEngine.getScene();
        loadingScene.onLoadResource(mEngine);
        mEngine.setScene(loadingScene); // 先将loadingscene 显示
        loadingScene.onShow(); // 然后加动画
        
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        try {
            ((MyScene)lastScene).onDestroy();
            ((MyScene)lastScene).onDestroyAuto();
        } catch (Exception e) {
            Log.e(TAG, "Release resources ERROR!");
            e.printStackTrace();
        }
        
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        scene.onLoadResource(mEngine);
        mEngine.setScene(scene);
        currentScene = scene;
        try {
            Thread.sleep(60);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        scene.onShow();
        
        loadingScene.onDestroy();
    }
    
    /**
     * Detaching and disposing are queued onto AndEngine's update thread, so the entity is not
     * removed in the middle of an update pass. Soldiers and bullets lose their running modifiers
     * first, so no modifier keeps acting on a detached entity.
     */
    public void removeEntityThreadSafely(final Entity entity) {
        runOnUpdateThread(new Runnable(){
            
            @Override
            public void run() {
                if (entity instanceof Soldier) {
                    entity.clearEntityModifiers();
                    ((Soldier)entity).detachSelf();
                } else if (entity instanceof Bullet) {
                    entity.clearEntityModifiers();
                    ((Bullet)entity).detachSelf();
                } else {
                    entity.detachSelf();
                }
                // Skips dispose for an entity that is already disposed, for example when removal
                // is queued twice for the same entity.
                if (!entity.isDisposed()) {
                    entity.dispose();
                }
            }
        });
    }
    
    @Override
    public void onPopulateScene(final Scene mScene, final OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {
        JTLog.e("GameActivity", "onPopulateScene()");
        // Reports completion at once, since the scenes are filled by their own onLoadResource and
        // onShow calls.
        pOnPopulateSceneCallback.onPopulateSceneFinished();
    }
    
    @Override
    public void onReloadResources() {
        super.onReloadResources();
        JTLog.e("GameActivity", "onReloadResources()");
    }
    
    @Override
    public void onDestroyResources() {
        // An exception from the base class release is printed and ignored, so the log line below
        // is still written.
        try {
            super.onDestroyResources();
        } catch (Exception e) {
            e.printStackTrace();
        }
        JTLog.e("GameActivity", "onDestroyResources()");
    }
    
    @Override
    synchronized protected void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause in onPause to mark the analytics session.
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    synchronized public void onResumeGame() {
        super.onResumeGame();
        Log.e(TAG, "onResumeGame()");
        // Resumes both the music and the sound effects paused in onPauseGame.
        SoundPlayingMgr.instance().resumeMusics();
        SoundPlayingMgr.instance().resumeSounds();
    }
    
    @Override
    synchronized public void onPauseGame() {
        super.onPauseGame();
        Log.e(TAG, "onPauseGame()");
        SoundPlayingMgr.instance().pauseMusics();
        SoundPlayingMgr.instance().pauseSounds();
        
        // Timer data is flagged for saving on every pause, since Android may kill the process
        // after onPause without reaching onDestroy.
        CommonTimer.instance().notifySavingData();
        
    }
    
    @Override
    synchronized public void onGameCreated() {
        super.onGameCreated();
        JTLog.e("GameActivity", "onGameCreated()");
    }
    
    @Override
    synchronized public void onGameDestroyed() {
        super.onGameDestroyed();
        JTLog.e("GameActivity", "onGameDestroyed()");
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        /** Notify data was to be saved. */
        CommonTimer.instance().notifySavingData();
        
        // After the timer is asked to save, analytics are told the process is ending and the
        // process kills itself, so every singleton manager starts from scratch on the next launch.
        UMGameAgent.onKillProcess(this);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    /**
     * DIALOG_CONFIRM_GOTO_SHOP is a dialog id for onCreateDialog, while MSG_PURCHASE and MSG_EXIT
     * are Message.what codes for handler, so MSG_EXIT sharing the value 0 with the dialog id does
     * not clash.
     */
    public static final int DIALOG_CONFIRM_GOTO_SHOP = 0;
    public static final int MSG_PURCHASE = 1;
    public static final int MSG_EXIT = 0;
    
    /**
     * Only DIALOG_CONFIRM_GOTO_SHOP builds a dialog; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int dialogID) {
        Dialog dialog = null;
        switch (dialogID) {
            case DIALOG_CONFIRM_GOTO_SHOP:
                dialog = new AlertDialog.Builder(this).setTitle("提示")
                                                      .setMessage("道具不足，是否去商店购买？")
                                                      .setPositiveButton("是", new DialogInterface.OnClickListener(){
                                                          @Override
                                                          public void onClick(DialogInterface dialog, int which) {
                                                              
                                                          }
                                                      })
                                                      .setNegativeButton("否", new DialogInterface.OnClickListener(){
                                                          @Override
                                                          public void onClick(DialogInterface dialog, int which) {
                                                              
                                                          }
                                                      })
                                                      .create();
                break;
        }
        return dialog;
    }
    
    /**
     * Ignored until onCreateResources has created the loading scene.
     */
    public void setLoadingPercent(float percent) {
        if (loadingScene != null) {
            loadingScene.setLoadingPercent(percent);
        }
    }
    
    //--------------------测试用函数
    private boolean test;
    
    private boolean gotoTest() {
        if (test) {
            test = false;
        } else {
            test = true;
            new Thread(){
                public void run() {
                    for (int i = 0; i < 50; i++) {
                        Log.e("Memory Test", "Test " + i);
                        if (!test)
                            break;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        changeSceneTEST(gameScene);
                    }
                    changeSceneTEST(mainMenuScene);
                    test = false;
                }
            }.start();
        }
        return true;
    }
    
    // 按键监听事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. An open DialogMgr dialog is hidden first; otherwise the
        // engine's current scene handles the key through onKeyBack. The menu key is consumed with
        // no action unless AppContext.CHEAT is set; then it opens a cheat list for the game or
        // main menu scene and returns false, as for every other key.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (DialogMgr.instance().hideDialog()) {
                handled = true;
            } else {
                TeachModeMgr.instance().isInTeachMode();
                // 场景
                try {
                    ((MyScene)mEngine.getScene()).onKeyBack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handled = true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (!AppContext.CHEAT)
                handled = true;
            else {
                Log.e(TAG, "按菜单键");
                if (currentScene == gameScene) {
                    Log.e(TAG, "创建游戏内对话框");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("作弊");
                    // Each choice's position maps to the switch case below, so reordering this
                    // array changes which action each entry runs.
                    final String[] items = new String[] {"物资+500", "血加满", "直接胜利", "直接失败", "消灭本波兵", "所有超级武器+5",};
                    builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    Log.e(TAG, "物资+500");
                                    gameScene.addMoney(500);
                                    break;
                                case 1:
                                    Log.e(TAG, "血加满");
                                    gameScene.increaseBaseHp(1000);
                                    break;
                                case 2:
                                    Log.e(TAG, "直接胜利");
                                    gameScene.gameWin();
                                    break;
                                case 3:
                                    Log.e(TAG, "直接失败");
                                    gameScene.gameLose();
                                    break;
                                case 4:
                                    Log.e(TAG, "消灭本波兵");
                                    gameScene.killSoldierWave();
                                    break;
                                case 5:
                                    Log.e(TAG, "所有超级武器+5");
                                    // Five weapon indices, 0 to 4, each gain five.
                                    SuperWeaponMgr.instance().countChange(0, +5);
                                    SuperWeaponMgr.instance().countChange(1, +5);
                                    SuperWeaponMgr.instance().countChange(2, +5);
                                    SuperWeaponMgr.instance().countChange(3, +5);
                                    SuperWeaponMgr.instance().countChange(4, +5);
                                    break;
                            }
                            // The dialog closes right after any choice, so each opening applies
                            // one action.
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("取消", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else if (currentScene == mainMenuScene) {
                    Log.e(TAG, "创建主菜单内对话框");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("作弊");
                    // Same index-to-case mapping as the in-game list.
                    final String[] items = new String[] {"关卡全开", "科技点+20", "领取礼包时间变成2秒", "荣誉+5000", "科技重置"};
                    builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    Log.e(TAG, "关卡全开");
                                    StageMgr.instance().passAll();
                                    // The main menu goes through changeScene again, so its
                                    // resources are released and loaded after the stages change.
                                    changeToMainMenuScene();
                                    break;
                                case 1:
                                    Log.e(TAG, "科技点+20");
                                    TechTree.instance().changeSP(+20);
                                    break;
                                case 2:
                                    Log.e(TAG, "领取礼包时间变成2秒");
                                    CommonTimer.instance().notifyCheating();
                                    break;
                                case 3:
                                    Log.e(TAG, "荣誉+5000");
                                    HonorMgr.instance().increaseHonor(5000);
                                    // Honor and rank displays are refreshed by hand after the
                                    // increase.
                                    mainMenuScene.refreshHonor();
                                    mainMenuScene.refreshRank();
                                    break;
                                case 4:
                                    Log.e(TAG, "科技重置");
                                    TechTree.instance().resetTreeAndTakeBackAllSp();
                                    break;
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("取消", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        }
        
        return handled;
    }
    
    /** 处理退出的handler */
    public Handler handler = new Handler(){
        // The handler was created on the main thread during construction, so messages run there
        // and the dialog can be built directly. A second MSG_EXIT while the dialog is up is
        // dropped because isShowExitDialog is already true.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_EXIT:
                    if (isShowExitDialog)
                        break;

                    isShowExitDialog = true;

                    showExitDialog();
                    break;
            }
        }
    };
    
    /**
     * Guards against stacked exit dialogs. The handler sets it, and only the dialog's dismiss
     * listener clears it.
     */
    private boolean isShowExitDialog = false;
    
    /**
     * The negative button, with a null listener, just dismisses the dialog, and outside touches
     * cannot close it. Every dismissal, including by the back key, reaches onDismiss and
     * re-enables MSG_EXIT. Confirming finishes the activity, which leads to onDestroy and the
     * process exit.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
        builder.setTitle("结束");
        builder.setMessage("是否退出游戏？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GameActivity.this.finish();
            }
        });
        builder.setNegativeButton("取消", null);

        Dialog exitDialog = builder.create();
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowExitDialog = false;
            }
        });
        exitDialog.show();
    }
    
    
    /** 初始化天行SDK */
    private void initAlriLioSDK() {
        // 初始化
        InitListener initListener = new InitListener(){
            
            // Errors and failures are only logged, and TxBossConst keeps the ids restored by
            // loadData.
            @Override
            public void onSdkError(TxError error) {
                Log.e(TAG, "onSdkError " + "(" + error + ") ");
            }
            
            @Override
            public void onFail(int code, String message) {
                Log.e(TAG, "onFail " + "(" + code + ") " + message);
            }
            
            @Override
            public void onSuccess(int code, String message, List<BindUserInfo> bindUserInfos) {
                Log.i(TAG, "onSuccess " + "(" + code + ") " + message);

                // Every bound account overwrites the same two fields, so with several entries the
                // last eid and txid are kept and saved. An empty list saves the values already
                // held.
                for (BindUserInfo bui : bindUserInfos) {
                    int eId = bui.getEid();
                    int txId = bui.getTxid();
                    int type = bui.getType();
                    Log.i(TAG, "eid = " + eId);
                    Log.i(TAG, "txid = " + txId);
                    Log.i(TAG, "type = " + type);
                    TxBossConst.eId = eId;
                    TxBossConst.txId = txId;
                }
                
                // 保存 eid txid
                saveData();
            }
            
            @Override
            public void onBindedAlready() {
                Log.i(TAG, "onBindedAlready");
            }
            
        };
        
        // The account SDK and the recommendation page are set up with the same arguments; the
        // account result arrives through initListener.
        TxBossAccount.init(this, "producation", 10, "YOUR_TXBOSS_APP_KEY", 30, initListener);
        // 初始化推荐接口
        TxBossRecommendActivity.init("producation", 10, "YOUR_TXBOSS_APP_KEY");
    }
    
    /*
     * 保存eid txid
     */
    private void saveData() {
        // getPreferences with MODE_PRIVATE uses a preferences file private to this activity, and
        // commit writes synchronously before returning.
        SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_EID, TxBossConst.eId);
        editor.putInt(KEY_TXID, TxBossConst.txId);
        editor.commit();
    }
    
    /*
     * 载入eid txid
     */
    private void loadData() {
        SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
        // Missing keys read as 0, which is what the ids hold on a first launch.
        TxBossConst.eId = sharedPreferences.getInt(KEY_EID, 0);
        TxBossConst.txId = sharedPreferences.getInt(KEY_TXID, 0);
    }
    
    private void getAppSwitchState() {
        // The result arrives through the listener. If the main menu is not built yet, only
        // isRecommendShow is updated.
        final GetAppSwitchStateTask getAppSwitchStateTask = new GetAppSwitchStateTask(this);
        getAppSwitchStateTask.setOnResultListener(new AlriLioSDKTask.OnResultListener(){
            
            @Override
            public void onResult(boolean isSucceed) {
                if (isSucceed) {
                    // Switch 0 is read as the recommendation flag. On failure, isRecommendShow
                    // keeps its previous value.
                    isRecommendShow = getAppSwitchStateTask.getAppSwitchState(0);
                    Log.i(TAG, "isRecommendShow = " + isRecommendShow);
                    if (mainMenuScene != null) {
                        mainMenuScene.setMoreGamesButtonVisibility(isRecommendShow);
                    }
                }
            }
        });
        getAppSwitchStateTask.execute();
    }
}
