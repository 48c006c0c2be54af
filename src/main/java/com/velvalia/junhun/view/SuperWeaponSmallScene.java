package com.velvalia.junhun.view;

import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * The main menu's super weapon page; MainMenuScene fills it with the board and the purchase
 * controls.
 */
public class SuperWeaponSmallScene extends SmallScene {
    public SuperWeaponSmallScene(float pX, float pY, float pWidth, float pHeight,
            VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager);
    }
}
