/*
 * Keeps selected touch areas of a HUD alive across clears. Callers register areas in
 * protectedTouchAreas, clearTouchAreas then removes only the unregistered ones, and
 * clearTouchAreasForced falls back to the engine's full clear.
 */
package com.velvalia.junhun.view;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.shape.IShape;
import org.andengine.input.touch.TouchEvent;

public class MyHUD extends HUD implements IMyScene {
    /**
     * Matched by reference identity, both in the duplicate check of protectTouchArea and in
     * clearTouchAreas.
     */
    protected List<ITouchArea> protectedTouchAreas = new ArrayList<ITouchArea>();

    @Override
    public void protectTouchArea(ITouchArea iTouchArea) {
        // 判重
        for (int i = 0; i < protectedTouchAreas.size(); i++) {
            if (protectedTouchAreas.get(i) == iTouchArea) {
                return;
            }
        }
        protectedTouchAreas.add(iTouchArea);
    }

    /**
     * Walks the subtree depth first, protecting a shape before its children. A null shape does
     * nothing, and every descendant must be an IShape or the cast throws ClassCastException.
     */
    public void protectTouchAreaAndAllChild(IShape shape) {
        if (shape != null) {
            protectTouchArea(shape);
            for (int i = 0; i < shape.getChildCount(); i++) {
                protectTouchAreaAndAllChild((IShape) shape.getChildByIndex(i));
            }
        }
    }

    @Override
    public void clearTouchAreas() {
        // Removing at i shifts later areas down, so i is stepped back to recheck the same slot.
        // With areas [A, B, C] and only B protected, A goes, B stays and C goes, leaving [B].
        for (int i = 0; i < mTouchAreas.size(); i++) {
            boolean needProtect = false;
            for (int j = 0; j < protectedTouchAreas.size(); j++) {
                ITouchArea touchArea = mTouchAreas.get(i);
                if (touchArea == protectedTouchAreas.get(j)) {
                    needProtect = true;
                    break;
                }
            }
            if (!needProtect) {
                mTouchAreas.remove(i);
                i--;
            }
        }
    }

    @Override
    public void clearTouchAreasForced() {
        super.clearTouchAreas();
    }

    @Override
    public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
        return super.onSceneTouchEvent(pSceneTouchEvent);
    }
}
