/*
 * Gallery subclass that turns a fling into a one-item step, reports selection changes to
 * OnSelectedPositionChangedListener and treats a tap on the selected item as a confirmation.
 * onDown records the item under the finger and starts a new gesture. onFling and onScrollChanged
 * set isCurrOperationOver, so a later fling in the same gesture is ignored. Both listeners are
 * called without null checks and must be set before the user touches the view.
 */
package com.velvalia.junhun.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class MyGallery extends Gallery {
	public interface OnSelectedConfirmedListener {
		void onSelectedConfirmed();
	}

	// 在点击事件开始时捕获到的选项值
	private int mDownTouchPosition;
	private int currentChildID = 0;

	// 用于判断当前操作（点击/滑动）是否完成
	private boolean isCurrOperationOver = false;

	private OnSelectedConfirmedListener onSelectedConfirmedListener;

	private OnSelectedPositionChangedListener onSelectedPositionChangedListener;

	// 选中项变化时的回调
	public interface OnSelectedPositionChangedListener {
		void setSelected(int position);
	}

	// 系统自带构造函数
	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (isCurrOperationOver)
			return true;

		isCurrOperationOver = true;
		// Predicted position after the step, clamped to the ends: with 5 items at position 4, a
		// leftward fling still reports 4.
		int currentSelectedPosition = this.getSelectedItemPosition();

		int count = this.getCount();
		// 当手指向左滑动时，键盘按下向右键，当手指向右滑动时，键盘按下向左键
		if (isScrollingLeft(e1, e2)) {
			this.scrollToPrevious();
			if (currentSelectedPosition > 0) {
				currentSelectedPosition--;
			}
		} else {
			this.scrollToNext();
			if (currentSelectedPosition < count - 1) {
				currentSelectedPosition++;
			}
		}
		// 通知位置改变
		onSelectedPositionChangedListener.setSelected(currentSelectedPosition);
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		int selectedItemPosition = this.getSelectedItemPosition();
		// 如果两次操作之间选定的页码没有变化，代表操作是点击，
		if (mDownTouchPosition == selectedItemPosition) {
			onSelectedConfirmedListener.onSelectedConfirmed();
			// 0 is SoundEffectConstants.CLICK.
			playSoundEffect(0);
		} else if (mDownTouchPosition != INVALID_POSITION) {
			super.onSingleTapUp(e);
			onSelectedPositionChangedListener.setSelected(mDownTouchPosition);
			playSoundEffect(0);
		}
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		int selectedItem = pointToPosition((int) e.getX(), (int) e.getY());
		mDownTouchPosition = selectedItem;
		isCurrOperationOver = false;
		return super.onDown(e);
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	public void scrollToNext() {
		// Reuses Gallery's d-pad key handling to move one item, passing a null event.
		onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
	}

	public void scrollToPrevious() {
		onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
	}

	public void setOnSelectedPositionChangedListener(
			OnSelectedPositionChangedListener onSelectedPositionChangedListener) {
		this.onSelectedPositionChangedListener = onSelectedPositionChangedListener;
	}

	/**
	 * Overload taking the confirm listener, separate from View's setOnClickListener.
	 */
	public void setOnClickListener(
			OnSelectedConfirmedListener onSelectedConfirmedListener) {
		this.onSelectedConfirmedListener = onSelectedConfirmedListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// 滑动过程中选中项改变时，通知监听器并结束当前操作
		int childIndex = this.getSelectedItemPosition();

		if (currentChildID != childIndex) {

			onSelectedPositionChangedListener.setSelected(childIndex);
			currentChildID = childIndex;
			isCurrOperationOver = true;
		}

	}
}
