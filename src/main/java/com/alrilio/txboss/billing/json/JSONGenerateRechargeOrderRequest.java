/*
 * Builds the JSON text of a recharge-order request. A Builder fills one fresh request and presets
 * its header with API version V2.0 and command id 3008. Its setters pass txid, eid and token to
 * the inherited header fields and put app id, money and channel id into the nested Params. toJSON
 * then stamps the current time and serializes the whole object with fastjson, so it must be called
 * after the setters.
 */
package com.alrilio.txboss.billing.json;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.json.JSONRequestBase;

/**
 * 生成充值订单请求json字符串
 *
 */
public class JSONGenerateRechargeOrderRequest extends JSONRequestBase {
    
    private Params params = new Params();
    
    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public static class Builder {
    	
        /**
         * Each Builder owns one request object, so calling toJSON twice serializes the same data
         * with a newer timestamp.
         */
        private JSONGenerateRechargeOrderRequest request = new JSONGenerateRechargeOrderRequest();
        
        public Builder() {
            request.apiVersion = "V2.0";
            request.cmdid = 3008;
        }
        
        public Builder setTxid(int txid) {
            request.setTxid(txid);
            return this;
        }
        
        public Builder setEid(int eid) {
            request.setEid(eid);
            return this;
        }
        
        public Builder setToken(String token) {
            request.setToken(token);
            return this;
        }
        
        public Builder setAppId(int appId) {
            request.params.setAppId(appId);
            return this;
        }
        
        public Builder setMoney(int money) {
            request.params.setMoney(money);
            return this;
        }
        
        public Builder setChargeChannelId(int chargeChannelId) {
            request.params.setChargeChannelId(chargeChannelId);
            return this;
        }

        public String toJSON() {
            // The time is taken at serialization rather than at construction, so it marks when the
            // JSON text was produced.
            request.timestamp = System.currentTimeMillis();
            return JSON.toJSONString(request);
        }
    }
    
    /**
     * An inner, non-static class, so each Params belongs to an enclosing request; fastjson writes
     * it through getParams as the nested params object.
     */
    public class Params {
    	/** 购买的app ID */
        private int appId;
        /** 充值金额 */
        private int money;
        /** 充值渠道ID */
        private int chargeChannelId;
        
        public int getAppId() {
			return appId;
		}
		public void setAppId(int appId) {
			this.appId = appId;
		}
		public int getMoney() {
			return money;
		}
		public void setMoney(int money) {
			this.money = money;
		}
		public int getChargeChannelId() {
			return chargeChannelId;
		}
		public void setChargeChannelId(int chargeChannelId) {
			this.chargeChannelId = chargeChannelId;
		}
    }
}
