/*
 * Builds the JSON body for command 1012, which sends a list of strings as appList with the shared
 * header fields. The Builder fixes apiVersion and cmdid, and toJSON stamps the time before
 * fastjson serializes the request.
 */
package com.alrilio.txboss.account.util.json;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.json.JSONRequestBase;

import java.util.List;

public class JSONStatisticsInstalledAppRequest extends JSONRequestBase {

    private Params params = new Params();

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }


    public static class Builder {
        private JSONStatisticsInstalledAppRequest request;

        public Builder() {
            request = new JSONStatisticsInstalledAppRequest();

            request.apiVersion = "V2.0";
            request.cmdid = 1012;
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

        public Builder setAppList(List<String> appList) {
            // Stores the caller's list reference, not a copy, so any change the caller makes to
            // that list before toJSON shows up in the output.
            request.params.appList = appList;
            return this;
        }

        public String toJSON() {
            request.timestamp = System.currentTimeMillis();
            return JSON.toJSONString(request);
        }
    }


    /**
     * An empty list is written as an empty JSON array. A list that was never set stays null and,
     * under fastjson's default settings, is left out.
     */
    public class Params {
        private List<String> appList;

        public List<String> getAppList() {
            return appList;
        }

        public void setAppList(List<String> appList) {
            this.appList = appList;
        }
    }
}
