/*
 * Builds the JSON body for command 1014, which carries only the shared header fields. txid, eid
 * and token are set through the Builder, apiVersion and cmdid are fixed in its constructor, and
 * the timestamp is stamped when the request is serialized.
 */
package com.alrilio.txboss.account.util.json;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.json.JSONRequestBase;

public class JSONLogoutRequest extends JSONRequestBase {

    private Params params = new Params();

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }


    public static class Builder {
        private JSONLogoutRequest request;

        public Builder() {
            request = new JSONLogoutRequest();

            request.apiVersion = "V2.0";
            request.cmdid = 1014;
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
            // The timestamp is refreshed on every call, so reusing the builder gives a new value
            // each time.
            request.timestamp = System.currentTimeMillis();
            return JSON.toJSONString(request);
        }
    }

    /**
     * Has no fields or getters, so params adds no keys of its own to the output.
     */
    public class Params {

    }
}
