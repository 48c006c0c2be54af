/*
 * Stand-in for the TxBoss account SDK's bound-user entry (a sign-in service, not rebuilt here).
 */
package com.alrilio.txboss.account.entity;

public class BindUserInfo {
	private final int eid;
	private final int txid;
	private final int type;

	public BindUserInfo(int eid, int txid, int type) {
		this.eid = eid;
		this.txid = txid;
		this.type = type;
	}

	public int getEid() {
		return eid;
	}

	public int getTxid() {
		return txid;
	}

	public int getType() {
		return type;
	}
}
