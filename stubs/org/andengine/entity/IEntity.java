// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.entity;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.color.Color;

public interface IEntity extends IUpdateHandler {
	boolean hasParent();
	IEntity getParent();
	void setParent(IEntity pEntity);

	void attachChild(IEntity pEntity);
	boolean detachChild(IEntity pEntity);
	boolean detachSelf();
	void detachChildren();
	int getChildCount();
	IEntity getChildByIndex(int pIndex);
	void sortChildren();
	void sortChildren(boolean pImmediate);

	float getX();
	float getY();
	void setX(float pX);
	void setY(float pY);
	void setPosition(float pX, float pY);
	float getRotation();
	void setRotation(float pRotation);
	void setRotationCenter(float pRotationCenterX, float pRotationCenterY);
	void setRotationCenterX(float pRotationCenterX);
	void setRotationCenterY(float pRotationCenterY);
	float getScaleX();
	void setScale(float pScale);
	void setScaleX(float pScaleX);
	void setScaleY(float pScaleY);
	void setScaleCenter(float pScaleCenterX, float pScaleCenterY);
	int getZIndex();
	void setZIndex(int pZIndex);

	boolean isVisible();
	void setVisible(boolean pVisible);
	void setChildrenVisible(boolean pChildrenVisible);
	boolean isLastVisible();
	void setLastVisible(boolean pLastVisible);
	float getAlpha();
	void setAlpha(float pAlpha);
	void setColor(float pRed, float pGreen, float pBlue);
	void setColor(float pRed, float pGreen, float pBlue, float pAlpha);
	void setColor(Color pColor);

	boolean isIgnoreUpdate();
	void setIgnoreUpdate(boolean pIgnoreUpdate);
	void registerUpdateHandler(IUpdateHandler pUpdateHandler);
	boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler);
	void clearUpdateHandlers();
	void registerEntityModifier(IEntityModifier pEntityModifier);
	boolean unregisterEntityModifier(IEntityModifier pEntityModifier);
	void clearEntityModifiers();

	boolean isDisposed();
	void dispose();

	float[] convertLocalToSceneCoordinates(float pX, float pY);
	float[] convertSceneToLocalCoordinates(float pX, float pY);
}
