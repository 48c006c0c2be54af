/*
 * Keeps one shared queue of animations drawn on top of a scene. insert positions an animation,
 * sets its action and appends it to the queue. paintCartoon, called once per frame, draws each
 * entry and retires entries that are marked recyclable. clear releases every entry on the engine's
 * update thread.
 */
package com.velvalia.animationdecoder.tools;

import com.velvalia.animationdecoder.version2.Animations;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.entity.scene.Scene;

public class InsertAnimationMgr {
	
	private static InsertAnimationMgr instance = new InsertAnimationMgr();
	
	private List<Animations> insertAnimationList = new ArrayList<Animations>();
	
	private InsertAnimationMgr() {}
	
	public static InsertAnimationMgr instance() {
		return instance;
	}
	
	public void insert(Animations m_cAnim, int nAction, int nX, int nY, int times) {
		m_cAnim.setPosX(nX);
		m_cAnim.setPosY(nY);
		m_cAnim.setActionIndex(nAction);
		insertAnimationList.add(m_cAnim);
	}
	
	/**
	 * Recycling takes two calls: an animation that finishes its last allowed play is only flagged
	 * here, then released and removed on the next call.
	 */
	public void paintCartoon(Scene scene) {
		if (insertAnimationList != null) {
			Animations animation;
			for (int i = 0; i < insertAnimationList.size(); i++) {
				animation = insertAnimationList.get(i);
				
				if (animation.isRecyclable()) {
					animation.release();
					insertAnimationList.remove(i);
					// Stepping back after a removal stops the element that shifted into slot i
					// from being skipped.
					i--;
				} else {
					boolean isPlayDone = animation.paintCartoon(scene, false, 0);
					if (isPlayDone) {
						if (animation.getPlayCount() >= animation.getPlayCountMax()) {
							animation.setRecyclable(true);
						}
					}
				}
			}
		}
	}
	
	public void clear(Engine engine) {
		
		if (insertAnimationList != null) {
			// Release and clear are queued on the update thread, so the list may still hold
			// entries when this method returns.
			engine.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					for (Animations animation : insertAnimationList) {
						animation.release();
					}
					insertAnimationList.clear();
				}
			});
		}
		
	}
	
}
