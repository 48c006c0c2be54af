/*
 * Wraps the charge SDK in a singleton that the game activity uses to set up billing and buy items.
 * initSDK stores the activity and, on a background thread, calls TXCharge.initChargeSDK up to
 * TRY_TIMES times, recording the outcome in the shared isInit flag. buySomething shows a blocking
 * progress dialog and, on its own thread, retries setup if isInit is still false. It then picks
 * the payment path by purchaseType and posts a result code to the handler. The handler turns those
 * codes into alert dialogs and activity callbacks. initSDK must run first, since buySomething
 * relies on the act field it sets.
 */
package com.velvalia.junhun.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velvalia.charge.TXCharge;
import com.velvalia.charge.TXResult;
import com.velvalia.util.debug.JTLog;

public class AlrilioSDKMgr
{
	/**
	 * buySomething compares against PURCHASE_TYPE_ALIPAY only, so any other value, not just 0,
	 * takes the SMS path.
	 */
	public static final int PURCHASE_TYPE_SMS = 0;
	public static final int PURCHASE_TYPE_ALIPAY = 1;
	
	private final String TAG = "AlrilioSDK";
	
	/**
	 * Message codes posted to the handler; a what value not listed in its switch is silently
	 * ignored.
	 */
	private static final int MSG_INIT_FAILED = 0;
	private static final int MSG_INIT_SUCCEED = 1;
	private static final int MSG_PURCHASE_FAILED = 2;
	
	private static final int MSG_PURCHASE_COMPLETE = 9;
	
	/**
	 * Eagerly created when the class loads; the private constructor keeps this the only instance.
	 */
	private static AlrilioSDKMgr instance = new AlrilioSDKMgr();
	
	private GameActivity act;
	
	private ProgressDialog pBar;
	
	/**
	 * The same result object is passed to every initChargeSDK attempt, including the retries in
	 * buySomething.
	 */
	private TXResult txResult;
	
	private int purchaseType = PURCHASE_TYPE_SMS;
	/**
	 * Written by the worker threads of both initSDK and buySomething; a success in initSDK lets
	 * buySomething skip its own setup attempts.
	 */
	private boolean isInit; // 是否已经初始化
	
	/**
	 * With count starting at 0 the loops call initChargeSDK at most twice, stopping at the first
	 * return of 0.
	 */
	private static final int TRY_TIMES = 2;
	
	//处理各种消息
	private Handler handler = new Handler()
	{
		// Holds only the most recent alert; each message replaces the reference.
		private AlertDialog dialog;

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_PURCHASE_COMPLETE:
				{
					dialog = new AlertDialog.Builder(act).setTitle("信息")
							.setMessage("道具购买成功").setPositiveButton("确定", null)
							.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					// The activity is told of success after the alert is shown, so the alert stays
					// up while the game reacts.
					act.purchaseSucceedCallback();
				}
					break;
				case MSG_PURCHASE_FAILED:
				{
					dialog = new AlertDialog.Builder(act).setTitle("信息")
							.setMessage("道具购买失败").setPositiveButton("确定", null)
							.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					act.purchaseFailedCallback();
				}
					break;
				// A setup failure only shows an alert; no activity callback is made, unlike the
				// purchase cases.
				case MSG_INIT_FAILED:
				{
					dialog = new AlertDialog.Builder(act).setTitle("信息")
							.setMessage("初始化道具信息失败，请检查网络设置")
							.setPositiveButton("确定", null).create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					break;
				}
			}
		};
	};

	private AlrilioSDKMgr()
	{
		// 构造一个回调结果类
		txResult = new TXResult();
	}

	public static AlrilioSDKMgr instance()
	{
		return instance;
	}

	/**
	 * 应用程序启动时，初始化SDK充值。
	 * 
	 * @param act
	 */
	public void initSDK(final Activity act)
	{
		// The parameter must really be a GameActivity or this cast throws ClassCastException; the
		// field is later used by the handler and buySomething.
		this.act = (GameActivity) act;
		new Thread()
		{
			public void run()
			{
				// prepare gives this worker thread a Looper so Handlers can be created on it, and
				// loop at the end keeps the thread running after setup instead of returning.
				Looper.prepare();
				int count = 0;
				while(count < TRY_TIMES)
				{
					count++;
					int ret = TXCharge.initChargeSDK(act, "YOUR_APP_ID",
							"YOUR_APP_KEY", txResult);
					JTLog.e("TXCharge", "init ret -> " + ret);
					// Only 0 counts as success; any other code leaves isInit false and triggers
					// the next attempt.
					if (ret == 0)
					{
						isInit = true;
						break;
					}
					else
					{
						isInit = false;
					}
				}
				Looper.loop();
			}
		}.start();
	}

	/**
	 * 使用指定的通道进行充值
	 * 
	 * @param money 要购买道具的金额（人民币元）
	 * @param payType 购买方式，短信或支付宝
	 */
	public void buySomething(final int money, final int payType)
	{
		purchaseType = payType;
		getCorrectChargeID(money);
		
		//显示ProgressDialog
		initProcessDialog(act, "道具购买中...", false);
		showProcessDialog();
		
		new Thread()
		{
			public void run()
			{
				Looper.prepare();

				// 初始化SDK
				if(!isInit)
				{
					int count = 0;
					while(count < TRY_TIMES)
					{
						count++;
						int ret = TXCharge.initChargeSDK(act, "YOUR_APP_ID",
								"YOUR_APP_KEY", txResult);
						JTLog.e("TXCharge", "init ret -> " + ret);
						if (ret == 0)
						{
							isInit = true;
							break;
						}
						else
						{
							isInit = false;
						}
					}
				}
				// On setup failure the progress dialog is closed before the alert is queued; this
				// branch never calls Looper.loop, so the thread ends.
				if (isInit == false)
				{
					cancelProcessDialog();
					handler.sendEmptyMessage(MSG_INIT_FAILED);
				}
				else
				{
					try
					{
						// A one-second pause before paying; if interrupted, the stack trace is
						// printed and payment still goes ahead.
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}

					int ret;
					if(purchaseType == PURCHASE_TYPE_ALIPAY)
					{
						ret = payByAlipay();
					}
					else
					{
						ret = payBySMS();
					}

					// As with setup, 0 means success and anything else is reported as a failed
					// purchase.
					if (ret == 0)
					{
						handler.sendEmptyMessage(MSG_PURCHASE_COMPLETE);
					}
					else
					{
						handler.sendEmptyMessage(MSG_PURCHASE_FAILED);
					}

					// The progress dialog is cancelled after the result message is queued, so the
					// alert and the dismissal are not strictly ordered.
					cancelProcessDialog();
					
					Looper.loop();
				}
			};
		}.start();
	}
	
	/**
	 * 使用短信方式进行支付。
	 * @return
	 */
	private int payBySMS()
	{
		return 0;
	}
	
	private int payByAlipay()
	{
		return 0;
	}
	
	
	/**
	 * 根据购买金额选择正确的支付道具ID
	 * 
	 * @param moneyToBuy 要购买道具的金额
	 * @return
	 */
	private int getCorrectChargeID(int moneyToBuy)
	{
		return 211;
	}
	
	/**
	 * 初始化一个ProcessDialog
	 * 
	 * @param hasCancelButton 标识是否在ProcessDialog显示一个取消按钮
	 */
	private void initProcessDialog(Context ctx, String message, boolean hasCancelButton)
	{
		// Each call builds a fresh dialog and overwrites pBar, so show and cancel act only on the
		// newest one.
		pBar = new ProgressDialog(ctx);
		pBar.setTitle("信息");
		pBar.setMessage(message);
		pBar.setCanceledOnTouchOutside(false);

		if (hasCancelButton)
		{
			// The cancel button only closes the dialog; any purchase thread already started keeps
			// running.
			pBar.setButton("取消", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					cancelProcessDialog();
				}
			});
		}
		else
		{
			pBar.setCancelable(false);
		}
	}

	/**
	 * 取消ProcessDialog
	 */
	private void cancelProcessDialog()
	{
		// Guards against cancel being called before any dialog was created.
		if (pBar != null)
		{
			pBar.cancel();
		}
	}
	
	/**
	 * 显示ProcessDialog
	 */
	private void showProcessDialog()
	{
		// The isShowing check stops a second show on a dialog already visible.
		if(pBar != null && !pBar.isShowing())
		{
			pBar.show();
		}
	}

}
