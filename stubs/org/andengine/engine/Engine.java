// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.engine;

import java.util.ArrayList;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.runnable.RunnableHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * While started, ticks on the main looper at its frame rate (so Robolectric's clock drives it).
 * A tick runs the runOnUpdateThread queue, the engine's update handlers, the camera (and its HUD),
 * then the scene. Touches from the activity's view are mapped through the camera by the view's size.
 */
public class Engine {
	private final Camera mCamera;
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
	private final SoundManager mSoundManager;
	private final MusicManager mMusicManager;
	private final RunnableHandler mUpdateThreadRunnableHandler = new RunnableHandler();
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private volatile Scene mScene;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			Engine.this.tick();
		}
	};
	int mFramesPerSecond = 60;
	private boolean mRunning;
	private long mStartMillis, mLastTickMillis, mFrame;

	public Engine(final EngineOptions pEngineOptions) {
		this.mCamera = pEngineOptions.getCamera();
		this.mSoundManager = pEngineOptions.getAudioOptions().needsSound() ? new SoundManager() : null;
		this.mMusicManager = pEngineOptions.getAudioOptions().needsMusic() ? new MusicManager() : null;
	}

	public TextureManager getTextureManager() { return this.mTextureManager; }
	public FontManager getFontManager() { return this.mFontManager; }
	public VertexBufferObjectManager getVertexBufferObjectManager() { return this.mVertexBufferObjectManager; }
	public Scene getScene() { return this.mScene; }
	public void setScene(final Scene pScene) { this.mScene = pScene; }

	public SoundManager getSoundManager() {
		if (this.mSoundManager == null) {
			throw new IllegalStateException("No SoundManager: EngineOptions.getAudioOptions().setNeedsSound(true) was not set.");
		}
		return this.mSoundManager;
	}

	public MusicManager getMusicManager() {
		if (this.mMusicManager == null) {
			throw new IllegalStateException("No MusicManager: EngineOptions.getAudioOptions().setNeedsMusic(true) was not set.");
		}
		return this.mMusicManager;
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	/** Runs pRunnable at the start of the next tick; callable from any thread. */
	public void runOnUpdateThread(final Runnable pRunnable) {
		this.mUpdateThreadRunnableHandler.postRunnable(pRunnable);
	}

	// Ticking

	public synchronized void start() {
		if (!this.mRunning) {
			this.mRunning = true;
			this.mStartMillis = this.mLastTickMillis = SystemClock.uptimeMillis();
			this.mFrame = 0;
			this.scheduleTick();
		}
	}

	public synchronized void stop() {
		this.mRunning = false;
		this.mHandler.removeCallbacks(this.mTick);
	}

	private void scheduleTick() {
		this.mFrame++;
		// Unlike AndEngine, whose Engine runs updates on its own update thread, each tick is
		// posted for a fixed time counted from the start rather than from the previous tick, so a
		// late tick does not push later ones back. At 60 fps, frame 1 is due at start+16 ms, frame
		// 2 at start+33 ms and frame 3 at start+50 ms.
		this.mHandler.postAtTime(this.mTick, this.mStartMillis + this.mFrame * 1000 / this.mFramesPerSecond);
	}

	private void tick() {
		if (!this.mRunning) {
			return;
		}
		final long now = SystemClock.uptimeMillis();
		// Elapsed time here is whole milliseconds of uptime scaled to nanoseconds, unlike
		// AndEngine's System.nanoTime measurement, so a 16 ms gap reaches the handlers as exactly
		// 0.016 s.
		final long elapsed = now - this.mLastTickMillis;
		this.mLastTickMillis = now;
		this.onUpdate(elapsed * 1000000L);
		synchronized (this) {
			if (this.mRunning) {
				this.scheduleTick();
			}
		}
	}

	public void onUpdate(final long pNanosecondsElapsed) {
		final float secondsElapsed = pNanosecondsElapsed / 1e9f;
		this.mUpdateThreadRunnableHandler.onUpdate(secondsElapsed);
		for (int i = this.mUpdateHandlers.size() - 1; i >= 0; i--) {
			this.mUpdateHandlers.get(i).onUpdate(secondsElapsed);
		}
		this.mCamera.onUpdate(secondsElapsed);
		final Scene scene = this.mScene;
		if (scene != null) {
			scene.onUpdate(secondsElapsed);
		}
	}

	public void onDestroy() {
		this.stop();
		if (this.mSoundManager != null) {
			this.mSoundManager.releaseAll();
		}
		if (this.mMusicManager != null) {
			this.mMusicManager.releaseAll();
		}
	}

	// Touch

	/** Maps the view's touch to scene coordinates (camera bounds over the view's width and height) and dispatches it. */
	public boolean onTouch(final View pView, final MotionEvent pMotionEvent) {
		if (!this.mRunning) {
			return false;
		}
		final int index = pMotionEvent.getActionIndex();
		final int action;
		switch (pMotionEvent.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN: action = TouchEvent.ACTION_DOWN; break;
			case MotionEvent.ACTION_POINTER_UP: action = TouchEvent.ACTION_UP; break;
			default: action = pMotionEvent.getActionMasked();
		}
		final Camera camera = this.mCamera;
		final float viewWidth = pView.getWidth() > 0 ? pView.getWidth() : camera.getWidth();
		final float viewHeight = pView.getHeight() > 0 ? pView.getHeight() : camera.getHeight();
		final float x = camera.getXMin() + pMotionEvent.getX(index) * camera.getWidth() / viewWidth;
		final float y = camera.getYMin() + pMotionEvent.getY(index) * camera.getHeight() / viewHeight;
		return this.onTouchScene(TouchEvent.obtain(x, y, action, pMotionEvent.getPointerId(index), pMotionEvent));
	}

	/** The HUD first (in camera coordinates), then the scene. */
	protected boolean onTouchScene(final TouchEvent pSceneTouchEvent) {
		final Camera camera = this.mCamera;
		final HUD hud = camera.getHUD();
		if (hud != null) {
			final float xMin = camera.getXMin(), yMin = camera.getYMin();
			pSceneTouchEvent.offset(-xMin, -yMin);
			if (hud.onSceneTouchEvent(pSceneTouchEvent)) {
				return true;
			}
			pSceneTouchEvent.offset(xMin, yMin);
		}
		final Scene scene = this.mScene;
		return scene != null && scene.onSceneTouchEvent(pSceneTouchEvent);
	}
}
