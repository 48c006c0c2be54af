/*
 * Stand-in for the callback interface of China Mobile MM's SMS billing SDK (an outside billing
 * service, not rebuilt here); see SMSPurchase.
 */
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener {

	void onInitFinish(int code);

	/**
	 * @param extras "Paycode" holds the ordered pay code
	 */
	void onBillingFinish(int code, HashMap<String, String> extras);
}
