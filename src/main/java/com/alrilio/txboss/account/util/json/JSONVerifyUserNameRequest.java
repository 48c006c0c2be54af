/*
 * Builds the JSON body for command 1011, which carries only a username; the Builder fixes
 * apiVersion and cmdid and serializes the request with a fresh timestamp.
 */
package com.alrilio.txboss.account.util.json;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.json.JSONRequestBase;

public class JSONVerifyUserNameRequest extends JSONRequestBase {

    private Params params = new Params();

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }


    /**
     * Offers no txid, eid or token setters, so those header fields keep whatever values
     * JSONRequestBase gives them.
     */
    public static class Builder {
        private JSONVerifyUserNameRequest request;

        public Builder() {
            request = new JSONVerifyUserNameRequest();

            request.apiVersion = "V2.0";
            request.cmdid = 1011;
        }

        public Builder setUsername(String username) {
            request.params.username = username;
            return this;
        }

        public String toJSON() {
            request.timestamp = System.currentTimeMillis();
            return JSON.toJSONString(request);
        }
    }

    /**
     * A username that was never set stays null, and under fastjson's default settings params then
     * carries no keys.
     */
    public class Params {
        private String username;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }

}
