/*
 * Asks a remote server whether a newer app version exists, parses its XML reply into
 * serviceReturnInfo, and offers to download and install the package. A check runs on a worker
 * thread: connectServer fetches the reply, analysisXML fills serviceReturnInfo through SAXHandler,
 * and the parsed "code" picks a message for connectServerHandler, which shows dialogs. downFile
 * writes the package to a version-named file in the app's files directory. It reads either from a
 * new HTTP request or from holdInputStream, which a background check opened earlier. It posts
 * progress to prograssHandler and then install starts the system installer. instance() must be
 * called before anything else, because it sets mContext and builds the object, and the object's
 * Handler fields bind to the Looper of the thread making that first call.
 */
package com.velvalia.selfupdate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvalia.junhun.R;
import com.velvalia.junhun.main.AppContext;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectionReleaseTrigger;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 检测更新.
 * 通过HTTP向服务器端提交当前版本号,服务器会根据提交的信息判断有无新的版本,
 * 如果有就返回下载地址等信息给手机, 然后下载安装.
 */
public class UpdateCheck {

	/**
	 * Replaced with a fresh object at the start of every check, so values from an earlier reply
	 * are not read as current; the parser and all later steps read and write this one shared
	 * object.
	 */
	private ServiceReturnInfo serviceReturnInfo;
	/**
	 * Spinner shown while the server is contacted; it is built on its own worker thread and is
	 * cancelled from connectServerHandler, netError, startInstallation and DownLoadThread once the
	 * check or download moves on.
	 */
	private ProgressDialog pBar;
	/**
	 * Bound from the inflated layout in downFile; prograssHandler writes to these views, so
	 * progress messages only make sense after downFile has run.
	 */
	private ProgressBar downloadProgress;
	private TextView downloadText;

	/**
	 * Version offered by the server; getDownloadAPKPath and install both build the package path
	 * from it, so it must be set before either runs.
	 */
	private String newVerName;
	private static UpdateCheck mInstance = null;
	/**
	 * Static and overwritten on every instance() call, so dialogs, preferences and the installer
	 * intent all use the most recently passed Context.
	 */
	private static Context mContext;
	/**
	 * True for user-requested checks; when false, the "already newest" and "no response" dialogs
	 * are not shown.
	 */
	private boolean isNeedInformNewestVersionAlready;

	/**
	 * 3,600,000 ms × 24 × 7 = 604,800,000 ms; only getUpdateInterval reads it.
	 */
	private long updateInterval = TIME_INTERVAL_MIN * 24 * 7;	// 更新间隔时间(默认一周)
	public static final long TIME_INTERVAL_MIN = 60 * 60 * 1000; // 一小时范围(60mins * 60secs * 1000ms)
	public static final String SP_UPDATE_INTERVAL = "Junhun_CMCC_Update_Interval";
	public static final String KEY_UPDATE_INTERVAL_TIME = "Junhun_CMCC_Update_Interval_Time";	// 更新间隔时间Key
	public static final String KEY_UPDATE_LAST_TIME = "Junhun_CMCC_Update_Last_Time";			// 上次请求更新时间
	public static final String KEY_UPDATE_NEXT_TIME = "Junhun_CMCC_Update_Next_Time";			// 下一次请求更新时间
	public static final long DAYS_NA = 863913600000L;
	/**
	 * Day spans in milliseconds, e.g. DAYS_3 = 3,600,000 × 24 × 3 = 259,200,000.
	 */
	public static final long DAYS_3 = TIME_INTERVAL_MIN * 24 * 3;
	public static final long DAYS_5 = TIME_INTERVAL_MIN * 24 * 5;
	public static final long DAYS_7 = TIME_INTERVAL_MIN * 24 * 7;
	/**
	 * Content length reported when a background check opened the package stream; the held-stream
	 * branch of downFile uses it as the progress maximum. HttpEntity reports a negative length
	 * when the server gives none.
	 */
	private long dataLength;

	// 响应码标识, 无更新
	public static final int UPDATE_RESPONSE_CODE_NO_NEW_VERSION = 0;
	// 响应码标识, 有更新
	public static final int UPDATE_RESPONSE_CODE_HAS_NEW_VERSION = 1;
	/**
	 * Only 0 and 1 are compared directly; DownLoadThread sends every other server code as
	 * UPDATE_RESPONSE_CODE_WRONG_PARAM, with the raw code in arg1.
	 */
	private static final int UPDATE_RESPONSE_CODE_WRONG_REQUEST_VERSION = 2;
	private final int UPDATE_RESPONSE_CODE_WRONG_PARAM = 3;
	private final int UPDATE_RESPONSE_CODE_APPLICATION_NOT_FOUND = 4;
	private final int UPDATE_RESPONSE_CODE_OTHER = 5;

	/**
	 * DOWNLOAD_ING has the same value as UPDATE_RESPONSE_CODE_HAS_NEW_VERSION (1), so when a
	 * background check sends DOWNLOAD_ING to connectServerHandler, that handler treats it as "new
	 * version found".
	 */
	private static final int DOWNLOAD_FINISH = 0;// 下载完毕
	private static final int DOWNLOAD_ING = 1;// 下载中..
	private static final int DOWNLOAD_SET_MAX = 2;// 设置ProgerssBar的Max
	/**
	 * 99 lies outside the server's 0–5 response codes and the -1 "no reply" value, so
	 * connectServerHandler can tell it apart.
	 */
	private static final int CONNECTION_ERROR = 99;// 连接失败

	private static final String TAG = "SelfUpdate Info";

	/**
	 * Byte count at the last progress post, written by the download thread and read by
	 * prograssHandler; downFile resets it to 0 before each download.
	 */
	private static long downloadBytesCount = 0;
	/**
	 * Maximum and its formatted text are kept so that each DOWNLOAD_ING update can show "current /
	 * max".
	 */
	private static double downloadBytesMax = 0;
	private final String DOWNLOAD_PATH = "/sdcard/Velvalia/Download/"; // SD卡下载文件夹名称
	private static String downloadMaxString = "";
	/**
	 * With 1, the do-while loop in connectServer makes exactly one attempt.
	 */
	private final int NETWORK_CONNECT_TRYING_TIMES = 1;
	/**
	 * The cancel button on pBar clears this thread's isRecieveResponse flag, so a finished check
	 * posts no result.
	 */
	private DownLoadThread currDownLoadThread = null;
	/**
	 * Kept so checkNewVersionDoInBackground can refuse to start while a previous background check
	 * is still alive.
	 */
	private Thread checkThread = null;
	/**
	 * Open body of the package response from a background check; downFile's second branch reads
	 * from it, and deleteInputStream releases it.
	 */
	private InputStream holdInputStream;
	/**
	 * 构造函数
	 */
	private UpdateCheck(Context context) {
		newVerName = "";
		serviceReturnInfo = new ServiceReturnInfo();
		dataLength = 0;
		// A package file named after the running version means that update has already been
		// installed, so the leftover download is removed once, when the singleton is built.
		deleteTempFileWhenUpdateAPK(context);
	}

	/**
	 * deleteTempFileWhenUpdateAPK()
	 * Description:每次应用程序升级完成之后，删除相应下载的临时文件
	 */
	private void deleteTempFileWhenUpdateAPK(Context context) {

		// 0.获取当前的游戏版本号
		String curVerName = SelfUpdateConfig.getVerName(context);
		// 1.获取对应版本的临时保存地址
		File file = new File(getDownloadAPKPath(curVerName));
		// 2.如果临时文件存在, 删除
		if (!file.exists()) {
			// A missing file is the normal case on any start that was not preceded by an update.
			Log.e(TAG, "临时文件不存在");
			return;
		}
		else {
			// A failed delete is only logged; construction goes on either way.
			boolean isDeleted = file.delete();
			Log.e(TAG, "升级成功后，删除临时文件 -> " + (isDeleted ? "成功" : "失败"));
		}
	}
	
	/**
	 * 获取当前策略下，更新中间间隔的时间.
	 * @return long
	 */
	public long getUpdateInterval() {
		return updateInterval;
	}

	/**
	 * 单例模式
	 */

	public static UpdateCheck instance(Context context) {
		// Reassigned even when the instance already exists; the constructor, with its temp-file
		// cleanup, runs only on the first call.
		mContext = context;
		if (mInstance == null) {
			mInstance = new UpdateCheck(context);
		}
		return mInstance;
	}

	/**
	 * checkUpdate()
	 * Description:检测向服务器是否有新版本
	 * @param isManualCalled 告知用户当前是否为最新游戏版本
	 */
	public void checkUpdate(boolean isManualCalled) {
		// Starts two threads: one hosts the spinner on its own Looper, and a DownLoadThread with a
		// null handler reports the result only through connectServerHandler.
		this.isNeedInformNewestVersionAlready = isManualCalled;
		serviceReturnInfo = new ServiceReturnInfo();

		new Thread() {

			public void run() {
				
				// A dialog built off the main thread needs a Looper on that thread; Looper.loop
				// below blocks until the dismiss listener quits it, and only then does the thread
				// end.
				Looper.prepare();
				
				pBar = new ProgressDialog(mContext);
				pBar.setTitle("正在连接服务器");
				pBar.setMessage("请稍候...");

				pBar.setButton("取消",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// Clearing the flag does not stop the network call; the thread
								// finishes it but then posts nothing.
								if (currDownLoadThread != null) {
									currDownLoadThread.isRecieveResponse = false;
									currDownLoadThread = null;
								}
								pBar.dismiss();
							}
						});
				pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// The back key cannot close the spinner; it closes only through the cancel button
				// or a cancel() call from code.
				pBar.setCancelable(false);
				final Looper looper = Looper.myLooper();
				pBar.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						// Quitting the Looper lets the spinner's thread leave Looper.loop and end
						// once the dialog is gone.
						looper.quit();
					}
				});
				pBar.show();
				
				Looper.loop();
			}
		}.start();
		
		currDownLoadThread = new DownLoadThread(null);
		currDownLoadThread.start();
	}

	/**
	 * 检测有没有新版本.
	 * @param handler 执行完成时，发送消息.
	 * @param isManualCalled 是否在界面上显示提示信息.
	 */
	public void checkUpdate(Handler handler, boolean isManualCalled) {
		// Same as checkUpdate(boolean), but DownLoadThread gets the caller's handler and takes its
		// "open the package stream" branch.
		this.isNeedInformNewestVersionAlready = isManualCalled;
		serviceReturnInfo = new ServiceReturnInfo();

		new Thread() {

			public void run() {
				Looper.prepare();
				
				pBar = new ProgressDialog(mContext);
				// For an automatic check the dialog is built but never shown, and Looper.loop is
				// not entered, so this thread ends at once.
				if (isNeedInformNewestVersionAlready) {
					pBar.setTitle("正在连接服务器");
					pBar.setMessage("请稍候...");

					pBar.setButton("取消",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									if (currDownLoadThread != null) {
										currDownLoadThread.isRecieveResponse = false;
										currDownLoadThread = null;
									}
									pBar.dismiss();
								}
							});
					pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pBar.setCancelable(false);
					pBar.show();
					
					Looper.loop();
				}

			}
		}.start();

		// With a non-null handler, a found update opens the package stream here, and the handler
		// only gets DOWNLOAD_ING rather than the raw response code.
		currDownLoadThread = new DownLoadThread(handler);
		currDownLoadThread.start();
	}

	/**
	 * in Background.
	 */
	public void checkNewVersionDoInBackground() {
		// Because DOWNLOAD_ING equals UPDATE_RESPONSE_CODE_HAS_NEW_VERSION, the message sent after
		// the stream opens makes connectServerHandler show the update prompt.
		checkNewVersionDoInBackground(connectServerHandler);
	}

	/**
	 * 后台下载！
	 */
	public void checkNewVersionDoInBackground(final Handler handler) {

		// Returns without doing anything while an earlier background check thread is still
		// running.
		if (checkThread != null && checkThread.isAlive()) {
			Log.e(TAG, "上次的下载未结束");
			return;
		}

		serviceReturnInfo = new ServiceReturnInfo();
		
		// get last update time.
		SharedPreferences checkOutIntervalTimeSP = mContext.getSharedPreferences(SP_UPDATE_INTERVAL, Context.MODE_PRIVATE);
		long lastUpdateTime = checkOutIntervalTimeSP.getLong(KEY_UPDATE_LAST_TIME, TIME_INTERVAL_MIN);
		long nextUpdateTime = checkOutIntervalTimeSP.getLong(KEY_UPDATE_NEXT_TIME, 0);
		
		checkThread = new Thread() {

			public synchronized void run() {

				// Only code 1 continues; -1 (no usable reply), 0 and any other code end the thread
				// after a log line, and the handler gets no message.
				int responseCode = checkOutByServer();
				if (responseCode != UPDATE_RESPONSE_CODE_HAS_NEW_VERSION) {
					Log.e(TAG, "无可用更新!");
					return;
				}
				
				Log.e("UpdateCheck", "Check in background -> " + responseCode);

				String downloadURL = serviceReturnInfo.get("download_url");
				
				try {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(downloadURL);
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					// The stream is left open and stored rather than read, so the package body is
					// fetched only after the user accepts in the prompt.
					holdInputStream = entity.getContent();
					
					Log.e(TAG, "从服务器获取数据完成，数据长度 -> " + length);
					UpdateCheck.this.dataLength = length;
					// Sent only after holdInputStream and dataLength are set, so the prompt's
					// downFile call finds the held stream.
					handler.sendEmptyMessage(DOWNLOAD_ING);
				} catch (Exception e) {
					// On failure no message is sent, so no prompt appears for this check.
					Log.e(TAG, e.getMessage() + "");
				}
			}
		};
		checkThread.start();
	}

	/**
	 * send request, get response code.
	 * @return -1 : failed without response.
	 */
	private int checkOutByServer() {

		// Stays -1 when connectServer fails or the reply has no "code" element; a non-numeric code
		// makes parseInt throw NumberFormatException out of this method.
		int responseCode = -1;
		if (connectServer()) {

			if (!TextUtils.isEmpty(serviceReturnInfo.get("code"))) {
				responseCode = Integer.parseInt(serviceReturnInfo.get("code"));
			}
		}
		return responseCode;
	}
	
	/**
	 * 联网获取版本更新信息.
	 * @return boolean
	 */
	private boolean connectServer() {

		return connectServer(NETWORK_CONNECT_TRYING_TIMES);
	}

	/**
	 * Description:以下方法用来联接服务器,获以返回的信息决定下一步的工作
	 */
	private boolean connectServer(int times) {

		try {

			int tryingTimes = 0;
			String pName = SelfUpdateConfig.getVerName(mContext);
			String vCode = SelfUpdateConfig.getVerCode(mContext);

			// The server address can be overridden by the "selfupdate.url" system property;
			// "{c_v}" in it is replaced with the current version code.
			String httpURL = System.getProperty("selfupdate.url", "https://dev.updatesvc.example/products/checkversion?app_no=YOUR_APP_NO&current_version={c_v}&developerkey=YOUR_DEVELOPER_KEY").replace(
					"{c_v}", vCode);
			InputStream responseXML = null;
			// Runs at least once and stops at the first non-null stream or after `times` attempts,
			// with a 50000 timeout value passed on each attempt.
			do {
				try {

					responseXML = NetworkTool.getStreamFromNetConnection(
							httpURL, 50000);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage() + "");
				}
				tryingTimes++;
				if (responseXML == null) {
					Log.e(TAG, "网络连接失败，尝试次数 -> " + tryingTimes);
				}
			} while (responseXML == null && tryingTimes < times);

			// If every attempt failed, responseXML is null; analysisXML catches the parser's
			// exception, so this method still returns true, and checkOutByServer then finds no
			// "code" and returns -1.
			analysisXML(responseXML);
			StringBuffer sb = new StringBuffer();
			Log.e(TAG, "response XML : " + sb);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage() + "");
			// Reached only when something outside the inner try throws, such as reading the
			// version from SelfUpdateConfig.
			return false;
		}
		return true;
	}

	/**
	 * notNewVersionShow()
	 * Description:无新版本,显示当前为最新版
	 */
	private void notNewVersionShow() {

		// Shown only for user-requested checks; an automatic check with no update stays silent.
		if (isNeedInformNewestVersionAlready == true) {
			String verName = SelfUpdateConfig.getVerName(mContext);
			StringBuffer sb = new StringBuffer();
			sb.append("已是最新版,无需更新!");

			Dialog dialog = new AlertDialog.Builder(mContext).setTitle(
					"游戏更新").setMessage(sb.toString()).setPositiveButton(
					"确定", null).create();
			dialog.show();
		}
	}

	/**
	 * doNewVersionUpdate()
	 * Description:弹出更新提示语句
	 */
	private void doNewVersionUpdate() {
		String verName = SelfUpdateConfig.getVerName(mContext);
		final String downloadURL = serviceReturnInfo.get("download_url");
		// Stored so that the file-exists test below and install() use the offered version's file
		// name.
		this.newVerName = serviceReturnInfo.get("product_version");
		final boolean isJump2CMCCWeb;
		// A download URL containing the fixed host fragment tested here is downloaded inside the
		// app; any other URL is opened as a web page through ACTION_VIEW.
		if (serviceReturnInfo.get("download_url").contains("updatesvc")) {
			isJump2CMCCWeb = false;
		}
		else {
			isJump2CMCCWeb = true;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("更新日志:");
			sb.append("\n" + serviceReturnInfo.get("desc"));
		if (isJump2CMCCWeb) {
			sb.append("\n是否跳转到中国移动游戏基地?");
		}
		else {
			sb.append("\n是否更新?");
		}
		Dialog dialog = new AlertDialog.Builder(mContext).setTitle(
				"游戏更新").setMessage(sb.toString())
				.setPositiveButton(isJump2CMCCWeb ? "跳转" : "更新",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (isJump2CMCCWeb) {
									Uri uri = Uri.parse(serviceReturnInfo.get("download_url"));
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									AppContext.getGameActivityInstace().startActivity(intent);
								}
								else {
									// 如果安装包已经下载完并且存在于本地时直接安装
									File downloadTmp = new File(getDownloadAPKPath(newVerName));
									// An existing file for this version is installed directly
									// instead of being fetched again.
									if (downloadTmp.exists()) {
										install();
									}
									else {
										downFile(downloadURL);
									}
								}
							}
						})
				.setNegativeButton(isJump2CMCCWeb ? "暂不跳转" : "暂不更新", null)
				.create();

		// Touching outside the prompt does not close it; the user has to choose one of the two
		// buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Shared stop flag for the copy loops: downFile sets it true, and the download dialog's
	 * dismiss listener sets it false, whether the user cancels or the code cancels after success.
	 */
	private boolean canDownload = true;

	/**
	 * 安装包的临时保存路径.
	 * @param verName 版本号.
	 * @return String
	 */
	private String getDownloadAPKPath(String verName) {

		// Example: a files directory of /data/data/pkg/files and version "1.2" give
		// /data/data/pkg/files/JunHun_tmp_1.2.apk; the version name is inserted as given.
		String result = mContext.getFilesDir() + "/JunHun_tmp_" + verName + ".apk";
		return result;
	}
	
	// 下载进度的dialog
	private Dialog dialog;
	private Thread downloadThread;
	
	/**
	 * downFile()
	 * @param url 下载的URL地址
	 * Description:下载文件到应用自己的目录中
	 */
	private void downFile(final String url) {

		// Read again from the reply so the path here matches the one install() builds.
		newVerName = serviceReturnInfo.get("product_version");
		File f = new File(getDownloadAPKPath(newVerName));

		// 如果安装包已经下载完并且存在于本地时直接安装
		if (f.exists()) {
			install();
		}
		else {
			// Both are reset before the dialog appears, so a second download starts from zero and
			// is not stopped at once by an earlier cancel.
			downloadBytesCount = 0;
			canDownload = true;
			View inflater = LayoutInflater.from(mContext).inflate(R.layout.download_progress_selfupdate, null);
			downloadProgress = (ProgressBar) inflater.findViewById(R.id.download_progress_bar);
			downloadProgress.setProgress(0);
			downloadText = (TextView) inflater.findViewById(R.id.progress_text);

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("正在下载");
			builder.setMessage("请稍后...");
			builder.setView(inflater);
			// A null listener still closes the dialog on click, which runs the dismiss listener
			// and clears canDownload, so this button cancels the download.
			builder.setPositiveButton("取消下载", null);

			dialog = builder.create();
			// A system-alert window can be shown from a non-Activity Context; the app needs the
			// system alert window permission for this.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {

					// On success canDownload is already false before dialog.cancel(), so this log
					// line appears only when the user cancels.
					if (canDownload == true) {
						Log.e(TAG, "取消下载更新！");
					}
					// The copy loop sees this on its next pass, stops, and deletes the partial
					// file.
					canDownload = false;
					if (pBar != null) {
						pBar.cancel();
					}
				}
			});
			dialog.show();

			// 如果没有从网络上下载好完整的安装包,需要从头开始下载
			if (holdInputStream == null) {
				// No held stream exists (for example in the checkUpdate(boolean) flow), so this
				// thread makes its own request to the given URL.
				downloadThread = new Thread() {
					public synchronized void run() {
						FileOutputStream fileOutputStream = null;

						HttpClient client = new DefaultHttpClient();
						HttpGet get = new HttpGet(url);
						File file = new File(getDownloadAPKPath(newVerName));

						// Any HTTP or IO exception in this block goes to netError, which deletes
						// the partial file, closes the spinner and shows a network-error dialog.
						try {
							HttpResponse response = client.execute(get);
							HttpEntity entity = response.getEntity();
							long length = entity.getContentLength();
							
							Message msg = new Message();
							msg.what = DOWNLOAD_SET_MAX;
							msg.arg1 = (int) length;
							// Posted before reading begins, so the bar's maximum is set before the
							// first progress update.
							prograssHandler.sendMessage(msg);
							
							InputStream is = entity.getContent();
							Log.e(TAG, "从服务器获取数据完成");
							int count = 0;
							if (is != null) {
								fileOutputStream = new FileOutputStream(file);
								byte[] buf = new byte[1024];
								int ch = -1;
								while (canDownload == true) {
									ch = is.read(buf);
									if (ch == -1) {
										break;
									}

									fileOutputStream.write(buf, 0, ch);
									count += ch;
									// Posts only after at least 10240 new bytes; with full
									// 1024-byte reads the updates come at 10240, 20480, 30720
									// bytes, and so on.
									if (count - downloadBytesCount >= 10240L) {
										downloadBytesCount = count;
										prograssHandler.sendEmptyMessage(DOWNLOAD_ING);
									}
								}
								// A false flag after the loop means the dialog was dismissed
								// mid-copy, so the partial file is deleted and nothing is
								// installed.
								if (canDownload == false) {
									Log.e(TAG, "用户主动取消下载");
									boolean isDeleted = file.delete();
									Log.e(TAG, "删除临时文件 -> " + (isDeleted ? "成功" : "失败"));
									return;
								}

							}
							Log.e("DOWNLOAD", "长度 -> " + count + " Bytes");
							fileOutputStream.flush();
							if (fileOutputStream != null) {
								fileOutputStream.close();
							}
							// Installs first, then clears canDownload before cancelling the
							// dialog, so the dismiss listener does not log a user cancel.
							startInstallation();
							canDownload = false;
							dialog.cancel();
						}
						catch (Exception e) {
							// cancel download, if throw an exception.
							netError(file);
						}
						finally {
							closeQuietly(fileOutputStream);
							// Shuts down this request's private client, releasing its connection
							// whether the copy finished, was cancelled or failed.
							client.getConnectionManager().shutdown();
						}
					}
				};
			}
			else {
				downloadThread = new Thread() {
					public synchronized void run() {
						FileOutputStream fileOutputStream = null;

						File file = new File(getDownloadAPKPath(newVerName));

						try {

							// Taken from the background request that opened holdInputStream; it
							// may be negative when the server gave no length.
							long length = dataLength;
							Message msg = new Message();
							msg.what = DOWNLOAD_SET_MAX;
							msg.arg1 = (int) length;
							prograssHandler.sendMessage(msg);
							
							int count = 0;
							fileOutputStream = new FileOutputStream(file);
							byte[] buf = new byte[1024];
							int ch = -1;
							while (canDownload == true) {

								// Continues the response body opened earlier by the background
								// check; no new request is made in this branch.
								ch = holdInputStream.read(buf);
								if (ch == -1) {
									break;
								}

								fileOutputStream.write(buf, 0, ch);
								count += ch;
								if (count - downloadBytesCount >= 10240L) {
									downloadBytesCount = count;
									prograssHandler.sendEmptyMessage(DOWNLOAD_ING);
								}
							}
							if (canDownload == false) {
								Log.e(TAG, "用户主动取消下载");
								boolean isDeleted = file.delete();
								Log.e(TAG, "删除临时文件 -> " + (isDeleted ? "成功" : "失败"));
								// release input stream, once cancel all.
								deleteInputStream();
								return;
							}
							Log.e("DOWNLOAD", "长度 -> " + count + " Bytes");

							
							fileOutputStream.flush();
							if (fileOutputStream != null) {
								fileOutputStream.close();
							}
							
							// release input stream, once cancel all.
							deleteInputStream();
							
							startInstallation();
							canDownload = false;
							dialog.cancel();
						}
						catch (Exception e) {
							// Released before netError, so a later downFile starts a fresh request
							// instead of reusing a broken stream.
							deleteInputStream();
							netError(file);
						}
						finally {
							closeQuietly(fileOutputStream);
						}

					}
				};
			}

			downloadThread.start();
		}
	}
	
	/**
	 * 释放已持有的下载数据流
	 */
	public void deleteInputStream() {
		// Aborting drops the connection without reading the rest of the package, as a close would.
		if (holdInputStream instanceof ConnectionReleaseTrigger) {
			try {
				((ConnectionReleaseTrigger) holdInputStream).abortConnection();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage() + "");
			}
		}
		// Nulling makes the next downFile take the fresh-request branch.
		holdInputStream = null;
	}

	/**
	 * Close errors are logged and not thrown, so a finally block cannot hide the outcome of its
	 * try block.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage() + "");
		}
	}

	/**
	 * 网络连接出错处理函数.
	 * @param downloadTmp 临时文件.
	 */
	private void netError(File downloadTmp) {

		Log.e(TAG, "网络异常取消下载");
		// Runs on the download thread; the error dialog is posted to netErrorHandler so it is
		// built on that handler's thread.
		boolean isDeleted = downloadTmp.delete();
		Log.e(TAG, "删除临时文件 -> " + (isDeleted ? "成功" : "失败"));
		
		if (pBar != null) {
			pBar.cancel();
		}
		netErrorHandler.sendEmptyMessage(0);
	}
	
	/**
	 * 提示网络异常.
	 */
	private Handler netErrorHandler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// Without a download dialog no error is shown; otherwise the error dialog takes over
			// the same field.
			if (dialog != null) {
				dialog.cancel();

				dialog = new AlertDialog.Builder(mContext).setTitle("升级失败")
						.setMessage("网络断开，请检查网络设置后再次进行更新操作").setPositiveButton(
								"确定", null).create();
				dialog.show();
			}
		}
	};

	/**
	 * 用主线程Handler修改下载界面中的下载进度值,并显示出来
	 */
	private Handler prograssHandler = new Handler() {
		public void handleMessage(Message message) {

			super.handleMessage(message);
			switch (message.what) {
				case DOWNLOAD_ING:
					// Both progress and maximum are in bytes, set here and by DOWNLOAD_SET_MAX.
					downloadProgress.setProgress((int) downloadBytesCount);
					double curr = (downloadBytesCount / 1024.0 / 1024.0);
					String currString = String.valueOf(curr);
					int currDotIndex = currString.indexOf(".");
					// Truncates to two decimals: 1,234,567 bytes gives 1.1773… MB, then "1.1773…"
					// cut at the dot index 1 + 3, which gives "1.17M"; 1,572,864 bytes gives
					// "1.5", which is shorter than that limit, so "1.5M".
					currString = currString.substring(0, Math.min(currDotIndex + 3, currString.length())) + "M";
					downloadText.setText(currString + " / " + downloadMaxString);
					break;
				case DOWNLOAD_SET_MAX:
					// The maximum arrives as arg1, the int-cast content length posted by the
					// download thread.
					downloadProgress.setMax(message.arg1);
					downloadBytesMax = message.arg1;
					double max = (downloadBytesMax / 1024.0 / 1024.0);
					String maxString = String.valueOf(max);
					int maxDotIndex = maxString.indexOf(".");
					downloadMaxString = maxString.substring(0, Math.min(maxDotIndex + 3, maxString.length())) + "M";
					downloadText.setText(downloadMaxString);
					break;
			}
		}
	};

	/**
	 * direct download.
	 */
	public void directDownLoad() {
		// Passes no URL, so only the existing-file path and the held-stream branch of downFile
		// have a source to read.
		downFile(null);
	}
	
	private Handler connectServerHandler = new Handler() {

		public void handleMessage(Message msg) {

			// Receives DownLoadThread's codes, and DOWNLOAD_ING (also 1) from background checks,
			// which leads to the same update prompt.
			if (msg.what == UPDATE_RESPONSE_CODE_HAS_NEW_VERSION) {
				doNewVersionUpdate();
			}
			else if (msg.what == UPDATE_RESPONSE_CODE_NO_NEW_VERSION) {
				notNewVersionShow();
			}
			else if (msg.what == CONNECTION_ERROR) {
				// Connection errors are shown only for user-requested checks.
				if (isNeedInformNewestVersionAlready == false) {
					return;
				}
				Dialog dialog = new AlertDialog.Builder(mContext).setTitle(
						"网络异常").setMessage("连接服务器无响应")
						.setPositiveButton("确定", null).create();
				dialog.show();
			}
			else if (msg.what == UPDATE_RESPONSE_CODE_WRONG_PARAM) {

				// Every unexpected server code ends here and is shown as "no new version", even
				// for automatic checks.
				Dialog dialog = new AlertDialog.Builder(mContext).setTitle("信息").setMessage(
						"没有新版本可供升级！").setPositiveButton("确定", null).create();
				dialog.show();
			}

			// Whatever the message, the waiting spinner is closed afterwards.
			if (pBar != null) {
				if (pBar.isShowing()) {
					pBar.cancel();
				}
			}
		}
	};

	/**
	 * install()触发更新APK流程
	 * Description:安装下载后的APK文件
	 */
	void startInstallation() {
		// Closes the spinner before launching the installer; called from the download threads
		// after the file is closed.
		if (pBar != null) {
			pBar.cancel();
		}
		install();
		Log.e(TAG, "安装结束");
	}
	
	/**
	 * 安装文件.
	 */
	void install() {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		File apk = new File(getDownloadAPKPath(newVerName));
		// Kept in the app's own folder, so no other app can write it; the installer only reads it.
		apk.setReadable(true, false);
		intent.setDataAndType(Uri.fromFile(apk),
					"application/vnd.android.package-archive");
		// Needed because mContext may not be an Activity, and starting an activity from such a
		// Context requires a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	class DownLoadThread extends Thread {

		/**
		 * Cleared by the spinner's cancel button; checked only after the server call returns, so a
		 * cancelled check posts no dialog.
		 */
		private boolean isRecieveResponse = true;
		private Handler handler;
		
		public DownLoadThread(Handler handler) {
			this.handler = handler;
		}

		public void run() {

			// A non-null handler means the caller wants the package stream opened here; with null,
			// only the response code is reported to connectServerHandler.
			if (handler != null) {

				int responseCode = checkOutByServer();
				if (isRecieveResponse) {
					if (responseCode == UPDATE_RESPONSE_CODE_HAS_NEW_VERSION) {
						
						if (responseCode != UPDATE_RESPONSE_CODE_HAS_NEW_VERSION) {
							Log.e(TAG, "无可用更新!");
							return;
						}

						String downloadURL = serviceReturnInfo.get("download_url");
						
						try {
							HttpClient client = new DefaultHttpClient();
							HttpGet get = new HttpGet(downloadURL);
							HttpResponse response = client.execute(get);
							HttpEntity entity = response.getEntity();
							long length = entity.getContentLength();
							holdInputStream = entity.getContent();
							
							Log.e(TAG, "从服务器获取数据完成，数据长度 -> " + length);
							UpdateCheck.this.dataLength = length;
							handler.sendEmptyMessage(DOWNLOAD_ING);
							
							// cancel wait dialog, once new version update find.
							if (pBar != null) {
								// The spinner closes once the stream is open; the caller's handler
								// decides what to show next.
								pBar.cancel();
							}
						} catch (Exception e) {
							Log.e(TAG, e.getMessage() + "");
						}
					}
					else if (responseCode == UPDATE_RESPONSE_CODE_NO_NEW_VERSION) {
						connectServerHandler.sendEmptyMessage(UPDATE_RESPONSE_CODE_NO_NEW_VERSION);
					}
					else {
						// -1 means no reply or no "code" element, which is reported as a
						// connection error.
						if (responseCode == -1) {
							connectServerHandler.sendEmptyMessage(CONNECTION_ERROR);
						}
						else {
							Message message = new Message();
							message.what = UPDATE_RESPONSE_CODE_WRONG_PARAM;
							message.arg1 = responseCode;
							connectServerHandler.sendMessage(message);
						}
					}
				}
			}
			else {
				// Needs both a completed connectServer and a non-empty "code" before parsing;
				// otherwise it falls through to CONNECTION_ERROR.
				if (connectServer() && !TextUtils
						.isEmpty(serviceReturnInfo.get("code"))) {

					if (isRecieveResponse) {
						int responseCode = Integer
								.parseInt(serviceReturnInfo.get("code"));

						if (responseCode == UPDATE_RESPONSE_CODE_HAS_NEW_VERSION) {
							connectServerHandler.sendEmptyMessage(UPDATE_RESPONSE_CODE_HAS_NEW_VERSION);
						}
						else if (responseCode == UPDATE_RESPONSE_CODE_NO_NEW_VERSION) {
							connectServerHandler.sendEmptyMessage(UPDATE_RESPONSE_CODE_NO_NEW_VERSION);
						}
						else {
							Message message = new Message();
							message.what = UPDATE_RESPONSE_CODE_WRONG_PARAM;
							message.arg1 = responseCode;
							connectServerHandler.sendMessage(message);
						}
					}
				}
				else {
					// A failure after the user cancelled is not reported.
					if (isRecieveResponse) {
						connectServerHandler
								.sendEmptyMessage(CONNECTION_ERROR);
					}
				}
			}
		}
	}

	/**
	 * 解析SAX的Handler,因为返回信息的节点不规范,所以不按常规的开始,中间,结束节点内容处理方式
	 */

	class SAXHandler {

		/**
		 * curKey is the name of the element opened most recently; tempValue collects its character
		 * data across characters() calls.
		 */
		private String curKey = "";
		private StringBuffer tempValue = new StringBuffer();

		DefaultHandler handler = new DefaultHandler() {

			@Override
			public void startDocument() throws SAXException {
				super.startDocument();
				Log.e("SAX解析", "文档开头");
			}

			@Override
			public void endDocument() throws SAXException {
				super.endDocument();
				Log.e("SAX解析", "文档结尾");
			}

			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {
				super.startElement(uri, localName, qName, attributes);
				int attCount = attributes.getLength();
				// A factory that is not namespace-aware fills qName; localName is used only when
				// qName is empty.
				curKey = TextUtils.isEmpty(qName) ? localName : qName;
				for (int i = 0; i < attCount; i++) {

					// Each attribute is stored under a two-part key made of the element's
					// localName and the attribute's name, with the attribute value.
					serviceReturnInfo.put(
							new String[] { localName, attributes.getQName(i) },
							attributes.getValue(i));
				}
			}

			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);
				// A parser may deliver one text node in several chunks, so they are appended
				// rather than assigned.
				tempValue.append(new String(ch, start, length));
			}

			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				
				// Text is stored only when the closing tag matches the last opened one, so only
				// leaf elements produce values; for <r><code>1</code></r>, "code" maps to "1", and
				// at </r> the buffer is just cleared.
				if (qName.equals(curKey) || localName.equals(curKey)) {
					serviceReturnInfo.put(curKey, tempValue.toString());
					tempValue.setLength(0);
				}
				else {
					tempValue.setLength(0);
				}
			}
		};
	}

	/**
	 * 解析服务器返回的XML,结果保存在serviceReturnInfo中.
	 * @param is 服务器返回的数据流
	 * @return 始终返回0
	 */
	public int analysisXML(InputStream is) {

		// A new handler is made per parse, but it writes into this instance's serviceReturnInfo.
		SAXHandler s = new SAXHandler();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 不解析外部实体
			try {
				// If the factory rejects either feature, parsing continues with the factory's
				// defaults.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			SAXParser parser = factory.newSAXParser();
			// Blocks until the whole stream is read; on a parse error, any keys stored before the
			// error remain in serviceReturnInfo.
			parser.parse(is, s.handler);
		} catch (Exception e) {
			Log.e(TAG, "read response XML error!");
			Log.e(TAG, e.getMessage());
		}
		// Always returns 0; callers learn the result only from serviceReturnInfo.
		return 0;
	}
}
