/*
 * Builds the JSON body for command 1004, carrying mdn, username, password, vcode and appChannel
 * along with the shared header fields. The Builder creates one request and fixes apiVersion and
 * cmdid in its constructor. Callers fill the header and params fields through chained setters, and
 * toJSON stamps the current time and serializes the request with fastjson. Params is a non-static
 * inner class, so each instance belongs to the request that created it.
 */
package com.alrilio.txboss.account.util.json;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.json.JSONRequestBase;

public class JSONBindRequest extends JSONRequestBase {

    /**
     * Created along with the request so the Builder's setters can write into it without a null
     * check; if setParams replaces it with null, those setters throw NullPointerException.
     */
    private Params params = new Params();

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }


    /**
     * Each Builder wraps one request object, so setters called after toJSON still change that same
     * object, and a later toJSON includes those changes.
     */
    public static class Builder {
        private JSONBindRequest request;

        public Builder() {
            request = new JSONBindRequest();

            request.apiVersion = "V2.0";
            request.cmdid = 1004;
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
            // The nested Builder may write Params' private fields directly because both classes
            // sit inside JSONBindRequest.
            request.params.mdn = mdn;
            return this;
        }

        public Builder setUsername(String username) {
            request.params.username = username;
            return this;
        }

        public Builder setPassword(String password) {
            request.params.password = password;
            return this;
        }

        public Builder setVcode(int vcode) {
            request.params.vcode = vcode;
            return this;
        }

        public Builder setAppChannel(int appChannel) {
            request.params.appChannel = appChannel;
            return this;
        }

        public String toJSON() {
            // The timestamp is taken when the request is serialized, not when it is built, so two
            // toJSON calls on one builder give different timestamps.
            request.timestamp = System.currentTimeMillis();
            return JSON.toJSONString(request);
        }
    }

    /**
     * fastjson reads this object through its getters, so the JSON keys follow the getter names:
     * mdn, username, password, appChannel and vcode.
     */
    public class Params {
        private String mdn;
        private String username;
        private String password;
        private int appChannel;
        private int vcode;

        public int getAppChannel() {
            return appChannel;
        }

        public void setAppChannel(int appChannel) {
            this.appChannel = appChannel;
        }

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
