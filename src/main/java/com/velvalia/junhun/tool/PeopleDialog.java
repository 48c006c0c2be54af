/*
 * Shows a dialog board holding an optional speaker portrait and a TextAnimation for the message.
 * The board is attached to a scene at the top z-order and stays hidden until shown. showDialog or
 * showAnimation reveals it, showDialogContinue advances the text one phase and picks a new random
 * face, and hideDialog hides the board and text and then notifies the hide listener. hideAnimation
 * only slides the board down and hides it; it neither hides the text nor calls the listener.
 * onDestroy sets the engine to null, so setSkipButton must be called before it.
 */
package com.velvalia.junhun.tool;

import com.velvalia.util.debug.JTLog;

import java.util.Random;

import org.andengine.engine.Engine;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBackIn;
import org.andengine.util.modifier.ease.EaseBackOut;

public class PeopleDialog
{

	private Engine engine;
	private Sprite dialogBoard;
	private TiledSprite dialogSpeaker;
	private TextAnimation dialogText;
	/** 跳过按钮 */
	private ButtonSprite skipButton;

	public interface OnHideListener
	{
		public void onHide();
	}

	private OnHideListener lis;

	private String dialogName;

	private boolean isShown = false;

	/**
	 * Resting y of the board: 480 minus the board height, so its bottom edge lies at y 480. Both
	 * animations slide between this value and 480.
	 */
	private float startY;

	/** 是否是新手教学模式 */
	private boolean isTeachMode = false;

	public PeopleDialog(Engine engine, IEntity scene, Font font, TextureRegion boardTextureRegion, TiledTextureRegion dialogSpeakerTextureRegion,
			String dialogName, String dialogSpeakerName, String dialogMsg, float startX, float startY, int autoWrapWidth, float leadingH, float leadingV,
			int height, int speed, int type)
	{

		// The startX and startY parameters do not place the board. createDialog uses them to
		// position the text inside it, while the field startY is computed here.
		this.startY = 480f - boardTextureRegion.getHeight();
		dialogBoard = new Sprite(0, this.startY, boardTextureRegion, engine.getVertexBufferObjectManager());

		if (dialogSpeakerTextureRegion != null)
		{
			dialogSpeaker = new TiledSprite(0, 0, dialogSpeakerTextureRegion, engine.getVertexBufferObjectManager());
		}

		this.engine = engine;
		this.dialogName = dialogName;

		createDialog(engine, dialogBoard, startX, startY, font, dialogMsg, autoWrapWidth, leadingH, leadingV, height, speed, type);

		if (dialogSpeaker != null)
		{
			dialogBoard.attachChild(dialogSpeaker);
			dialogSpeaker.setX(16);
			dialogSpeaker.setY(12);

			// A random tile from the portrait's tiles is chosen as the opening face.
			Random random = new Random();
			int faceIndex = random.nextInt(dialogSpeaker.getTileCount());
			dialogSpeaker.setCurrentTileIndex(faceIndex);
		}

		dialogBoard.setVisible(false);
		// The maximum z-index keeps the board above its siblings once the scene's children are
		// sorted.
		dialogBoard.setZIndex(Integer.MAX_VALUE);

		scene.attachChild(dialogBoard);
	}

	private void createDialog(Engine engine, IEntity parent, float startX, float startY, Font font, String dialogMsg, int autoWrapWidth, float leadingH,
			float leadingV, int height, int speed, int type)
	{
		dialogText = new TextAnimation(engine, parent, startX, startY, font, dialogMsg, autoWrapWidth, leadingH, leadingV, height, speed, type);
	}

	public boolean isTeachMode()
	{
		return isTeachMode;
	}

	public void setTeachMode()
	{
		isTeachMode = true;
		dialogText.setTeachMode();
	}

	/**
	 * The engine and listener are cleared first. Each sprite is disposed and then detached, and
	 * the text is hidden and released, though its field is kept. Any exception is logged instead
	 * of thrown.
	 */
	public void onDestroy()
	{
		try
		{
			engine = null;
			lis = null;

			if (dialogBoard != null)
			{
				dialogBoard.dispose();
				dialogBoard.detachSelf();
				dialogBoard = null;
			}
			if (dialogSpeaker != null)
			{
				dialogSpeaker.dispose();
				dialogSpeaker.detachSelf();
				dialogSpeaker = null;
			}
			if (dialogText != null)
			{
				dialogText.hide();
				dialogText.release();
			}
			if (skipButton != null)
			{
				skipButton.dispose();
				skipButton.detachSelf();
				skipButton = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			JTLog.e("PeopleDialog", "Release error...");
		}
	}

	/**
	 * Returns whatever showNextPhase reports for the text. The face changes on every call,
	 * including the last.
	 */
	public boolean showDialogContinue()
	{
		if (dialogSpeaker != null)
		{
			Random random = new Random();
			int faceIndex = random.nextInt(dialogSpeaker.getTileCount());
			dialogSpeaker.setCurrentTileIndex(faceIndex);
		}

		return dialogText.showNextPhase();
	}

	public TextAnimation getText()
	{

		return dialogText;
	}

	public void setSkipButton(TextureRegion skipTextureRegion, ButtonSprite.OnClickListener lis)
	{
		// Places the button 10 units in from the board's right and bottom edges. It stays hidden
		// until showSkipButton is called.
		skipButton = new ButtonSprite(dialogBoard.getWidth() - 10 - skipTextureRegion.getWidth(), dialogBoard.getHeight() - 10
				- skipTextureRegion.getHeight(), skipTextureRegion, engine.getVertexBufferObjectManager(), lis);
		dialogBoard.attachChild(skipButton);
		skipButton.setVisible(false);
	}

	public void showSkipButton()
	{
		if (skipButton != null)
		{
			skipButton.setVisible(true);
		}
	}

	public void setListener(OnHideListener lis)
	{
		this.lis = lis;
	}

	public void showDialog()
	{
		// isShown changes only here and in setShown; hideDialog does not clear it.
		this.isShown = true;

		if (dialogBoard != null)
		{
			dialogBoard.setVisible(true);
		}
		if (dialogText != null)
		{
			dialogText.show();
		}
	}

	/**
	 * 描述：设置是否展示
	 * 
	 * 
	 * @param isShown
	 */
	public void setShown(boolean isShown)
	{

		this.isShown = isShown;
	}

	public void showAnimation()
	{
		float DEST_Y = startY;
		dialogBoard.setVisible(true);
		dialogBoard.setY(480f);

		// Slides from y 480 up to the resting y over 0.2 s, and EaseBackOut overshoots slightly
		// before settling.
		MoveModifier mm = new MoveModifier(0.2f, dialogBoard.getX(), dialogBoard.getX(), dialogBoard.getY(), DEST_Y, EaseBackOut.getInstance());
		mm.setAutoUnregisterWhenFinished(true);
		dialogBoard.registerEntityModifier(mm);
	}

	public void hideAnimation()
	{
		dialogBoard.setVisible(true);
		dialogBoard.setY(startY);

		// Slides from the resting y down to 480 over 0.2 s, and the listener hides the board once
		// the move finishes.
		MoveModifier mm = new MoveModifier(0.2f, dialogBoard.getX(), dialogBoard.getX(), dialogBoard.getY(), 480f,
				new IEntityModifier.IEntityModifierListener()
				{

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
					{

					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
					{
						dialogBoard.setVisible(false);
					}

					@Override
					public void onManagedUpdate(IModifier<IEntity> pModifier, IEntity pItem)
					{
					}
				}, EaseBackIn.getInstance());
		mm.setAutoUnregisterWhenFinished(true);
		dialogBoard.registerEntityModifier(mm);
	}

	public void hideDialog()
	{
		if (dialogBoard != null)
		{
			dialogBoard.setVisible(false);
		}

		if (dialogText != null)
		{
			dialogText.hide();
		}

		// The listener runs after the board and text are hidden, and only when one was set.
		if (lis != null)
		{
			lis.onHide();
		}
	}

	public boolean isShown()
	{
		return isShown;
	}

	public void showImmediately()
	{
		dialogText.setImmediately(true);
	}

	public String getDialogName()
	{
		return dialogName;
	}
}
