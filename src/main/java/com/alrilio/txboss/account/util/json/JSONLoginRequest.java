/*
 * Produces the JSON body for command 1005, carrying account, password and vcode with the shared
 * header fields. There are two ways to build it. The static toJSON fills every header field
 * itself: it reads eid from PreferenceHelper and fixes txid and oamid at zero. The Builder sets
 * only apiVersion and cmdid and leaves the other header values to the caller. Both end in fastjson
 * serialization, with the timestamp taken at that moment.
 */
package com.alrilio.txboss.account.util.json;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.json.JSONRequestBase;

public class JSONLoginRequest extends JSONRequestBase {

    private Params params = new Params();

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    /**
     * The Context is needed only to reach the PreferenceHelper instance. Unlike the Builder, this
     * method sets oamid and token explicitly, so the two ways can send different header values for
     * the same inputs.
     */
    public static String toJSON(Context context, String account, String password, int vcode) {
        PreferenceHelper db = PreferenceHelper.getInstance(context);

        JSONLoginRequest request = new JSONLoginRequest();

        // cmdid
        request.apiVersion = "V2.0";
        request.cmdid = 1005;
        // txid
        request.txid = 0;
        // eid
        request.eid = db.getEID();
        // oamid
        request.oamid = 0;
        // timestamp
        request.timestamp = System.currentTimeMillis();
        // token
        request.token = "";

        // account
        request.params.setAccount(account);
        // password
        request.params.setPassword(password);
        // vcode
        request.params.setVcode(vcode);

        // The timestamp was set above, before the params were filled, so it is taken a few steps
        // before serialization rather than at it.
        return JSON.toJSONString(request);
    }


    /**
     * The Builder never assigns oamid, so that field keeps whatever value JSONRequestBase starts
     * it with.
     */
    public static class Builder {
        private JSONLoginRequest request;

        public Builder() {
            request = new JSONLoginRequest();

            request.apiVersion = "V2.0";
            request.cmdid = 1005;
        }

        public Builder setTxid(int txid) {
            request.txid = txid;
            return this;
        }

        public Builder setEid(int eid) {
            request.eid = eid;
            return this;
        }

        public Builder setToken(String token) {
            request.token = token;
            return this;
        }

        public Builder setAccount(String account) {
            // Goes through the Params setter rather than the field. Both reach the same private
            // field, because Params is nested in this class.
            request.params.setAccount(account);
            return this;
        }

        public Builder setPassword(String password) {
            request.params.setPassword(password);
            return this;
        }

        public Builder setVcode(int vcode) {
            request.params.setVcode(vcode);
            return this;
        }

        public String toJSON() {
            // Stamped again on every call, so reusing the builder sends a new timestamp each time.
            request.timestamp = System.currentTimeMillis();
            return JSON.toJSONString(request);
        }
    }

    /**
     * fastjson takes the output keys from these getters: account, password and vcode.
     */
    public class Params {
        private String account;
        private String password;
        private int vcode;

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public int getVcode() {
            return vcode;
        }

        public void setVcode(int vcode) {
            this.vcode = vcode;
        }
    }
}
