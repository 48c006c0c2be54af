/*
 * Builds the JSON body for command 1003, combining mdn, username, password, vcode, appId and
 * appChannel with EInfo and ETypeInfo objects and the shared header fields. The Builder fixes
 * apiVersion and cmdid and collects values through chained setters that go through the Params
 * setters. setDeviceInfo builds both device objects from a Context in one call. toJSON stamps the
 * time, serializes with fastjson, and then strips every angle bracket from the resulting text.
 */
package com.alrilio.txboss.account.util.json;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.account.entity.ETypeInfo;
import com.alrilio.txboss.account.util.json.entity.EInfo;
import com.alrilio.txboss.json.JSONRequestBase;

public class JSONRegisterRequest extends JSONRequestBase {

    private Params params = new Params();

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }


    public static class Builder {
        private JSONRegisterRequest request;

        public Builder() {
            request = new JSONRegisterRequest();

            request.apiVersion = "V2.0";
            request.cmdid = 1003;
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

        public Builder setAppId(int appId) {
            request.params.setApp_id(appId);
            return this;
        }

        public Builder setAppChannel(int appChannel) {
            request.params.setApp_channel(appChannel);
            return this;
        }

        /**
         * Builds both EInfo and ETypeInfo from the same Context; if this call is skipped, einfo
         * and etypeinfo stay null.
         */
        public Builder setDeviceInfo(Context context) {
            request.params.setEinfo(EInfo.newInstance(context));
            request.params.setEtypeinfo(ETypeInfo.newInstance(context));
            return this;
        }

        public String toJSON() {
            request.timestamp = System.currentTimeMillis();
            // The regex removes every < and > anywhere in the serialized string, including inside
            // values: a username of a<b> is sent as ab. This happens after serialization, so the
            // params object itself keeps the original text.
            return JSON.toJSONString(request).replaceAll("[<>]", "");
        }
    }

    /**
     * fastjson names the keys from the getters, so appId and appChannel are written as app_id and
     * app_channel, while the other fields keep their own names.
     */
    public class Params {
        private EInfo einfo;
        private ETypeInfo etypeinfo;
        private String mdn;
        private String username;
        private String password;
        private int vcode;
        private int appId;
        private int appChannel;

        public EInfo getEinfo() {
            return einfo;
        }

        public void setEinfo(EInfo einfo) {
            this.einfo = einfo;
        }

        public ETypeInfo getEtypeinfo() {
            return etypeinfo;
        }

        public void setEtypeinfo(ETypeInfo etypeinfo) {
            this.etypeinfo = etypeinfo;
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

        public int getApp_id() {
            return appId;
        }

        public void setApp_id(int appId) {
            this.appId = appId;
        }

        public int getApp_channel() {
            return appChannel;
        }

        public void setApp_channel(int appChannel) {
            this.appChannel = appChannel;
        }
    }

}
