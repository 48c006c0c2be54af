/*
 * Splash screen that loads its textures, plays an opening logo sequence, then pulses a
 * touch-anywhere prompt and leaves for the story or the main menu on the first accepted touch.
 * onLoadResource must run first, since it stores the engine and builds every entity the other
 * methods use. onShow waits one second on a background thread, then, on the update thread, chains
 * loveGameLogoFlash, alrilioLogoFlash and touchAnywhereFlash through modifier-finished callbacks.
 * Touches are ignored until that chain hides openingLogoBoardBg, and onDestroy releases the
 * textures and entities.
 */
package com.velvalia.junhun.view;

import android.graphics.Typeface;

import com.velvalia.animationdecoder.tools.FPSReporter;
import com.velvalia.animationdecoder.tools.TimeLimitedLogic;
import com.velvalia.animationdecoder.version2.ClipSprite;
import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.tool.StoryOfBattleFieldAndCombatMgr;
import com.velvalia.util.debug.JTLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.runnable.RunnableHandler;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.entity.util.FPSCounter;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

public class SplashScene extends MyScene implements IOnSceneTouchListener {
    private final String TAG = "SplashScene";

    /**
     * Set in the constructor. engine is only set in onLoadResource and stays null until then.
     */
    private Camera camera;
    private Engine engine;

    /**
     * The two halves of the prompt's endless pulse; each one's finish callback resets and
     * registers the other.
     */
    private AlphaModifier changeStrong;
    private AlphaModifier changeWeak;
    /**
     * Set by the first accepted touch so that later touches cannot start a second scene change.
     */
    private boolean isLeaving = false;

    private BuildableBitmapTextureAtlas atlas;
    private TextureRegion borderTextureRegion;
    private TextureRegion backgroundTextureRegion;
    private TextureRegion openingLogoTextureRegion;
    private TextureRegion alrilioTextureRegion;
    private TextureRegion touchAnyWhereTextureRegion;

    private Sprite background;
    private Sprite openingLogo;
    private Rectangle openingLogoBoard;
    private Rectangle openingLogoBoardBg;
    private Rectangle openingLogoBoardCover;
    
    private Sprite touchAnyWhereText;

    private Font mFont;
    /**
     * ClipSprites painted on each update by the handler that regis installs.
     */
    private List<ClipSprite> list = new ArrayList<ClipSprite>();

    public SplashScene(Camera camera) {
        this.camera = camera;
    }

    @Override
    public void onDestroyAuto() throws Exception {
        // Disposes the whole child tree depth first, then detaches it.
        autoDestroyObj(this);
        this.detachChildren();
    }

    /**
     * 释放本场景所占用的资源
     */
    @Override
    public void onDestroy() throws Exception {
        // Stops updates of this scene and its children, so their modifiers and handlers halt, then
        // queues the detach on the update thread. The 200 ms sleep gives that queued detach a
        // chance to run before the entities are disposed below.
        setIgnoreUpdate(true);
        engine.runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                SplashScene.this.detachChildren();
            }
        });
        try {
            Thread.sleep(200);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        // Any exception, such as a null field when onLoadResource never ran, ends the release at
        // that point and is only logged; the fields after it keep their values.
        try {
            openingLogoBoardCover.dispose();
            openingLogoBoardCover = null;
            openingLogoBoard.dispose();
            openingLogoBoard = null;
            openingLogoBoardBg.dispose();
            openingLogoBoardBg = null;
            openingLogo.dispose();
            openingLogo = null;
            openingLogoTextureRegion = null;
            atlas.clearTextureAtlasSources();
            atlas.unload();
            atlas = null;
            // Only regis() loads the font.
            if (mFont != null) {
                mFont.unload();
            }
            mFont = null;
            borderTextureRegion = null;
            backgroundTextureRegion = null;
            alrilioTextureRegion = null;
            touchAnyWhereTextureRegion = null;
            background.dispose();
            background = null;
            touchAnyWhereText.clearEntityModifiers();
            touchAnyWhereText.dispose();
            touchAnyWhereText = null;
            changeWeak = null;
            changeStrong = null;
        } catch (Exception e) {
            JTLog.e(TAG, "SplashScene release error.");
        }
    }

    @Override
    public void onLoadResource(Engine engine) {
        // Undoes the setIgnoreUpdate(true) of onDestroy so a reloaded scene updates again.
        // Centering the camera at half its width and height puts world 0, 0 at the view's
        // top-left, and the HUD is removed.
        setIgnoreUpdate(false);
        this.engine = engine;
        camera.setCenter(camera.getWidth() / 2.0F, camera.getHeight() / 2.0F);
        camera.setHUD(null);

        // All five regions below come from the loading/ asset folder and share one 1024 by 1424
        // atlas.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("loading/");
        atlas = new BuildableBitmapTextureAtlas(engine.getTextureManager(),
                1024, 1424, TextureOptions.DEFAULT);

        backgroundTextureRegion = BitmapTextureAtlasTextureRegionFactory
                .createFromAsset(atlas,
                        AppContext.getGameActivityInstace(), "loading.png");
        borderTextureRegion = BitmapTextureAtlasTextureRegionFactory
                .createFromAsset(atlas,
                        AppContext.getGameActivityInstace(), "loading_border.png");
        alrilioTextureRegion = BitmapTextureAtlasTextureRegionFactory
                .createFromAsset(atlas,
                        AppContext.getGameActivityInstace(), "alrilio.png");
        touchAnyWhereTextureRegion = BitmapTextureAtlasTextureRegionFactory
                .createFromAsset(atlas, AppContext.getGameActivityInstace(),
                        "touch_anywhere.png");
        openingLogoTextureRegion = BitmapTextureAtlasTextureRegionFactory
                .createFromAsset(atlas, AppContext.getGameActivityInstace(),
                        "opening_logo.png");

        // A build failure is only logged; load is then skipped and the method goes on creating the
        // sprites.
        try {
            atlas.build(new BlackPawnTextureAtlasBuilder<>(
                    1, 1, 1));
            atlas.load();
        } catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            JTLog.e(TAG, "Fatal error : " + e.getLocalizedMessage());
        }
        // Centered on the camera: for a region w wide, x is width / 2 - w / 2, so a 200-wide logo
        // in an 800-wide camera sits at x = 300.
        openingLogo = new Sprite(camera.getWidth() / 2.0F
                - openingLogoTextureRegion.getWidth() / 2.0F,
                camera.getHeight() / 2.0F - openingLogoTextureRegion.getHeight()
                        / 2.0F, openingLogoTextureRegion,
                engine.getVertexBufferObjectManager());
        // Inside openingLogoBoardBg, the white board carrying the logo is attached first and the
        // black cover second. The cover therefore draws over the logo, and its alpha alone decides
        // how much of the logo shows.
        openingLogoBoard = new Rectangle(0.0F, 0.0F, camera.getWidth(),
                camera.getHeight(), engine.getVertexBufferObjectManager());
        openingLogoBoard.setColor(Color.WHITE);
        openingLogoBoardBg = new Rectangle(0.0F, 0.0F, camera.getWidth(),
                camera.getHeight(), engine.getVertexBufferObjectManager());
        openingLogoBoardBg.setColor(Color.BLACK);
        // A z index of 10 lifts the whole logo group above the other scene children, which keep
        // the default, once sortChildren runs.
        openingLogoBoardBg.setZIndex(10);
        openingLogoBoardCover = new Rectangle(0.0F, 0.0F, camera.getWidth(),
                camera.getHeight(), engine.getVertexBufferObjectManager());
        openingLogoBoardCover.setColor(Color.BLACK);
        openingLogoBoardCover.setZIndex(10);
        openingLogo.setVisible(false);
        openingLogoBoard.attachChild(openingLogo);
        openingLogoBoardBg.attachChild(openingLogoBoard);
        openingLogoBoardBg.attachChild(openingLogoBoardCover);

        // Centered in an 800 by 480 area rather than in the camera; a region of exactly that size
        // lands at 0, 0.
        background = new Sprite((800 - backgroundTextureRegion.getWidth())
                / 2.0F,
                (480 - backgroundTextureRegion.getHeight()) / 2.0F,
                backgroundTextureRegion, engine.getVertexBufferObjectManager()
                );
        Sprite border = new Sprite(0, 0,
                borderTextureRegion, engine.getVertexBufferObjectManager());
        Sprite alrilioIcon = new Sprite(664, 378, alrilioTextureRegion,
                engine.getVertexBufferObjectManager());
        touchAnyWhereText = new Sprite(246, 347, touchAnyWhereTextureRegion,
                engine.getVertexBufferObjectManager());
        attachChild(openingLogoBoardBg);
        attachChild(background);
        attachChild(border);
        attachChild(alrilioIcon);
        attachChild(touchAnyWhereText);
        // Applies the z indices set above. Without it, the logo group, attached first, would draw
        // beneath the background.
        this.sortChildren();
        // The scene handles its own touches through onSceneTouchEvent below.
        setOnSceneTouchListener(this);
    }

    /**
     * 进场动画
     */
    @Override
    public void onShow() {
        // The one-second sleep runs on a separate thread so the caller does not block. The
        // animation itself is then queued onto the update thread alongside the engine's entity
        // updates.
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                engine.runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {
                        loveGameLogoFlash();
                    }
                });
            }
        }.start();
    }

    /**
     * 开场logo淡入淡出
     */
    private void alrilioLogoFlash() {
        // amIn fades the cover from 1 to 0 over 1.5 s, revealing the logo. A background thread
        // then waits 0.5 s and queues amOut, which fades the cover back from 0 to 1 over 1.5 s, so
        // the logo is at least partly shown for about 3.5 s in all.
        openingLogoBoardCover.setAlpha(1.0F);
        AlphaModifier amOut = new AlphaModifier(1.5F, 0.0F, 1.0F,
                new IEntityModifier.IEntityModifierListener() {

                    @Override
                    public void onModifierStarted(
                            IModifier<IEntity> pModifier, IEntity pItem) {

                    }

                    @Override
                    public void onModifierFinished(
                            IModifier<IEntity> pModifier, IEntity pItem) {
                        // Polls the activity's isInitFinish every 100 ms inside this callback, and
                        // only after it turns true hides the logo layers and starts the prompt.
                        while (!AppContext.getGameActivityInstace().isInitFinish) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // Hiding openingLogoBoardBg is what lets onSceneTouchEvent start accepting
                        // touches.
                        openingLogoBoardBg.setVisible(false);
                        openingLogoBoardCover.setVisible(false);
                        touchAnywhereFlash();
                    }

                    @Override
                    public void onManagedUpdate(
                            IModifier<IEntity> pModifier, IEntity pItem) {

                    }
                });
        amOut.setAutoUnregisterWhenFinished(true);
        AlphaModifier amIn = new AlphaModifier(1.5F, 1.0F, 0.0F,
                new IEntityModifier.IEntityModifierListener() {

                    @Override
                    public void onModifierStarted(
                            IModifier<IEntity> pModifier, IEntity pItem) {

                    }

                    @Override
                    public void onModifierFinished(
                            IModifier<IEntity> pModifier, IEntity pItem) {
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // amOut is registered from the update thread, not from the
                                // sleeping thread.
                                engine.runOnUpdateThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        openingLogoBoardCover
                                                .registerEntityModifier(amOut);
                                    }
                                });
                            }
                        }.start();
                    }

                    @Override
                    public void onManagedUpdate(
                            IModifier<IEntity> pModifier, IEntity pItem) {

                    }
                });
        amIn.setAutoUnregisterWhenFinished(true);
        openingLogoBoardCover.registerEntityModifier(amIn);
    }

    /**
     * 爱情游戏logo进入
     */
    private void loveGameLogoFlash() {
        // The cover starts opaque with the logo visible beneath it, so the first frames stay black
        // before amIn begins.
        openingLogoBoardCover.setAlpha(1.0F);
        openingLogo.setVisible(true);
        alrilioLogoFlash();
    }

    /**
     * 任意点击进入的提示
     */
    private void touchAnywhereFlash() {
        // changeStrong fades from 0 to 1 in 1 s, and its finish resets and registers changeWeak,
        // which fades from 1 to 0 in 1.5 s and restarts changeStrong. Each 2.5 s cycle repeats
        // until the modifiers are cleared. reset() is needed because a finished modifier would
        // otherwise not run again after re-registering.
        touchAnyWhereText.setAlpha(0.0F);
        changeWeak = new AlphaModifier(1.5F, 1.0F, 0.0F,
                new IEntityModifier.IEntityModifierListener() {

                    @Override
                    public void onModifierStarted(
                            IModifier<IEntity> pModifier, IEntity pItem) {

                    }

                    @Override
                    public void onModifierFinished(
                            IModifier<IEntity> pModifier, IEntity pItem) {
                        changeStrong.reset();
                        touchAnyWhereText.registerEntityModifier(changeStrong);
                    }

                    @Override
                    public void onManagedUpdate(
                            IModifier<IEntity> pModifier, IEntity pItem) {

                    }
                });
        changeWeak.setAutoUnregisterWhenFinished(true);
        changeStrong = new AlphaModifier(1.0F, 0.0F, 1.0F,
                new IEntityModifier.IEntityModifierListener() {

                    @Override
                    public void onModifierStarted(
                            IModifier<IEntity> pModifier, IEntity pItem) {

                    }

                    @Override
                    public void onModifierFinished(
                            IModifier<IEntity> pModifier, IEntity pItem) {
                        changeWeak.reset();
                        touchAnyWhereText.registerEntityModifier(changeWeak);
                    }

                    @Override
                    public void onManagedUpdate(
                            IModifier<IEntity> pModifier, IEntity pItem) {

                    }
                });
        changeStrong.setAutoUnregisterWhenFinished(true);
        touchAnyWhereText.registerEntityModifier(changeStrong);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onKeyBack() {

    }

    /**
     * Debug overlay that adds an FPS text and two update handlers to this scene. It uses engine,
     * so it can only be called after onLoadResource.
     */
    public void regis() {
        FPSCounter fpsCounter = new FPSCounter();
        engine.registerUpdateHandler(fpsCounter);
        mFont = FontFactory.create(engine.getFontManager(), engine.getTextureManager(), 256, 256,
                Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 32, -1);
        mFont.load();
        // Sized for ten characters, the length of "FPS: XXXXX".
        final Text fpsText = new Text(5, 5, mFont, "FPS:", "FPS: XXXXX".length(),
                new TextOptions(HorizontalAlign.LEFT),
                engine.getVertexBufferObjectManager());
        this.attachChild(fpsText);
        fpsText.setZIndex(100);
        // Runs every 0.02 s. It formats the FPS with two decimals and at least two integer digits,
        // so 59.5 becomes 59.50 and 7.25 becomes 07.25. It reports the FPS to FPSReporter and
        // re-sorts so the text with z index 100 stays on top.
        this.registerUpdateHandler(new TimerHandler(0.02f, true,
                new ITimerCallback() {
                    @Override
                    public void onTimePassed(final TimerHandler pTimerHandler) {
                        DecimalFormat df = new DecimalFormat("00.00");
                        final String VALUE = df.format(fpsCounter.getFPS());
                        fpsText.setText("FPS: " + VALUE);
                        FPSReporter.instance().setFPS(fpsCounter.getFPS());
                        SplashScene.this.sortChildren();
                    }
                }));
        // Each update runs the TimeLimitedLogic step, then for each ClipSprite scales the value of
        // isGotoNextFrame by 1e-9. A zero result skips the sprite; otherwise it is painted with
        // this frame's seconds plus that value, so 20000000 adds 0.02 s.
        this.registerUpdateHandler(new RunnableHandler() {
            @Override
            public synchronized void onUpdate(float pSecondsElapsed) {
                TimeLimitedLogic.instance().timeLimitedLogic();
                for (int i = 0; i < list.size(); i++) {
                    ClipSprite cs = list.get(i);
                    float timeElapsed = ((float) cs.isGotoNextFrame())
                            / 1000000000.0F;
                    if (timeElapsed != 0.0F) {
                        cs.paintCartoon(SplashScene.this,
                                pSecondsElapsed + timeElapsed);
                    }
                }
            }
        });
    }

    @Override
    public boolean onSceneTouchEvent(final Scene pScene,
            final TouchEvent pSceneTouchEvent) {
        // Touches count only after the logo sequence hides openingLogoBoardBg, and isLeaving lets
        // just the first such touch through. Every event is consumed by returning true, whether it
        // was accepted or not.
        if (!isLeaving && !this.openingLogoBoardBg.isVisible()) {
            isLeaving = true;
            // 判断是否自动显示故事
            if (StoryOfBattleFieldAndCombatMgr.instance()
                    .checkShouldShowSplashStory()) {
                Runnable afterStory = new Runnable() {
                    @Override
                    public void run() {
                        AppContext.getGameActivityInstace()
                                .changeToMainMenuScene();
                    }
                };
                // Both indices are set to -1 before switching. afterStory is handed to
                // changeToStoryScene and itself opens the main menu.
                AppContext.getGameActivityInstace().storyScene
                        .setBattleFieldOrCombatIndex(-1, -1);
                AppContext.getGameActivityInstace().changeToStoryScene(
                        afterStory);
            } else {
                AppContext.getGameActivityInstace().changeToMainMenuScene();
            }
        }
        return true;
    }
}
