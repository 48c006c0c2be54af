/*
 * Builds the JSON body for command 1008, pairing oldPassword and newPassword with the shared
 * header fields. The Builder writes the camel-case private fields directly. fastjson reads them
 * back through the getters, so the keys it writes are password_old and password_new rather than
 * the field names.
 */
package com.alrilio.txboss.account.util.json;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.json.JSONRequestBase;

public class JSONPasswordChangeRequest extends JSONRequestBase {

    private Params params = new Params();

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }


    public static class Builder {
        private JSONPasswordChangeRequest request;

        public Builder() {

            request = new JSONPasswordChangeRequest();

            request.apiVersion = "V2.0";
            request.cmdid = 1008;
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

        public Builder setOldPassword(String oldPassword) {
            // Writes the field directly; setPassword_old on Params reaches the same field.
            request.params.oldPassword = oldPassword;
            return this;
        }

        public Builder setNewPassword(String newPassword) {
            request.params.newPassword = newPassword;
            return this;
        }

        public String toJSON() {
            request.timestamp = System.currentTimeMillis();
            return JSON.toJSONString(request);
        }
    }


    /**
     * Renaming a getter here renames its JSON key, because fastjson takes keys from getter names,
     * not from the private fields.
     */
    public class Params {
        private String oldPassword;
        private String newPassword;

        public String getPassword_old() {
            return oldPassword;
        }

        public void setPassword_old(String oldPassword) {
            this.oldPassword = oldPassword;
        }

        public String getPassword_new() {
            return newPassword;
        }

        public void setPassword_new(String newPassword) {
            this.newPassword = newPassword;
        }
    }
}
