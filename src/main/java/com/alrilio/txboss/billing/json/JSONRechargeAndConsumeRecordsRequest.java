/*
 * Builds the JSON text of a query for recharge and consumption records. The Builder presets API
 * version V2.0 and command id 3005 and passes txid, eid and token to the inherited header. It
 * stores the operation type and the search time range in the nested Params. toJSON then stamps the
 * current time and serializes the request with fastjson.
 */
package com.alrilio.txboss.billing.json;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.json.JSONRequestBase;

/**
 * 查询充值、消费账单请求json字符串
 *
 */
public class JSONRechargeAndConsumeRecordsRequest extends JSONRequestBase {
    
    private Params params = new Params();
    
    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public static class Builder {
    	
        private JSONRechargeAndConsumeRecordsRequest request = new JSONRechargeAndConsumeRecordsRequest();
        
        public Builder() {
            request.apiVersion = "V2.0";
            request.cmdid = 3005;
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
        
        public Builder setOperateType(int operateType) {
            request.params.setOperateType(operateType);
            return this;
        }
        
        /**
         * The Builder names differ from the payload: startTime and endTime fill searchStartTime
         * and searchEndTime, and those are the names that appear in the JSON.
         */
        public Builder setStartTime(String startTime) {
            request.params.setSearchStartTime(startTime);
            return this;
        }
        
        public Builder setEndTime(String endTime) {
            request.params.setSearchEndTime(endTime);
            return this;
        }

        public String toJSON() {
            request.timestamp = System.currentTimeMillis();
            return JSON.toJSONString(request);
        }
    }
    
    /**
     * The time bounds are plain strings passed on unchecked. Left unset, they stay null, and
     * fastjson by default omits null fields from its output. operateType falls back to 0.
     */
    public class Params {
    	/** 操作类型 */
    	private int operateType;
    	/** 搜索起始时间 */
    	private String searchStartTime;
    	/** 搜索结束时间 */
    	private String searchEndTime;
    	
		public int getOperateType() {
			return operateType;
		}
		public void setOperateType(int operateType) {
			this.operateType = operateType;
		}
		public String getSearchStartTime() {
			return searchStartTime;
		}
		public void setSearchStartTime(String searchStartTime) {
			this.searchStartTime = searchStartTime;
		}
		public String getSearchEndTime() {
			return searchEndTime;
		}
		public void setSearchEndTime(String searchEndTime) {
			this.searchEndTime = searchEndTime;
		}
    }
}
