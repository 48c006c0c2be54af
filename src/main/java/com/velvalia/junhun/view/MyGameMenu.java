/*
 * Abstract base for full-screen rectangle menus that draw a mainBoard sprite, which subclasses
 * create and assign. show and hide both reset the board to alpha 1 and scale 1, so mainBoard must
 * be set before either is called. setAllAlpha applies one alpha to an entity and all its
 * descendants.
 */
package com.velvalia.junhun.view;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public abstract class MyGameMenu extends Rectangle implements
        GameMenuCommonInterface {
    public Sprite mainBoard;

    public MyGameMenu(float pX, float pY, float pWidth, float pHeight,
                      VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager);
    }

    public Sprite getMainBoard() {
        return mainBoard;
    }

    public boolean isNeedChangeAlpha() {
        return true;
    }

    public void onShow() {
    }

    public void showSpecialItem(float pAlpha) {
    }

    public void show() {
        mainBoard.setAlpha(1);
        mainBoard.setScale(1);
    }

    public void hide() {
        mainBoard.setAlpha(1);
        mainBoard.setScale(1);
    }

    /**
     * Unlike the GameMenuWeaponIntro override, this version does not skip Rectangles.
     */
    public void setAllAlpha(IEntity pItem, float pAlpha) {
        pItem.setAlpha(pAlpha);
        if (pItem.getChildCount() != 0)
            for (int i = 0; i < pItem.getChildCount(); i++)
                setAllAlpha(pItem.getChildByIndex(i), pAlpha);
    }

}
