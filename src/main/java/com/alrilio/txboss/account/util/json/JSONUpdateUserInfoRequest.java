/*
 * Builds the JSON body for command 1007, carrying email, userRealName, dateOfBirth, gender,
 * qqNumber and sinaWeibo with the shared header fields. The Builder copies all six from a UserBase
 * in one call instead of offering a setter per field. toJSON stamps the time before fastjson
 * serializes everything through the Params getters, which turn the camel-case fields into
 * snake-case keys.
 */
package com.alrilio.txboss.account.util.json;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.account.util.json.entity.UserBase;
import com.alrilio.txboss.json.JSONRequestBase;

public class JSONUpdateUserInfoRequest extends JSONRequestBase {

    private Params params = new Params();


    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }


    public static class Builder {
        private JSONUpdateUserInfoRequest request;

        public Builder() {
            request = new JSONUpdateUserInfoRequest();

            request.apiVersion = "V2.0";
            request.cmdid = 1007;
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

        /**
         * Copies the values user holds at call time, so later changes to user are not seen. A null
         * user throws NullPointerException at the first getter, and calling this twice replaces
         * all six fields with the second user's values.
         */
        public Builder setUserInfo(UserBase user) {
            request.params.email = user.getEmail();
            request.params.userRealName = user.getUserRealName();
            request.params.dateOfBirth = user.getDateOfBirth();
            request.params.gender = user.getGender();
            request.params.qqNumber = user.getQqNumber();
            request.params.sinaWeibo = user.getSinaWeibo();

            return this;
        }

        public String toJSON() {
            // The timestamp is stamped at serialization, so every toJSON call records its own
            // time.
            request.timestamp = System.currentTimeMillis();
            return JSON.toJSONString(request);
        }
    }

    /**
     * The keys written are email, user_real_name, date_of_birth, gender, qq_number and sina_weibo,
     * each taken from its getter name.
     */
    public class Params {
        private String email;
        private String userRealName;
        private String dateOfBirth;
        private int gender;
        private String qqNumber;
        private String sinaWeibo;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getUser_real_name() {
            return userRealName;
        }

        public void setUser_real_name(String userRealName) {
            this.userRealName = userRealName;
        }

        public String getDate_of_birth() {
            return dateOfBirth;
        }

        public void setDate_of_birth(String dateOfBirth) {
            this.dateOfBirth = dateOfBirth;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public String getQq_number() {
            return qqNumber;
        }

        public void setQq_number(String qqNumber) {
            this.qqNumber = qqNumber;
        }

        public String getSina_weibo() {
            return sinaWeibo;
        }

        public void setSina_weibo(String sinaWeibo) {
            this.sinaWeibo = sinaWeibo;
        }
    }

}
