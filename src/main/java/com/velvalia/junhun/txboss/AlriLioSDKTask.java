/*
 * Base for background jobs whose subclasses implement doInBackground and return a Boolean success
 * flag. When the task finishes, AsyncTask delivers that flag to onPostExecute on the UI thread,
 * and it is passed on to the optional listener.
 */
package com.velvalia.junhun.txboss;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 对于{@link AsyncTask}的进一步封装,将需要在新线程中运行的方法与结果获取整合起来,减少代码量<br>
 */
public abstract class AlriLioSDKTask extends AsyncTask<String, Integer, Boolean> {

	public static final String TAG = AlriLioSDKTask.class.getName();

	/**
	 * 结果参数监听接口.<br>
	 * 供外部调用者获得参数服务调用的结果<br>
	 */
	public interface OnResultListener {
		/**
		 * 请求完成并获得相关结果后调用此方法<br>
		 * 在UI线程中回调<br>
		 * 
		 * @param isSucceed
		 *            是否成功
		 */
		public abstract void onResult(boolean isSucceed);
	}

	/**
	 * 结果监听器,任务完成后触发
	 */
	private OnResultListener onResultListener;

	protected Context context;

	public AlriLioSDKTask(Context context) {
		super();
		this.context = context;
	}

	public void setOnResultListener(OnResultListener onResultListener) {
		this.onResultListener = onResultListener;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// A null flag from doInBackground would throw here when unboxed to boolean.
		notifyOnResultListener(result);
	}

	/**
	 * 返回结果
	 * 
	 * @param isSucceed
	 *            是否成功
	 */
	public void notifyOnResultListener(boolean isSucceed) {
		// With no listener set, the result is dropped.
		if (onResultListener != null) {
			onResultListener.onResult(isSucceed);
		}
	}
}
