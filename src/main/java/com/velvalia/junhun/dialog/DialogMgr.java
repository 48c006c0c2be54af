/*
 * Builds one reusable dialog tree at load time and shows it on a HUD on demand. onLoadResources
 * must run before any show: it loads the atlas and font and creates the cover, board, text and
 * buttons, which show then only relabels and repositions. show closes any open dialog, lays out
 * the text and one or two buttons, attaches the cover to the HUD and swaps the HUD's touch areas
 * for the dialog's own. hideDialog undoes the swap. Clicks pass through clickOk and clickCancel,
 * which read the listener before hiding because hiding clears it.
 */
package com.velvalia.junhun.dialog;

import android.graphics.Typeface;

import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.view.MyHUD;

import org.andengine.engine.Engine;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.font.FontUtils;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.adt.list.SmartList;
import org.andengine.util.color.Color;
import org.andengine.util.debug.Debug;

/**
 * 信息/确认对话框管理
 *
 * @description 单例。在给定的HUD上显示居中于800x480的对话框：信息框只有确定按钮，确认框有确定和取消按钮。
 *              显示期间该HUD上只有对话框的按钮和全屏蒙版可触摸，下面的内容收不到触摸。
 */
public class DialogMgr {

	/**
	 * A listener is called only after the dialog has closed, except for OK when isCloseOnOk is
	 * false.
	 */
	public interface OnDialogClickListener {
		void onClickOk();

		void onClickCancel();
	}

	/**
	 * Character capacity of the Text element; the wrapped message, with its inserted newlines, has
	 * to fit within it.
	 */
	private static final int TEXT_MAX_LENGTH = 256;
	/**
	 * Kept clear on each side of the board by wrap, so a line may be as wide as the board minus
	 * 80.
	 */
	private static final float TEXT_MARGIN_X = 40;
	private static final float TEXT_TOP = 50;
	/**
	 * The buttons' bottom edge sits this far above the bottom of the board.
	 */
	private static final float BUTTON_MARGIN_BOTTOM = 30;
	/**
	 * Space between OK and cancel when both are shown.
	 */
	private static final float BUTTON_GAP = 40;

	/**
	 * Created eagerly, so instance() never returns null; the elements exist only after
	 * onLoadResources.
	 */
	private static DialogMgr instance = new DialogMgr();

	private BuildableBitmapTextureAtlas dialogAtlas;
	private TextureRegion boardTextureRegion;
	private TextureRegion okTextureRegion;
	private TextureRegion okPressTextureRegion;
	private TextureRegion cancelTextureRegion;
	private TextureRegion cancelPressTextureRegion;
	private TextureRegion virtualCloseTextureRegion;
	private Font font;

	private Rectangle fullScreenCover;
	private Sprite board;
	private Text text;
	private ButtonSprite okButton;
	private ButtonSprite cancelButton;
	private ButtonSprite virtualCloseButton;

	/**
	 * The four fields below are set by show and cleared by hideDialog; storedTouchAreas holds the
	 * HUD's own areas while they are taken away.
	 */
	private boolean isShowing = false;
	private MyHUD currentHUD;
	private SmartList<ITouchArea> storedTouchAreas;
	private OnDialogClickListener listener;
	/**
	 * False keeps the dialog open after OK; the caller then closes it with hideDialog.
	 */
	private boolean isCloseOnOk = true;

	private DialogMgr() {
	}

	static public DialogMgr instance() {
		return instance;
	}

	/**
	 * @description 加载对话框的底板、按钮和字体，并创建对话框元素
	 */
	public void onLoadResources(Engine engine) {
		// The base path is static state of the factory, so it also applies to any later
		// createFromAsset call until something changes it.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("dialog/");
		dialogAtlas = new BuildableBitmapTextureAtlas(engine.getTextureManager(), 1024, 512,
				TextureOptions.BILINEAR);
		boardTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(dialogAtlas,
				AppContext.getGameActivityInstace(), "dialog_board.png");
		okTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(dialogAtlas,
				AppContext.getGameActivityInstace(), "dialog_button_ok.png");
		okPressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(dialogAtlas,
				AppContext.getGameActivityInstace(), "dialog_button_ok_press.png");
		cancelTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(dialogAtlas,
				AppContext.getGameActivityInstace(), "dialog_button_cancel.png");
		cancelPressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(dialogAtlas,
				AppContext.getGameActivityInstace(), "dialog_button_cancel_press.png");
		virtualCloseTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(dialogAtlas,
				AppContext.getGameActivityInstace(), "dialog_virtual_close.png");
		try {
			// The atlas must be built before it is loaded. A build failure is only logged, and the
			// atlas then stays unloaded.
			dialogAtlas.build(new BlackPawnTextureAtlasBuilder<>(1, 1, 1));
			dialogAtlas.load();
		} catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			Debug.e(e);
		}

		font = FontFactory.create(engine.getFontManager(), engine.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 20,
				android.graphics.Color.WHITE);
		font.load();

		// Needs the loaded regions and the font, because the elements take their sizes from them.
		createElements(engine.getVertexBufferObjectManager());
	}

	private void createElements(VertexBufferObjectManager vbom) {
		// Half-transparent black cover over the whole screen; it takes every touch that misses
		// the dialog's buttons.
		fullScreenCover = new Rectangle(0, 0, 800, 480, vbom) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				// Returning true consumes the touch, so nothing under the cover receives it.
				return true;
			}
		};
		fullScreenCover.setColor(Color.BLACK);
		fullScreenCover.setAlpha(0.5f);
		// Takes effect through hud.sortChildren in show, which puts the cover above the HUD's
		// other children.
		fullScreenCover.setZIndex(Integer.MAX_VALUE);
		fullScreenCover.setVisible(false);

		// Centers the board on the 800x480 screen, e.g. a 600-wide board gets x = 100.
		board = new Sprite((800 - boardTextureRegion.getWidth()) / 2,
				(480 - boardTextureRegion.getHeight()) / 2, boardTextureRegion, vbom);
		fullScreenCover.attachChild(board);

		text = new Text(0, 0, font, "", TEXT_MAX_LENGTH, new TextOptions(HorizontalAlign.CENTER), vbom);
		board.attachChild(text);

		okButton = new ButtonSprite(0, 0, okTextureRegion, okPressTextureRegion, vbom,
				new ButtonSprite.OnClickListener() {
					@Override
					public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
							float pTouchAreaLocalY) {
						clickOk();
					}
				});
		board.attachChild(okButton);

		cancelButton = new ButtonSprite(0, 0, cancelTextureRegion, cancelPressTextureRegion, vbom,
				new ButtonSprite.OnClickListener() {
					@Override
					public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
							float pTouchAreaLocalY) {
						clickCancel();
					}
				});
		board.attachChild(cancelButton);

		// Invisible but touchable, over the close mark in the board's top-right corner.
		virtualCloseButton = new ButtonSprite(board.getWidth() - virtualCloseTextureRegion.getWidth(), 0,
				virtualCloseTextureRegion, vbom, new ButtonSprite.OnClickListener() {
					@Override
					public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
							float pTouchAreaLocalY) {
						clickCancel();
					}
				});
		virtualCloseButton.setVisible(false);
		virtualCloseButton.setShow(true);
		board.attachChild(virtualCloseButton);
	}

	public TextureRegion getBoardTextureRegion() {
		return boardTextureRegion;
	}

	public TextureRegion getVirtualCloseButtonTextureRegion() {
		return virtualCloseTextureRegion;
	}

	public boolean isShowing() {
		return isShowing;
	}

	/**
	 * @description 显示信息框，点确定关闭
	 */
	public void showInfoDialog(MyHUD hud, String msg) {
		show(hud, msg, null, true);
	}

	/**
	 * @description 显示确认框，点确定或取消后关闭并回调
	 */
	public void showInfoDialog(MyHUD hud, String msg, OnDialogClickListener lis) {
		show(hud, msg, lis, true);
	}

	/**
	 * @description 显示确认框；isCloseOnOk为false时点确定后不关闭，由调用者hideDialog
	 */
	public void showInfoDialog(MyHUD hud, String msg, OnDialogClickListener lis, boolean isCloseOnOk) {
		show(hud, msg, lis, isCloseOnOk);
	}

	/**
	 * @description 显示错误码对应的信息
	 */
	public void showInfoDialog(MyHUD hud, int errorCode) {
		show(hud, getErrorMessage(errorCode), null, true);
	}

	/**
	 * Any code without a case gets the default text with the number appended.
	 */
	private String getErrorMessage(int errorCode) {
		switch (errorCode) {
		case JunHunErrorCode.ERROR_NONE:
			return "操作成功";
		case JunHunErrorCode.ERROR_TECH_UNAVAILABLE:
			return "该科技尚未开启，请先升级前置科技";
		case JunHunErrorCode.ERROR_TECH_ALREADY_MAX:
			return "该科技已升到最高等级";
		case JunHunErrorCode.ERROR_TECH_NO_SP:
			return "科技点不足，无法升级";
		case JunHunErrorCode.ERROR_TECH_NO_REQUEST_RANK:
			return "军衔不足，无法升级";
		case JunHunErrorCode.ERROR_TECH_NO_SKILL_SELECTED:
			return "请先选择要升级的科技";
		default:
			return "未知错误：" + errorCode;
		}
	}

	/**
	 * One dialog at a time: an open one is closed first, without calling its listener.
	 */
	@SuppressWarnings("unchecked")
	private void show(MyHUD hud, String msg, OnDialogClickListener lis, boolean isCloseOnOk) {
		// Restores the previous HUD's touch areas before new ones are stored; otherwise the stored
		// list would capture the dialog's own areas.
		hideDialog();
		this.listener = lis;
		this.isCloseOnOk = isCloseOnOk;
		this.currentHUD = hud;

		text.setText(wrap(msg));
		// Centers the wrapped text, e.g. a 600-wide board and 300-wide text give x = 150.
		text.setPosition((board.getWidth() - text.getWidth()) / 2, TEXT_TOP);

		// e.g. a board 400 high and a button 60 high give y = 400 - 60 - 30 = 310.
		float buttonY = board.getHeight() - okButton.getHeight() - BUTTON_MARGIN_BOTTOM;
		if (lis == null) {
			okButton.setPosition((board.getWidth() - okButton.getWidth()) / 2, buttonY);
		} else {
			// The two buttons sit 40 apart around the center: on a 600-wide board with a 120-wide
			// OK, OK starts at 160 and cancel at 320.
			okButton.setPosition(board.getWidth() / 2 - BUTTON_GAP / 2 - okButton.getWidth(), buttonY);
			cancelButton.setPosition(board.getWidth() / 2 + BUTTON_GAP / 2, buttonY);
		}
		// An info dialog hides cancel, and below its touch area is not registered either.
		cancelButton.setVisible(lis != null);

		// The cover may still be attached to the HUD of an earlier dialog, so it moves to this
		// one.
		if (fullScreenCover.getParent() != hud) {
			if (fullScreenCover.getParent() != null) {
				fullScreenCover.detachSelf();
			}
			hud.attachChild(fullScreenCover);
		}
		fullScreenCover.setVisible(true);
		hud.sortChildren();

		// Only the dialog stays touchable; the HUD's areas come back when it closes.
		storedTouchAreas = (SmartList<ITouchArea>) hud.getTouchAreas().clone();
		hud.clearTouchAreasForced();
		hud.registerTouchArea(okButton);
		if (lis != null) {
			hud.registerTouchArea(cancelButton);
		}
		hud.registerTouchArea(virtualCloseButton);
		hud.registerTouchArea(fullScreenCover);
		isShowing = true;
	}

	/**
	 * @description 关闭对话框（不回调）
	 * @return 是否有对话框被关闭
	 */
	public boolean hideDialog() {
		if (!isShowing) {
			return false;
		}
		// Cleared first, so a second call returns false at once.
		isShowing = false;
		fullScreenCover.setVisible(false);
		currentHUD.unregisterTouchArea(okButton);
		currentHUD.unregisterTouchArea(cancelButton);
		currentHUD.unregisterTouchArea(virtualCloseButton);
		currentHUD.unregisterTouchArea(fullScreenCover);
		// The dialog's areas come off before the stored ones return, so the HUD gets back its
		// areas in their earlier order.
		for (int i = 0; i < storedTouchAreas.size(); i++) {
			currentHUD.registerTouchArea(storedTouchAreas.get(i));
		}
		storedTouchAreas = null;
		currentHUD = null;
		// Dropping the listener here is why clickOk and clickCancel copy it before hiding.
		listener = null;
		return true;
	}

	private void clickOk() {
		OnDialogClickListener lis = listener;
		// With isCloseOnOk false the dialog and its listener stay, so OK can fire again until
		// hideDialog is called.
		if (isCloseOnOk) {
			hideDialog();
		}
		if (lis != null) {
			lis.onClickOk();
		}
	}

	/**
	 * Cancel and the close mark both end the dialog; a confirm dialog's listener hears cancel.
	 */
	private void clickCancel() {
		OnDialogClickListener lis = listener;
		// Hiding before the callback lets the listener open another dialog without it being closed
		// right away.
		hideDialog();
		if (lis != null) {
			lis.onClickCancel();
		}
	}

	/**
	 * Breaks the message into lines that fit between the board's side margins.
	 */
	private String wrap(String msg) {
		float maxWidth = board.getWidth() - TEXT_MARGIN_X * 2;
		StringBuilder out = new StringBuilder();
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < msg.length(); i++) {
			line.append(msg.charAt(i));
			// A line is cut only once it holds two or more characters, so a single character wider
			// than the limit still gets its own line and no empty line is written.
			if (line.length() > 1 && FontUtils.measureText(font, line) > maxWidth) {
				line.deleteCharAt(line.length() - 1);
				out.append(line).append('\n');
				line.setLength(0);
				// The character that overflowed starts the next line, e.g. if "abcd" is too wide,
				// "abc" is written with a newline and the new line starts with "d".
				line.append(msg.charAt(i));
			}
		}
		// The last, shorter line gets no trailing newline; an empty message gives an empty string.
		return out.append(line).toString();
	}
}
