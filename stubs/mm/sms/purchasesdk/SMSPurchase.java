/*
 * Stand-in for China Mobile MM's SMS billing SDK (an outside billing service, not rebuilt here).
 * There is no billing service behind it: no message is sent, nothing is charged, and every order
 * ends unpaid. Results arrive later on the main looper, as the SDK's callbacks do.
 */
package mm.sms.purchasesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class SMSPurchase {

	private static final String TAG = "SMSPurchase";

	/**
	 * Result code for init and orders: there is no billing service, so nothing was paid.
	 */
	public static final int CODE_NO_SERVICE = -1;

	/**
	 * The code every order ends with. It stays CODE_NO_SERVICE; only test code may set it.
	 */
	public static int orderResultCode = CODE_NO_SERVICE;

	private static SMSPurchase instance = new SMSPurchase();

	private final Handler handler = new Handler(Looper.getMainLooper());

	private SMSPurchase() {
	}

	public static SMSPurchase getInstance() {
		return instance;
	}

	public void setAppInfo(String appId, String appKey, int type) {
		Log.d(TAG, "setAppInfo " + appId);
	}

	/**
	 * Without an activity there is nothing to report to, so no init result is sent.
	 */
	public void smsInit(Activity activity, final OnSMSPurchaseListener listener) {
		if (activity == null) {
			Log.d(TAG, "smsInit without activity: not initialised");
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onInitFinish(CODE_NO_SERVICE);
			}
		});
	}

	/**
	 * Ends the order with orderResultCode through listener.onBillingFinish on the main looper.
	 */
	public void smsOrder(Activity activity, String paycode, final OnSMSPurchaseListener listener) {
		final int code = orderResultCode;
		final HashMap<String, String> extras = new HashMap<String, String>();
		extras.put("Paycode", paycode);
		Log.d(TAG, "smsOrder " + paycode + " -> " + code);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onBillingFinish(code, extras);
			}
		});
	}

	public static String getReason(int code) {
		if (code == CODE_NO_SERVICE) {
			return "没有计费服务";
		}
		return "返回码：" + code;
	}
}
