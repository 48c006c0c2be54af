package com.alrilio.txboss.json;

/**
 * Envelope of every request to the TxBoss servers. Subclasses fill the fields and add their own
 * params; fastjson writes the keys from the getters.
 */
public class JSONRequestBase {
	protected String apiVersion;
	protected int cmdid;
	protected int txid;
	protected int eid;
	protected int oamid;
	protected long timestamp;
	protected String token;

	/** Base of the params part of a request. */
	public static class BaseParams {
	}

	public String getApiVersion() {
		return apiVersion;
	}

	public int getCmdid() {
		return cmdid;
	}

	public int getTxid() {
		return txid;
	}

	public void setTxid(int txid) {
		this.txid = txid;
	}

	public int getEid() {
		return eid;
	}

	public void setEid(int eid) {
		this.eid = eid;
	}

	public int getOamid() {
		return oamid;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
