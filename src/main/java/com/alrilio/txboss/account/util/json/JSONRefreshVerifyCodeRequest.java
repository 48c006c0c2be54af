/*
 * Builds the JSON body for command 1015, which carries only the shared header fields. txid, eid
 * and token come from the Builder's setters, apiVersion and cmdid are fixed in its constructor,
 * and the timestamp is stamped at serialization.
 */
package com.alrilio.txboss.account.util.json;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.json.JSONRequestBase;

public class JSONRefreshVerifyCodeRequest extends JSONRequestBase {

    private Params params = new Params();

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }


    public static class Builder {
        private JSONRefreshVerifyCodeRequest request;

        public Builder() {
            request = new JSONRefreshVerifyCodeRequest();

            request.apiVersion = "V2.0";
            request.cmdid = 1015;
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

        public String toJSON() {
            request.timestamp = System.currentTimeMillis();
            // The timestamp is refreshed on every call, so each serialized string carries its own
            // time.
            return JSON.toJSONString(request);
        }
    }

    /**
     * Has no fields or getters, so params adds no keys of its own.
     */
    public class Params {

    }
}
