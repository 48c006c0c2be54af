/*
 * Black rectangle acting as a sub-screen that either fades itself in or out over 0.5 seconds, or
 * lets a separate flash entity fade while it switches its own visibility. During its own fade,
 * each frame copies the rectangle's current alpha onto every descendant so the children fade with
 * it. hideAllChildren and restoreAllChildren save and restore visibility across a subtree, and
 * InOutListener reports when a transition ends.
 */
package com.velvalia.junhun.view;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

public class SmallScene extends Rectangle {
    public SmallScene(float pX, float pY, float pWidth, float pHeight,
            VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager);
        super.setColor(Color.BLACK);
    }

    public void onShow() {

    }

    /**
     * With no flashObj the rectangle fades from 1 to 0 and, if isAutoResetStatus, is set back to
     * full alpha before being hidden, so the next show starts opaque. With a flashObj, that entity
     * fades from 0 to 1 over the content, and the content is hidden only at the end. Either way
     * the rectangle and its children end invisible, and lis, if given, is called.
     */
    public void startToOut(final boolean isAutoResetStatus,
            final IEntity flashObj, final InOutListener lis) {
        AlphaModifier am = new AlphaModifier(0.5F, flashObj == null ? 1.0F
                : 0.0F, flashObj == null ? 0.0F : 1.0F,
                new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(
                            IModifier<IEntity> pModifier, IEntity pItem) {

                    }

                    @Override
                    public void onModifierFinished(
                            IModifier<IEntity> pModifier, IEntity pItem) {
                        if (isAutoResetStatus && flashObj == null) {
                            setAlpha(1.0F);
                            setChildrenAlpha(SmallScene.this, 1.0F);
                        }
                        setVisible(false);
                        setChildrenVisible(false);
                        if (lis != null) {
                            lis.onFinished();
                        }
                    }

                    @Override
                    public void onManagedUpdate(
                            IModifier<IEntity> pModifier, IEntity pItem) {
                        // pItem is this rectangle here, because the modifier is registered on it
                        // when flashObj is null, so its alpha is pushed down the whole tree each
                        // frame.
                        if (flashObj == null) {
                            float alpha = getAlpha();
                            setChildrenAlpha(pItem, alpha);
                        }
                    }
                });
        am.setAutoUnregisterWhenFinished(true);
        if (flashObj == null) {
            registerEntityModifier(am);
        } else {
            // Forces the flash to start transparent so the first frame matches the modifier's
            // start value of 0.
            flashObj.setAlpha(0.0F);
            flashObj.registerEntityModifier(am);
        }
    }

    /**
     * Makes the rectangle and its children visible first. Without a flashObj it sets them to alpha
     * 0 and fades the rectangle to 1. With a flashObj, that entity fades from 1 to 0 and uncovers
     * the content, whose own alpha is left as it was.
     */
    public void startToIn(final IEntity flashObj, final InOutListener lis) {
        setVisible(true);
        setChildrenVisible(true);
        if (flashObj == null) {
            setAlpha(0.0F);
            setChildrenAlpha(this, 0.0F);
        }
        final AlphaModifier am = new AlphaModifier(0.5F, flashObj == null ? 0.0F
                : 1.0F, flashObj != null ? 0.0F : 1,
                new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(
                            IModifier<IEntity> pModifier, IEntity pItem) {

                    }

                    @Override
                    public void onModifierFinished(
                            IModifier<IEntity> pModifier, IEntity pItem) {
                        if (lis != null) {
                            lis.onFinished();
                        }
                    }

                    @Override
                    public void onManagedUpdate(
                            IModifier<IEntity> pModifier, IEntity pItem) {
                        if (flashObj == null) {
                            float alpha = getAlpha();
                            setChildrenAlpha(pItem, alpha);
                        }
                    }
                });
        am.setAutoUnregisterWhenFinished(true);
        if (flashObj == null) {
            registerEntityModifier(am);
        } else {
            flashObj.registerEntityModifier(am);
        }
    }

    @Override
    public void setAlpha(float pAlpha) {
        super.setAlpha(pAlpha);
    }

    @Override
    public void setVisible(boolean pVisible) {
        super.setVisible(pVisible);
    }

    /**
     * Sets the alpha on the entity itself and then recursively on every descendant.
     */
    private void setChildrenAlpha(IEntity entity, float pAlpha) {
        entity.setAlpha(pAlpha);
        if (entity.getChildCount() != 0) {
            for (int i = 0; i < entity.getChildCount(); i++) {
                setChildrenAlpha(entity.getChildByIndex(i), pAlpha);
            }
        }
    }

    /**
     * Records each entity's visibility through setLastVisible before hiding it, recursively, so
     * restoreAllChildren can bring back exactly what was shown. ButtonSprite entries are also
     * passed setShow(false).
     */
    public void hideAllChildren(IEntity entity) {
        entity.setLastVisible(entity.isVisible());
        entity.setVisible(false);
        if (entity instanceof ButtonSprite) {
            ((ButtonSprite) entity).setShow(false);
        }
        if (entity instanceof ButtonSprite) {
            if (((ButtonSprite) entity).isAlwaysHasTouchArea()) {
                ((ButtonSprite) entity).setShow(false);
            }
        }
        if (entity.getChildCount() != 0) {
            for (int i = 0; i < entity.getChildCount(); i++) {
                hideAllChildren(entity.getChildByIndex(i));
            }
        }
    }

    /**
     * Reverses hideAllChildren: each entity gets back its recorded visibility, and ButtonSprite
     * entries for which isAlwaysHasTouchArea is true get setShow(true).
     */
    public void restoreAllChildren(IEntity entity) {
        entity.setVisible(entity.isLastVisible());
        if (entity instanceof ButtonSprite) {
            if (((ButtonSprite) entity).isAlwaysHasTouchArea()) {
                ((ButtonSprite) entity).setShow(true);
            }
        }
        if (entity.getChildCount() != 0) {
            for (int i = 0; i < entity.getChildCount(); i++) {
                restoreAllChildren(entity.getChildByIndex(i));
            }
        }
    }

    /**
     * Called once from onModifierFinished when startToIn or startToOut completes.
     */
    public interface InOutListener {
        void onFinished();
    }
}
