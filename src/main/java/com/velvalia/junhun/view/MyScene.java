/*
 * Base scene with protected touch areas, a flag for drawing above the HUD, and recursive disposal.
 * protectTouchArea records areas that the overridden clearTouchAreas keeps, while
 * clearTouchAreasForced drops them all. autoDestroyObj disposes an entity tree children first, and
 * onHide and onDestroyAuto are empty defaults.
 */
package com.velvalia.junhun.view;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;

public abstract class MyScene extends Scene implements
        ISceneOperation, IMyScene {
    protected List<ITouchArea> protectedTouchAreas = new ArrayList<ITouchArea>();
    /**
     * Plain flag read and written through isToperThanHUD and setToperThanHUD; false until a caller
     * changes it.
     */
    protected boolean isToperThanHUD = false;

    @Override
    public void onHide() {
    }

    @Override
    public void onDestroyAuto() throws Exception {
    }

    @Override
    public void autoDestroyObj(IEntity entity) {
        // Disposes depth first, every child subtree before its parent, and skips entities already
        // disposed or null children. The child count is read once before the loop. Both branches
        // dispose the entity; the outer if only decides whether to recurse first.
        if (entity != null) {
            if (entity.getChildCount() != 0) {
                int count = entity.getChildCount();
                for (int i = 0; i < count; i++) {
                    IEntity child = entity.getChildByIndex(i);
                    if (child != null) {
                        autoDestroyObj(child);
                    }
                }
                if (!entity.isDisposed()) {
                    entity.dispose();
                }
            } else {
                if (!entity.isDisposed()) {
                    entity.dispose();
                }
            }
        }
    }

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

    public void setToperThanHUD(boolean pToper) {
        isToperThanHUD = pToper;
    }

    public boolean isToperThanHUD() {
        return isToperThanHUD;
    }

    @Override
    public void clearTouchAreas() {
        // Same filtering as in MyHUD: unprotected areas are removed in place, and i is decremented
        // after each removal so the area shifted into slot i is not skipped. Protected areas stay,
        // compared by reference.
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
        // Bypasses the protection list and removes every touch area, protected ones included.
        super.clearTouchAreas();
    }
}
