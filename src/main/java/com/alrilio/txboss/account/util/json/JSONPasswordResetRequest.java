/*
 * Produces the JSON body for command 1010, carrying mdn, username, password and vcode with the
 * shared header fields. The static toJSON builds a complete request in one call: it takes both
 * txid and eid from the PreferenceHelper tied to the Context and fixes oamid at zero. The Builder
 * instead takes txid, eid and token from the caller. Either way, fastjson serializes the request
 * and its Params through their getters.
 */
package com.alrilio.txboss.account.util.json;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.json.JSONRequestBase;

public class JSONPasswordResetRequest extends JSONRequestBase {

    private Params params = new Params();

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    /**
     * Unlike the login request, txid here comes from PreferenceHelper instead of being fixed at
     * zero. The parameter order is username, then mdn; swapping two String arguments still
     * compiles and sends each value under the other's key.
     */
    public static String toJSON(Context context, String username, String mdn, String password, int vcode) {
        JSONPasswordResetRequest request = new JSONPasswordResetRequest();

        PreferenceHelper db = PreferenceHelper.getInstance(context);

        // cmdid
        request.apiVersion = "V2.0";
        request.cmdid = 1010;
        // txid
        request.txid = db.getTXID();
        // eid
        request.eid = db.getEID();
        // oamid
        request.oamid = 0;
        // timestamp
        request.timestamp = System.currentTimeMillis();
        // token
        request.token = "";

        // mdn
        request.params.setMdn(mdn);
        // username
        request.params.setUsername(username);
        // password
        request.params.setPassword(password);
        // vcode
        request.params.setVcode(vcode);

        // The timestamp set above is taken before the params are filled, a moment before
        // serialization.
        return JSON.toJSONString(request);
    }


    /**
     * The Builder never assigns oamid, so the JSONRequestBase value stays in place.
     */
    public static class Builder {
        private JSONPasswordResetRequest request;

        public Builder() {
            request = new JSONPasswordResetRequest();

            request.apiVersion = "V2.0";
            request.cmdid = 1010;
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

        public Builder setMdn(String mdn) {
            request.params.setMdn(mdn);
            return this;
        }

        public Builder setUsername(String username) {
            request.params.setUsername(username);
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
            // Stamped again on every call, so a reused builder sends the time of its latest
            // serialization.
            request.timestamp = System.currentTimeMillis();
            return JSON.toJSONString(request);
        }
    }

    /**
     * The output keys come from these getters: mdn, username, password and vcode.
     */
    public class Params {
        private String mdn;
        private String username;
        private String password;
        private int vcode;

        public String getMdn() {
            return mdn;
        }

        public void setMdn(String mdn) {
            this.mdn = mdn;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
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
