/*
 * Displays the loading screen: a centred background, a border, a random tip and a segmented
 * progress bar drawn through a SpriteBatch. onLoadResource must run first: it stores the engine,
 * resets the camera, and builds all textures and entities only while isNeedLoadRes is true.
 * setLoadingPercent then redraws the bar as a count of segments. onDestroy frees the textures,
 * batch, sprites and font and re-arms loading, while onDestroyAuto detaches the children on the
 * update thread.
 */
package com.velvalia.junhun.view;

import android.graphics.Color;
import android.graphics.Typeface;

import com.velvalia.junhun.main.AppContext;
import com.velvalia.util.debug.JTLog;

import java.util.Random;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.TextureRegion;

public class LoadingScene extends MyScene {
    private final String TAG = "LoadingScene";

    /**
     * onLoadResource builds resources only while this is true and then clears it; onDestroy sets
     * it back so the next load rebuilds them.
     */
    private boolean isNeedLoadRes = true;

    private Engine engine;

    private Camera camera;
    private SpriteBatch loadingBarSpriteBatch;

    private BuildableBitmapTextureAtlas loadingTextureAtlas;

    private TextureRegion borderTextureRegion;
    private TextureRegion backgroundTextureRegion;
    private TextureRegion loadingBarBgTextureRegion;
    private TextureRegion loadingBarTextureRegion;
    private TextureRegion alrilioTextureRegion;

    private Sprite loadingBar;

    private Sprite background;
    private Text tips;
    private Font font;

    /**
     * The number of segments at 100 percent, which is also the SpriteBatch capacity.
     */
    private static final int BAR_COUNT_MAX = 41;
    private int currentLoadingBarCount = 0;

    private final String[] LOADING_TIPS = new String[]{
            "不要忘记升级科技树哦！",
            "玩家老爷！超级武器要在关键的时候使用哦！",
            "飞机的飞行路线是不固定的，时刻注意飞机的动态！",
            "提前在兵线末端前布置防御，打飞机最保险！",
            "精英单位要用高级塔对付比较有利！",
            "普通单位多了，防御塔数量多了比较容易防守！",
            "过不去关的时候，可以尝试重新配置科技树哦！",
            "满血过关，并且剩余的物资越多，获得的荣誉值越多哦！",
            "高军衔打低关卡，获得的荣誉值会变少！",
            "要时刻注意小地图和瞭望镜，料敌预先，才能百战不殆！",
            "对话剧情里面隐藏着军情，最好还是看一下！"
    };

    public LoadingScene(Camera camera) {
        super();

        this.camera = camera;
        isNeedLoadRes = true;
    }

    @Override
    public void onDestroyAuto() throws Exception {
        // Needs onLoadResource to have set engine; the detach is posted to the engine's update
        // thread instead of running on the caller's thread.
        autoDestroyObj(this);

        this.engine.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                detachChildren();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops this scene's updates, then blocks the calling thread for 200 ms before the
        // textures are released.
        setIgnoreUpdate(true);

        try {
            Thread.sleep(200);
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }

        try {
            // An exception at any step skips the remaining releases, including the isNeedLoadRes
            // reset, and is only logged.
            loadingTextureAtlas.clearTextureAtlasSources();
            loadingTextureAtlas.unload();
            loadingTextureAtlas = null;

            borderTextureRegion = null;
            backgroundTextureRegion = null;
            loadingBarBgTextureRegion = null;
            loadingBarTextureRegion = null;

            loadingBarSpriteBatch.reset();
            loadingBarSpriteBatch.dispose();
            loadingBarSpriteBatch = null;

            alrilioTextureRegion = null;

            loadingBar.dispose();
            loadingBar = null;

            background.dispose();
            background = null;

            if (tips != null) {
                tips.dispose();
                tips = null;
            }

            if (font != null) {
                font.unload();
                font = null;
            }

            isNeedLoadRes = true;

        } catch (Exception e) {
            JTLog.e(TAG, "LoadingScene release error.");
        }
    }

    public void setLoadingPercent(float percent) {
        // percent is a fraction from 0 to 1: 0.5 gives (int)20.5 = 20 segments and 1.0 gives all
        // 41; above 1 it would ask for more draws than the batch capacity, and negative values
        // draw nothing.
        currentLoadingBarCount = (int) (percent * BAR_COUNT_MAX);
        drawLoadingPercent();
    }

    private void drawLoadingPercent() {
        try {
            // The reset clears the previous segments, so each call redraws from scratch; the
            // single loadingBar sprite is moved and stamped into the batch once per segment.
            loadingBarSpriteBatch.reset();
            for (int i = 0; i < currentLoadingBarCount; i++) {
                // Segments are 7 px apart starting at x=4, relative to the bar background at
                // (243,350); segment 40 lands at x=284.
                loadingBar.setX(4 + i * 7);
                loadingBar.setY(3);
                loadingBarSpriteBatch.draw(loadingBar);
            }
            // Exceptions, such as a null batch after onDestroy, are caught and logged.
            loadingBarSpriteBatch.submit();

        } catch (Exception e) {
            JTLog.e(TAG, "LoadingScene has something wrong..");
        }
    }

    @Override
    public void onLoadResource(Engine engine) {
        // Reverses the setIgnoreUpdate(true) from onDestroy; the camera is recentred and the HUD
        // removed whether or not resources are rebuilt.
        setIgnoreUpdate(false);
        this.engine = engine;

        camera.setCenter(camera.getWidth() / 2, camera.getHeight() / 2);
        camera.setHUD(null);

        if (isNeedLoadRes) {
            BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("loading/");
            // All five loading images share one 1024x1024 atlas, which also backs the bar's
            // SpriteBatch.
            loadingTextureAtlas = new BuildableBitmapTextureAtlas(
                    engine.getTextureManager(), 1024, 1024,
                    TextureOptions.BILINEAR);

            backgroundTextureRegion = BitmapTextureAtlasTextureRegionFactory
                    .createFromAsset(loadingTextureAtlas,
                            AppContext.getGameActivityInstace(), "loading.png");
            borderTextureRegion = BitmapTextureAtlasTextureRegionFactory
                    .createFromAsset(loadingTextureAtlas,
                            AppContext.getGameActivityInstace(),
                            "loading_border.png");
            loadingBarBgTextureRegion = BitmapTextureAtlasTextureRegionFactory
                    .createFromAsset(loadingTextureAtlas,
                            AppContext.getGameActivityInstace(),
                            "loading_bar_bg.png");
            loadingBarTextureRegion = BitmapTextureAtlasTextureRegionFactory
                    .createFromAsset(loadingTextureAtlas,
                            AppContext.getGameActivityInstace(),
                            "loading_bar.png");
            alrilioTextureRegion = BitmapTextureAtlasTextureRegionFactory
                    .createFromAsset(loadingTextureAtlas,
                            AppContext.getGameActivityInstace(), "alrilio.png");

            try {
                loadingTextureAtlas
                        .build(new BlackPawnTextureAtlasBuilder<>(
                                1, 1, 1));
                loadingTextureAtlas.load();
            } catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
                JTLog.e(TAG, "Fatal error : " + e.getLocalizedMessage());
            }

            loadingBar = new Sprite(0, 0, loadingBarTextureRegion,
                    engine.getVertexBufferObjectManager());
            // Centred in an 800x480 layout; a 600x400 image would sit at (100,40).
            background = new Sprite(
                    (800 - backgroundTextureRegion.getWidth()) / 2.0f,
                    (480 - backgroundTextureRegion.getHeight()) / 2.0f,
                    backgroundTextureRegion,
                    engine.getVertexBufferObjectManager());

            // The border, the bar background and the icon are kept only through the scene graph,
            // and alrilioIcon is created hidden.
            Sprite border = new Sprite(0, 0, borderTextureRegion,
                    engine.getVertexBufferObjectManager());
            Sprite loadingBarBg = new Sprite(243, 350, loadingBarBgTextureRegion, engine.getVertexBufferObjectManager());

            // Capacity is BAR_COUNT_MAX, one entry per segment.
            loadingBarSpriteBatch = new SpriteBatch(loadingTextureAtlas,
                    BAR_COUNT_MAX, engine.getVertexBufferObjectManager());

            Sprite alrilioIcon = new Sprite(664, 378, alrilioTextureRegion, engine.getVertexBufferObjectManager());
            alrilioIcon.setVisible(false);

            // 创建字体
            font = FontFactory.create(engine.getFontManager(),
                    engine.getTextureManager(), 256, 128,
                    TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT,
                            Typeface.NORMAL), 20, Color.WHITE);
            font.load();

            Random rand = new Random();
            // A new random tip is picked each time resources are built, centred horizontally on
            // x=400 at y=400.
            int result = rand.nextInt(LOADING_TIPS.length);
            tips = new Text(0, 0, font, LOADING_TIPS[result],
                    engine.getVertexBufferObjectManager());
            tips.setPosition(400 - tips.getWidth() / 2, 400);

            // The batch is a child of the bar background, so segment coordinates are relative to
            // it; attach order sets draw order, with the background first and the tips last.
            loadingBarBg.attachChild(loadingBarSpriteBatch);
            this.attachChild(background);
            this.attachChild(border);
            this.attachChild(loadingBarBg);
            this.attachChild(alrilioIcon);
            this.attachChild(tips);

            isNeedLoadRes = false;
        }
    }

    /**
     * The remaining lifecycle hooks do nothing in this scene.
     */
    @Override
    public void onShow() {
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
}
