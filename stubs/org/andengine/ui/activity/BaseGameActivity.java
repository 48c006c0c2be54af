// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.engine.Engine;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.IGameInterface;

/**
 * Runs the engine's order itself: onCreate creates the engine (onCreateEngineOptions,
 * onCreateEngine) and a content view that hands its touches to the engine; right after onCreate
 * (from the main looper, or at the first onResume at the latest) it runs onCreateResources,
 * onCreateScene (the scene is set on the engine), onPopulateScene, each through its callback,
 * then onGameCreated. onResumeGame/onPauseGame start and stop the engine with the activity.
 */
public abstract class BaseGameActivity extends Activity implements IGameInterface {
	protected Engine mEngine;
	private boolean mGameCreated, mCreateGameCalled, mGamePaused = true;

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		this.mEngine = this.onCreateEngine(this.onCreateEngineOptions());
		this.setContentView(new View(this) {
			@Override
			public boolean onTouchEvent(final MotionEvent pMotionEvent) {
				return BaseGameActivity.this.mEngine.onTouch(this, pMotionEvent);
			}
		});
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				BaseGameActivity.this.onCreateGame();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.onCreateGame();
		if (this.mGamePaused && this.mGameCreated) {
			this.onResumeGame();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!this.mGamePaused) {
			this.onPauseGame();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		step(() -> this.onDestroyResources());
		this.onGameDestroyed();
		this.mEngine.onDestroy();
	}

	private void onCreateGame() {
		if (this.mCreateGameCalled || this.isFinishing()) {
			return;
		}
		this.mCreateGameCalled = true;
		final OnPopulateSceneCallback onPopulateSceneCallback = new OnPopulateSceneCallback() {
			@Override
			public void onPopulateSceneFinished() {
				BaseGameActivity.this.mGameCreated = true;
				BaseGameActivity.this.onGameCreated();
			}
		};
		final OnCreateSceneCallback onCreateSceneCallback = new OnCreateSceneCallback() {
			@Override
			public void onCreateSceneFinished(final Scene pScene) {
				BaseGameActivity.this.mEngine.setScene(pScene);
				step(() -> BaseGameActivity.this.onPopulateScene(pScene, onPopulateSceneCallback));
			}
		};
		step(() -> this.onCreateResources(() -> step(() -> this.onCreateScene(onCreateSceneCallback))));
	}

	private interface Step {
		void run() throws Exception;
	}

	private static void step(final Step pStep) {
		try {
			pStep.run();
		} catch (final RuntimeException e) {
			throw e;
		} catch (final Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onReloadResources() {
	}

	/** Releases the sounds and musics the engine's managers hold. */
	@Override
	public void onDestroyResources() throws Exception {
		this.mEngine.onDestroy();
	}

	@Override
	public void onGameCreated() {
	}

	@Override
	public void onResumeGame() {
		this.mEngine.start();
		this.mGamePaused = false;
	}

	@Override
	public void onPauseGame() {
		this.mGamePaused = true;
		this.mEngine.stop();
	}

	@Override
	public void onGameDestroyed() {
		this.mGameCreated = false;
	}

	public Engine getEngine() { return this.mEngine; }
	public TextureManager getTextureManager() { return this.mEngine.getTextureManager(); }
	public FontManager getFontManager() { return this.mEngine.getFontManager(); }
	public VertexBufferObjectManager getVertexBufferObjectManager() { return this.mEngine.getVertexBufferObjectManager(); }

	public void runOnUpdateThread(final Runnable pRunnable) {
		this.mEngine.runOnUpdateThread(pRunnable);
	}
}
