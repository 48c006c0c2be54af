/*
 * Runs SMS in-app purchases through a lazily created singleton. The constructor sets the app info
 * and initializes the SDK with the activity stored in AppContext, so setGameActivityInstace must
 * run before the first instance() call. doChargeCmcc sets the purchasing flag, stores the caller's
 * listener and places the order on the UI thread. The SDK's billing callback then calls that
 * listener, posts a result text to iapHandler for a toast, and clears the flag. While the flag is
 * set, new requests are ignored.
 */
package com.velvalia.junhun.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.velvalia.util.debug.JTAssert;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public class DoChargeMgr {

	private final String TAG = DoChargeMgr.class.getSimpleName();
	private static DoChargeMgr instance;
	private boolean isPurcahsing = false;
	private Activity act;
	private String smsCode;
	private ProgressDialog pBar;
	private Handler handler;
	private DoChargeListener listener;

	/**
	 * @Description 用于提供充值的回调函数接口
	 */
	public interface DoChargeListener {
		void succeed();

		void failed();
	}

	/**
	 * 初始化完成消息
	 */
	private static final int MSG_INIT_FINISH = 10000;
	/**
	 * 订购完成消息
	 */
	private static final int MSG_BILL_FINISH = 10001;
	/**
	 * 查询订购关系完成
	 */
	@SuppressWarnings("unused")
	private static final int MSG_QUERY_FINISH = 10002;
	/**
	 * 退订完成
	 */
	@SuppressWarnings("unused")
	private static final int MSG_UNSUB_FINISH = 10003;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs DoChargeMgr, so
	 * the first instance() call must come from a thread that has one. msg.obj carries the text
	 * built in the purchase listener.
	 */
	private Handler iapHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int msgType = msg.what;
			String message = (String) msg.obj;
			switch (msgType) {
			case MSG_INIT_FINISH:
				Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
				Log.i(TAG, message);
				break;
			case MSG_BILL_FINISH:
				Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
				break;

			case MSG_QUERY_FINISH:
				break;

			case MSG_UNSUB_FINISH:

				break;
			default:
				Log.w(TAG, "Something weird happened.");
				break;
			}
		}
	};

	private OnSMSPurchaseListener onSMSPurchaseListener = new OnSMSPurchaseListener() {

		// 初始化完成回调函数
		@Override
		public void onInitFinish(int code) {
			Log.d(TAG, "Init finish, status code = " + code);
			String result = "初始化结果：" + SMSPurchase.getReason(code);
			Message message = iapHandler.obtainMessage(MSG_INIT_FINISH);
			message.obj = result;
			message.sendToTarget();
		}

		// 订购完成回调函数
		@SuppressWarnings("rawtypes")
		@Override
		public void onBillingFinish(int code, HashMap arg1) {
			Log.d(TAG, "billing finish, status code = " + code);
			String result = "订购结果：订购成功";
			Message message = iapHandler.obtainMessage(MSG_BILL_FINISH);
			// 1001、1214 视为订购成功
			if (code == 1001 || code == 1214) {
				listener.succeed();
				// Paycode and TradeID are appended only when they are present and not blank.
				if (arg1 != null) {

					String paycode = (String) arg1.get("Paycode");

					if (paycode != null && paycode.trim().length() != 0) {
						result += ",Paycode:" + paycode;
					}
					String tradeid = (String) arg1.get("TradeID");
					if (tradeid != null && tradeid.trim().length() != 0) {
						result += ",tradeid:" + tradeid;
					}
				}
			} else {
				listener.failed();
				result = "订购结果：" + SMSPurchase.getReason(code);
			}
			message.obj = result;
			message.sendToTarget();

			// The flag is cleared after the listener and the message, and only then can a new
			// purchase start.
			isPurcahsing = false;
		}

	};

	private SMSPurchase purchase;

	private DoChargeMgr() {
		purchase = SMSPurchase.getInstance();
		try {
			// Exceptions from setAppInfo or smsInit are only printed. The instance is still
			// created, and later orders use the same SDK object.
			purchase.setAppInfo("YOUR_APP_ID", "YOUR_APP_KEY", 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 初始化接口，传入当前activity对象和初始化监听器对象
		act = AppContext.getGameActivityInstace();
		try {
			purchase.smsInit(act, onSMSPurchaseListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static DoChargeMgr instance() {
		if (instance == null)
			instance = new DoChargeMgr();
		return instance;
	}

	public void initHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * @Description 目前是否处于充值状态
	 * @return
	 */
	public boolean isPurchasing() {
		return isPurcahsing;
	}

	public void doChargeCmcc(final Activity act, final DoChargeListener lis, final String mPaycode) {
		// A request made while one is pending returns without ordering and without calling the
		// listener.
		if (isPurcahsing)
			return;

		isPurcahsing = true;
		this.act = act;
		this.listener = lis;
		// The order is placed on the UI thread. If smsOrder throws, the exception is only printed
		// and the flag stays set, because only onBillingFinish clears it.
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				try {
					purchase.smsOrder(act, mPaycode, onSMSPurchaseListener);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * @Description:
	 * @param name
	 *            计费名称
	 * @param act
	 *            当前Activity
	 * @param lis
	 *            回调函数接口
	 * @param smsCode
	 *            计费代码
	 * @param rmb
	 *            金额
	 * @return 始终为 false
	 */
	public boolean doCharge(final String name, final Activity act, final DoChargeListener lis,
			final String smsCode, int rmb) {
		// The listener is checked through JTAssert before any state is changed.
		JTAssert.assertTrue("Listener is null!", lis != null);
		if (!isPurcahsing) {
			isPurcahsing = true;
			this.act = act;
			this.listener = lis;
			this.smsCode = smsCode;
			int channelType = ChannelSpecialConfig.channelType;
		}
		return false;

	}

	/**
	 * Builds the dialog but does not show it. With a cancel button the dialog stays cancelable by
	 * back; without one it cannot be cancelled. Touching outside never dismisses it.
	 */
	private void initProcessDialog(Context ctx, String msg, boolean hasCancelButton) {
		pBar = new ProgressDialog(ctx);
		pBar.setTitle("信息");
		pBar.setMessage(msg);
		pBar.setCanceledOnTouchOutside(false);
		if (hasCancelButton) {
			pBar.setButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancelProcessDialog();

				}
			});
		} else {
			pBar.setCancelable(false);
		}
	}

	private void cancelProcessDialog() {
		if (pBar != null) {
			pBar.cancel();
		}
	}

	private void showProcessDialog() {
		// Does nothing when no dialog has been built or when it is already visible.
		if (pBar != null && (!pBar.isShowing())) {
			pBar.show();
		}
	}
}
