/*
 * Builds the JSON body for command 1016. Its only parameter is an integer type, sent with the
 * shared header fields; the Builder fixes apiVersion and cmdid and stamps the time when toJSON
 * serializes the request.
 */
package com.alrilio.txboss.account.util.json;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.json.JSONRequestBase;

public class JSONQueryUserInfoRequest extends JSONRequestBase {

    private Params params = new Params();

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }


    public static class Builder {
        private JSONQueryUserInfoRequest request;

        public Builder() {
            request = new JSONQueryUserInfoRequest();

            request.apiVersion = "V2.0";
            request.cmdid = 1016;
        }

        public Builder setType(int type) {
            // type is an int, so leaving it unset sends 0 rather than dropping the key.
            request.params.type = type;
            return this;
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
            // The timestamp is stamped at serialization, so a reused builder sends a new value on
            // each call.
            request.timestamp = System.currentTimeMillis();
            return JSON.toJSONString(request);
        }
    }

    public class Params {
        private int type;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

}
