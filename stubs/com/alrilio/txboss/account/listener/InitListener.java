/*
 * Stand-in for the TxBoss account SDK's init listener (a sign-in service, not rebuilt here).
 */
package com.alrilio.txboss.account.listener;

import com.alrilio.txboss.account.entity.BindUserInfo;
import com.alrilio.txboss.error.TxError;

import java.util.List;

public interface InitListener {
	void onSdkError(TxError error);

	void onFail(int code, String message);

	void onSuccess(int code, String message, List<BindUserInfo> bindUserInfos);

	void onBindedAlready();
}
