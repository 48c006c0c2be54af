package com.velvalia.junhun.testing;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.main.GameActivity;
import com.velvalia.junhun.tool.JunHunPeopleDialogMgr;
import com.velvalia.junhun.tool.TeachModeMgr;
import com.velvalia.junhun.view.GameScene;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.RectangularShape;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives the game the way its host and a player do: starts the manifest's launcher activity, runs
 * the engine on Robolectric's clock (giving the game's own threads real time to work), and touches
 * its view at screen points of the 800x480 camera.
 */
public final class Game {
	/** Game time of one step; the engine ticks at 60 per second. */
	private static final Duration STEP = Duration.ofMillis(50);

	public final ActivityController<? extends Activity> controller;
	public final GameActivity activity;

	private Game(ActivityController<? extends Activity> controller) {
		this.controller = controller;
		this.activity = (GameActivity) controller.get();
	}

	/** Launches the activity the manifest names as the launcher. */
	public static Game start() {
		Services.server();
		return new Game(launch(null));
	}

	/**
	 * Launches the game of a player who has already seen the stories and the main menu's
	 * teaching: their saved flags are set before the start.
	 */
	public static Game startPlayed() {
		saved().edit().putString("JunHun_Android_Data_TeachMode", "1111111110000000000000")
				.putString("JunHun_Android_Data_Combat_Splash_Story", "1")
				.putString("JunHun_Android_Data_BattleField_Story_Europe", "1")
				.putString("JunHun_Android_Data_BattleField_Story_Africa", "1")
				.putString("JunHun_Android_Data_Combat_Story_Europe", "111111111")
				.putString("JunHun_Android_Data_Combat_Story_Africa", "111111111").commit();
		return start();
	}

	/** The game's saved data (DataMgr's preferences). */
	public static SharedPreferences saved() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("JunHun_Android_Database", Context.MODE_PRIVATE);
	}

	/** A field of a game object, read as the game holds it. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		try {
			for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
				for (java.lang.reflect.Field f : c.getDeclaredFields()) {
					if (f.getName().equals(name)) {
						f.setAccessible(true);
						return (T) f.get(owner);
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		throw new AssertionError("no field " + name + " in " + owner.getClass());
	}

	/** Builds and shows an activity the manifest declares: the launcher when name is null. */
	public static ActivityController<? extends Activity> launch(String name) {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = name == null ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
				: new Intent().setClassName(context, name);
		try {
			context.getPackageManager().getActivityInfo(intent.getComponent(), 0);
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup();
		} catch (Exception e) {
			throw new AssertionError("not launchable from the manifest: " + intent, e);
		}
	}

	/** Runs the main looper for the given game time in small steps, letting the game's threads work. */
	public static void run(double seconds) {
		for (long t = 0; t < seconds * 1000; t += STEP.toMillis()) {
			ShadowLooper.idleMainLooper(STEP.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
			pause();
		}
	}

	private static void pause() {
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the game at the pace of the real clock, so that the game's own threads keep up with it. */
	public static void settle(double seconds) {
		for (long t = 0; t < seconds * 1000; t += STEP.toMillis()) {
			ShadowLooper.idleMainLooper(STEP.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(STEP.toMillis());
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Runs the game until the condition holds; fails after the given seconds of the real clock
	 * (the game's clock runs faster).
	 */
	public static void runUntil(String what, double seconds, BooleanSupplier condition) {
		java.time.Instant deadline = java.time.Instant.now().plusMillis((long) (seconds * 1000));
		while (!condition.getAsBoolean()) {
			if (java.time.Instant.now().isAfter(deadline)) {
				fail("timed out waiting for " + what);
			}
			ShadowLooper.idleMainLooper(STEP.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
			pause();
		}
	}

	public Scene scene() {
		return activity.getEngine().getScene();
	}

	public View view() {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private void touch(int action, float x, float y) {
		touch(activity, action, x, y);
	}

	private static void touch(Activity activity, int action, float x, float y) {
		View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x * view.getWidth() / GameActivity.CAMERA_WIDTH,
				y * view.getHeight() / GameActivity.CAMERA_HEIGHT, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** A tap at a point of the 800x480 screen. */
	public void tap(float x, float y) {
		tap(activity, x, y);
	}

	public static void tap(Activity activity, float x, float y) {
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
		run(0.1);
	}

	/** A shape's rectangle on the screen (left, top, right, bottom): a scene's shapes where the camera shows them. */
	public float[] onScreen(RectangularShape shape) {
		float[] a = shape.convertLocalToSceneCoordinates(0, 0);
		float[] b = shape.convertLocalToSceneCoordinates(shape.getWidth(), shape.getHeight());
		IEntity root = shape;
		while (root.getParent() != null) {
			root = root.getParent();
		}
		float dx = 0, dy = 0;
		if (!(root instanceof HUD)) {
			Camera camera = field(activity.getEngine(), "mCamera");
			dx = camera.getXMin();
			dy = camera.getYMin();
		}
		return new float[] { a[0] - dx, a[1] - dy, b[0] - dx, b[1] - dy };
	}

	/** Taps the middle of a shape where it shows on the screen. */
	public void tapOn(RectangularShape shape) {
		float[] r = onScreen(shape);
		tap((r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
	}

	/** A finger drawn from one screen point to another. */
	public void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		run(0.1);
	}

	public void pressBack() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		run(0.1);
	}

	/**
	 * From the start to the main menu, tapping only the splash and the opening story, so that no
	 * tap is still on its way when the menu comes.
	 */
	public Game toMainMenu() {
		Object splash = field(activity, "splashScene");
		runUntil("the main menu", 90, () -> {
			if (scene() == splash || scene() == activity.storyScene) {
				tap(400, 240);
			}
			return scene() == activity.mainMenuScene;
		});
		settle(2);
		return this;
	}

	/** Taps the teaching step on show, if one is. */
	public void passTeaching() {
		if (TeachModeMgr.instance().isInTeachMode()) {
			tap(400, 240);
			settle(1);
		}
	}

	/** From the main menu: opens the combat map of the first battlefield, through its first story. */
	public Game toCombatMap() {
		passTeaching();
		runUntil("the combat map", 60, () -> {
			boolean onMap = scene() == activity.mainMenuScene
					&& field(activity.mainMenuScene, "currentSmallScene") == field(activity.mainMenuScene, "combatSmallScene");
			if (scene() == activity.mainMenuScene && !onMap) {
				tap(400, 200);
			} else if (scene() == activity.storyScene) {
				tap(400, 240);
			}
			return onMap;
		});
		settle(2);
		passTeaching();
		return this;
	}

	/** On the combat map: taps the flag of a stage, the difficulty (0 easy, 1 middle, 2 hard) and its start button. */
	public Game startStage(int stage, int difficulty) {
		Object[] flags = field(activity.mainMenuScene, "combatFlag");
		org.andengine.entity.shape.RectangularShape flag = (org.andengine.entity.shape.RectangularShape) flags[stage];
		float[] centre = flag.convertLocalToSceneCoordinates(flag.getWidth() / 2, flag.getHeight() / 2);
		tap(centre[0], centre[1]);
		tap(new float[] { 542, 622, 704 }[difficulty], 341);
		tap(624, 385);
		runUntil("the battle", 90, () -> {
			if (scene() == activity.storyScene) {
				tap(400, 240);
			}
			return scene() == activity.gameScene && !activity.gameScene.isIgnoreUpdate();
		});
		settle(1);
		return this;
	}

	/** In a battle: taps through the story dialogs before the first wave and accepts the mission brief. */
	public Game passBriefing() {
		GameScene battle = activity.gameScene;
		Entity brief = field(battle, "gameMenuMissionBrief");
		runUntil("the first wave's start", 60, () -> {
			if (JunHunPeopleDialogMgr.instance().isShowing()) {
				tap(400, 240);
			} else if (brief.isVisible()) {
				tap(294, 384);
			}
			return !battle.isIgnoreUpdate() && !brief.isVisible() && (float) field(battle, "waittingTime") > 2;
		});
		return this;
	}
}
