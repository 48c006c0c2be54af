/*
 * Singleton registry of PeopleDialog objects looked up by name. It tracks one current dialog and a
 * shared half-transparent black cover on the HUD. onLoadResources creates the cover and must run
 * before the show and hide methods, which use it without a null check; onDestroy releases it.
 * While a dialog is showing, onTouchedIfDialogShowing consumes touches to advance or close it.
 * canExitTouch then swallows the rest of a gesture that closed one.
 */
package com.velvalia.junhun.tool;

import android.text.TextUtils;

import com.velvalia.junhun.main.AppContext;
import com.velvalia.util.debug.JTLog;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;

/**
 * 对话框管理
 *
 * @description 用于管理所有的对话框，单例实例
 */
public class JunHunPeopleDialogMgr {

	public interface FadeListener {
		void onFadeStart();

		void onFadeFinish();

		void onFadeUpdate();
	}

	private static JunHunPeopleDialogMgr instance = new JunHunPeopleDialogMgr();

	private List<PeopleDialog> dialogList = new ArrayList<PeopleDialog>();
	private PeopleDialog currentDialog;
	private String currentDialogName = null;

	private boolean isDialogShowing = false;
	private Rectangle fullScreenCover;

	private boolean canExitTouch = true;

	private JunHunPeopleDialogMgr() {
	}

	public void onLoadResources(Engine mEngine) {

		// Covers 0,0 to 800,480 in HUD coordinates.
		fullScreenCover = new Rectangle(0, 0, 800, 480,
				mEngine.getVertexBufferObjectManager());
		AppContext.getGameActivityInstace().gameScene.getHUD().attachChild(
				fullScreenCover);
		fullScreenCover.setColor(Color.BLACK);
		fullScreenCover.setAlpha(0.5f);
		// Z-index one below Integer.MAX_VALUE so it sorts above ordinarily indexed HUD children;
		// it stays hidden until a non-teach dialog is shown.
		fullScreenCover.setZIndex(2147483646);
		fullScreenCover.setVisible(false);
	}

	/**
	 * @description 释放对话框资源
	 */
	public void onDestroy() {

		// Destroys every registered dialog and empties the list, so dialogs must be added again
		// before any can be shown; exceptions are only logged.
		try {
			if (dialogList != null) {
				for (int index = 0; index < dialogList.size(); index++) {
					dialogList.get(index).onDestroy();
				}
				dialogList.clear();
			}
			isDialogShowing = false;
			this.currentDialogName = null;
			this.currentDialog = null;

			if (fullScreenCover != null) {
				fullScreenCover.dispose();
				fullScreenCover.detachSelf();
				fullScreenCover = null;
			}
		} catch (Exception e) {
			JTLog.e("Dialog", "Release error...");
		}

	}

	/**
	 * @description 获取管理器的唯一实例
	 *
	 * @return mgr
	 */
	static public JunHunPeopleDialogMgr instance() {
		return instance;
	}

	/**
	 * @description 设置对话框名，这个不是实际文字，而是初始化时候的名称
	 *
	 * @param name
	 *            对话框名字
	 */
	public void setCurrentDialogName(String name) {
		currentDialogName = name;
	}

	/**
	 * @description 显示/呼叫某个对话框
	 *
	 * @param dialogName
	 *            对话框名
	 */
	public void showDialog(String dialogName) {
		for (PeopleDialog dialog : dialogList) {
			if (dialog.getDialogName().equals(dialogName)) {
				// Teach-mode dialogs show without the dark cover. An unknown name changes nothing.
				if (!dialog.isTeachMode()) {
					// 半透明黑色蒙版
					fullScreenCover.setVisible(true);
				}
				// 对话框
				dialog.showDialog();
				dialog.showAnimation();
				currentDialog = dialog;
				currentDialogName = dialogName;
				isDialogShowing = true;
				break;
			}
		}

	}

	/**
	 * @description 将对话框设为已显示过
	 *
	 * @param dialogName
	 */
	public void setDialogShown(String dialogName) {

		for (PeopleDialog dialog : dialogList) {
			if (dialog.getDialogName().equals(dialogName)) {
				dialog.setShown(true);
				break;
			}
		}
	}

	/**
	 * @description 查询对话框是否已经显示过，如果显示过或找不到该对话框，返回true，否则返回false
	 *
	 * @param dialogName
	 */
	public boolean isDialogShown(String dialogName) {

		boolean isDialogShown = true;
		for (PeopleDialog dialog : dialogList) {
			if (dialog.getDialogName().equals(dialogName)) {
				isDialogShown = dialog.isShown();
				break;
			}
		}
		return isDialogShown;
	}

	/**
	 * @description 测试对话是否正在显示
	 *
	 * @return 是否正在显示对话框，是返回true，否返回false
	 */
	public boolean isShowing() {
		return isDialogShowing;
	}

	/**
	 * @description 结束显示对话框，但不释放资源
	 */
	public void stopShowing() {
		// Unlike hideDialog, this keeps currentDialogName and only plays the hide animation.
		fullScreenCover.setVisible(false);
		isDialogShowing = false;
		if (currentDialog != null) {
			currentDialog.hideAnimation();
		}
	}

	/**
	 * @description 开始显示对话框，但不显示对话文字
	 */
	public void startShowing(PeopleDialog dialogCurrent) {
		currentDialog = dialogCurrent;
		if (currentDialog != null && !currentDialog.isTeachMode()) {
			fullScreenCover.setVisible(true);
		}
		isDialogShowing = true;
	}

	/**
	 * @description 设置对话框继续
	 */
	public boolean showDialogContinue() {

		if (TextUtils.isEmpty(currentDialogName))
			return false;
		return showDialogContinue(currentDialogName);
	}

	/**
	 * @description 继续显示某个对话框
	 *
	 * @param dialogName
	 *            对话框名
	 */
	public boolean showDialogContinue(String dialogName) {

		for (PeopleDialog dialog : dialogList) {
			if (dialog.getDialogName().equals(dialogName)) {
				return dialog.showDialogContinue();
			}
		}
		return false;
	}

	/**
	 * @description 隐藏当前对话框
	 */
	public void hideDialog() {
		fullScreenCover.setVisible(false);
		isDialogShowing = false;
		// With no current name, only the cover and the flag are reset; otherwise hiding is
		// delegated by name.
		if (!TextUtils.isEmpty(currentDialogName)) {
			hideDialog(currentDialogName);
		}
	}

	/**
	 * @description 隐藏对话框
	 *
	 * @param dialogName
	 *            对话框名
	 */
	public void hideDialog(String dialogName) {
		fullScreenCover.setVisible(false);
		isDialogShowing = false;
		for (PeopleDialog dialog : dialogList) {
			if (dialog.getDialogName().equals(dialogName)) {
				dialog.hideDialog();

				return;
			}
		}
		// 如果没有找到相应的对话框名，重置名称
		currentDialogName = null;
	}

	public void unregisterFadeAnimation(PeopleDialog dialog) {

	}

	/**
	 * @description 添加对话框
	 *
	 * @param dialog
	 *            对话框
	 */
	public void addDialog(PeopleDialog dialog) {
		dialogList.add(dialog);
	}

	public void setCanExit(boolean canExitTouch) {
		this.canExitTouch = canExitTouch;
	}

	public boolean onTouchedIfDialogShowing(TouchEvent pSceneTouchEvent) {

		// Any up or cancel ends a swallowed gesture and re-enables pass-through.
		if (pSceneTouchEvent.isActionUp()
				|| pSceneTouchEvent.isActionCancel()) {
			this.canExitTouch = true;
		}
		if (isDialogShowing) {
			// While showing, every event is consumed, but only ACTION_DOWN acts.
			if (!pSceneTouchEvent.isActionDown())
				return true;

			// Captured before continuing, from the last dialog whose name matches the current one.
			// It is true when that text is set to appear at once or is paused midway.
			boolean isAlreadyShowImmediately = false;
			for (PeopleDialog dialog : dialogList) {
				if (dialog.getDialogName().equals(currentDialogName)) {
					if (dialog.getText().isImmediately()
							|| dialog.getText().isPauseInMiddle()) {
						isAlreadyShowImmediately = true;
					} else {
						isAlreadyShowImmediately = false;
					}
				}
			}
			boolean isContinue = showDialogContinue();
			if (!isContinue) {
				// The dialog has finished. Closing it and clearing canExitTouch makes the moves of
				// this same gesture return true, so the closing tap does not reach the scene; its
				// up or cancel re-enables pass-through.
				this.canExitTouch = false;
				hideDialog();
				return true;
			} else {
				// Otherwise the text was being revealed gradually when tapped, so it is shown in
				// full.
				if (!isAlreadyShowImmediately) {
					for (PeopleDialog dialog : dialogList) {
						if (dialog.getDialogName().equals(currentDialogName)) {
							dialog.showImmediately();
						}
					}
					return true;
				} else {
					return true;
				}
			}
		} else if (this.canExitTouch) {
			return false;

		} else
			return true;

	}
}
