// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.engine.handler.runnable;

import java.util.ArrayList;

import org.andengine.engine.handler.IUpdateHandler;

/** Runs the posted runnables on the next update, last-posted-first; any thread may post. */
public class RunnableHandler implements IUpdateHandler {
	private final ArrayList<Runnable> mRunnables = new ArrayList<Runnable>();

	@Override
	public synchronized void onUpdate(final float pSecondsElapsed) {
		final Runnable[] runnables;
		synchronized (this.mRunnables) {
			runnables = this.mRunnables.toArray(new Runnable[this.mRunnables.size()]);
			this.mRunnables.clear();
		}
		for (int i = runnables.length - 1; i >= 0; i--) {
			runnables[i].run();
		}
	}

	public void postRunnable(final Runnable pRunnable) {
		synchronized (this.mRunnables) {
			this.mRunnables.add(pRunnable);
		}
	}

	@Override
	public void reset() {
		synchronized (this.mRunnables) {
			this.mRunnables.clear();
		}
	}
}
