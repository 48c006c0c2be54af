/*
 * Runs an AndEngine demo that decodes one animation from assets, plays it as a ClipSprite over a
 * tiled background and shows a live FPS readout. The engine calls the lifecycle methods in order:
 * engine options and engine first, then onCreateResources to decode the animation and load the
 * font and textures, then onCreateScene to build the scene and register its handlers. Each engine
 * update paints the sprites at the current actionIndex and recolours a small square from a
 * collision test. A touch press cycles actionIndex, and a drag moves the square and the camera.
 */
package com.velvalia.animationdecoder;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;

import com.velvalia.animationdecoder.tools.TimeLimitedLogic;
import com.velvalia.animationdecoder.tools.Tool;
import com.velvalia.animationdecoder.version2.AnimationDecoder;
import com.velvalia.animationdecoder.version2.Animations;
import com.velvalia.animationdecoder.version2.ClipSprite;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.engine.LimitedFPSEngine;
import org.andengine.engine.camera.SmoothCamera;
import org.andengine.engine.handler.runnable.RunnableHandler;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.entity.text.Text;
import org.andengine.entity.util.FPSCounter;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.color.Color;

public class MainActivity extends BaseGameActivity {
	private static final float BALL_VELOCITY = 100.0f;

	private static final int FRAME_PER_SECOND = 10;

	private static int CAMERA_WIDTH = 800;
	private static int CAMERA_HEIGHT = 480;
	/**
	 * Cap on engine updates per second, passed to LimitedFPSEngine; the slower game-logic rate
	 * FPS_GAME is handled separately by TimeLimitedLogic.
	 */
	private static final int FPS_OVERALL_SITUATION = 50;
	private static final int FPS_GAME = 10; // 游戏内FPS, 游戏逻辑会以此值来设置

	private Scene mScene;
	private SmoothCamera mCamera;
	private Texture myFontTexture;
	private Font mFont;

	public static SpriteBatch batch;
	public static BitmapTextureAtlas soldierBitmapAtlas1;
	public static BitmapTextureAtlas soldierBitmapAtlas2;

	public static BitmapTextureAtlas bitmapTextureAtlas1;
	public static BitmapTextureAtlas bitmapTextureAtlas2;

	private Animations animation = null;

	TextureRegion textureRegion1;
	TextureRegion textureRegion2;

	private List<ClipSprite> list = new ArrayList<ClipSprite>();

	private ClipSprite soldier;

	private float angle = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnimationDecoder.isShowRectBounds = true;
		// Started before the engine exists, so the limiter is already running at the game rate
		// when the update handler first calls timeLimitedLogic.
		TimeLimitedLogic.instance().start(FPS_GAME);
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		Display display = this.getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		Tool.context = this;
		// Camera covers 800x480 from the origin; the two 1250 values cap how fast setCenter moves
		// the view along x and y, so drag updates glide instead of jumping.
		mCamera = new SmoothCamera(0, 0, CAMERA_WIDTH + 0, CAMERA_HEIGHT + 0, 1250f, 1250f, 1.0f);
		EngineOptions mEngineOptions = new EngineOptions(true,
				ScreenOrientation.LANDSCAPE_SENSOR, new FillResolutionPolicy(),
				mCamera);

		return mEngineOptions;
	}

	@Override
	public void onCreateResources(
			OnCreateResourcesCallback onCreateResourcesCallback)
			throws Exception {
		// The decoder is initialised with this activity and the engine before any decoding; the
		// two numbers for decodeFromAssets are passed through as they stand.
		AnimationDecoder.instance().init(this, mEngine);
		AnimationDecoder.instance().decodeFromAssets("test/bzt", 200, 230);

		for (int i = 0; i < 1; i++) {
			// Looked up by the name it was decoded under. Each pass overwrites animation and
			// soldier, so both fields end up referring to the last sprite added.
			animation = AnimationDecoder.instance().getAnimations("test/bzt");
			soldier = new ClipSprite(150, 150, 12, 20, animation, getVertexBufferObjectManager());
			soldier.startAnimation();
			list.add(soldier);
		}

		mFont = FontFactory.create(getFontManager(), getTextureManager(), 256, 256,
				Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 32, -1);
		mFont.load();

		bitmapTextureAtlas1 = new BitmapTextureAtlas(getTextureManager(), 1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		bitmapTextureAtlas1.load();

		bitmapTextureAtlas2 = new BitmapTextureAtlas(getTextureManager(), 1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	// The region is placed in the atlas before load(), so the upload includes the background
    	// image at the atlas's top-left corner.
    	textureRegion2 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlas2, this, "background.png", 0, 0);
		bitmapTextureAtlas2.load();

		// Comes last, after all loading, so the engine only moves on to onCreateScene once
		// resources are ready.
		onCreateResourcesCallback.onCreateResourcesFinished();
	}

	@Override
	public void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback)
			throws Exception {
		// The background tiles background.png over a 2000x2000 area, larger than the camera view,
		// so a dragged camera still shows texture.
		mScene = new Scene();

		// 背景
		mScene.setBackground(new RepeatingSpriteBackground(2000, 2000,
				getTextureManager(), AssetBitmapTextureAtlasSource.create(
				getAssets(), "background.png"), 1.0f, getVertexBufferObjectManager()));

		// 碰撞
		final Rectangle rect = new Rectangle(0, 0, 50, 50,
				getVertexBufferObjectManager());
		rect.setColor(Color.BLACK);
		mScene.attachChild(rect);

		final FPSCounter fpsCounter = new FPSCounter();
		mEngine.registerUpdateHandler(fpsCounter);

		mEngine.registerUpdateHandler(new RunnableHandler() {
			@Override
			public synchronized void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);
				TimeLimitedLogic.instance().timeLimitedLogic();

				for (ClipSprite soldier : list) {
					// The loop stops at the first sprite for which isGotoNextFrame returns 0, and
					// no later sprite is painted on that update.
					if (TimeLimitedLogic.instance().isGotoNextFrame() == 0) {
						break;
					}
					soldier.paintCartoon(mScene, actionIndex, pSecondsElapsed);
				}

				// Tests the soldier field, the last sprite created, not the loop variable, and
				// runs on every update whether or not a frame was painted.
				int ret = soldier.collidesWithOthers(rect);
				if (ret == 1) {
					rect.setColor(Color.YELLOW);
				} else if (ret == 2) {
					rect.setColor(Color.RED);
				} else if (ret == 3) {
					rect.setColor(Color.PINK);
				} else {
					rect.setColor(Color.BLACK);
				}
			}
		});

		// lastX and lastY hold the most recent press point, so each later event measures the drag
		// from that press.
		mScene.setOnSceneTouchListener(new IOnSceneTouchListener() {
			private float lastX, lastY;

			@Override
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				int event = pSceneTouchEvent.getAction();
				float touchX = pSceneTouchEvent.getX();
				float touchY = pSceneTouchEvent.getY();

				if (lastX == 0) {
				}

				if (event == MotionEvent.ACTION_DOWN) {
					switchActionIndex();

					lastX = touchX;
					lastY = touchY;
				}
				rect.setX(touchX-130);
				rect.setY(touchY-100);

				// The centre moves opposite to the drag by the whole distance since the press:
				// with a press at x 400, moves at 410 then 420 shift the centre left by 10 and
				// then by another 20.
				mCamera.setCenter(mCamera.getCenterX()-(touchX-lastX), mCamera.getCenterY()-(touchY-lastY));
				return false;
			}
		});

		// Capacity is 10 characters, the length of "FPS: 00.00", enough for a two-digit rate.
		final Text text = new Text(5, 5, mFont, "FPS", "FPS: 00.00".length(), getVertexBufferObjectManager());
		mScene.attachChild(text);

		// Fires every 0.1 s and posts its work to the UI thread, so the text update and logic()
		// run there, not on the update thread.
		mEngine.registerUpdateHandler(new TimerHandler(0.1f, true, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				MainActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DecimalFormat df = new DecimalFormat("00.00");
						String VALUE = df.format(fpsCounter.getFPS());
						text.setText("FPS: " +VALUE);

						logic();
					}
				});
			}
		}));
		pOnCreateSceneCallback.onCreateSceneFinished(mScene);
	}

	@Override
	public void onPopulateScene(Scene onPopulateSceneArg,
			OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {
		pOnPopulateSceneCallback.onPopulateSceneFinished();
	}

	@Override
	public Engine onCreateEngine(EngineOptions pEngineOptions) {
		return new LimitedFPSEngine(pEngineOptions, FPS_OVERALL_SITUATION);
	}

	// 每0.1秒所执行的逻辑
	private void logic() {

	}

	int actionIndex;

	private void switchActionIndex() {
		// Wraps to 0 on reaching the action count: with 3 actions, taps give 1, 2, 0, 1; a count
		// of 0 keeps it at 0.
		int indexMax = animation.getActionCount();
		actionIndex++;
		if (actionIndex >= indexMax) {
			actionIndex = 0;
		}
	}

	@Override
	protected void onDestroy() {
		// Ends the whole process, so static state such as Tool.context and the shared atlases does
		// not carry into a later launch.
		Process.killProcess(Process.myPid());
		super.onDestroy();
	}
}
