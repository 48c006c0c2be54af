/*
 * Builds the JSON body for command 1013, carrying equipmentTypeId, vendor and model with the
 * shared header fields. The Builder fixes apiVersion and cmdid and writes the Params fields
 * directly through chained setters. toJSON stamps the time and serializes the request with
 * fastjson, which reads the values back through the Params getters.
 */
package com.alrilio.txboss.account.util.json;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.json.JSONRequestBase;

public class JSONQueryDeviceInfoRequest extends JSONRequestBase {

    private Params params = new Params();

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public static class Builder {
        private JSONQueryDeviceInfoRequest request;

        public Builder() {
            request = new JSONQueryDeviceInfoRequest();

            request.apiVersion = "V2.0";
            request.cmdid = 1013;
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

        public Builder setEquipmentTypeId(int equipmentTypeId) {
            // Writes the private field directly. The value appears in the JSON under
            // equipment_type_id, because fastjson takes the key from getEquipment_type_id.
            request.params.equipmentTypeId = equipmentTypeId;
            return this;
        }

        public Builder setVendor(String vendor) {
            request.params.vendor = vendor;
            return this;
        }

        public Builder setModel(String model) {
            request.params.model = model;
            return this;
        }

        public String toJSON() {
            // The timestamp is stamped at serialization, so each call records its own time.
            request.timestamp = System.currentTimeMillis();
            return JSON.toJSONString(request);
        }
    }

    /**
     * vendor and model stay null unless they are set, and fastjson's default settings leave null
     * properties out of the output. equipmentTypeId is an int, so it is always written, as 0 if it
     * was never set.
     */
    public class Params {
        private int equipmentTypeId;
        private String vendor;
        private String model;

        public int getEquipment_type_id() {
            return equipmentTypeId;
        }

        public void setEquipment_type_id(int equipmentTypeId) {
            this.equipmentTypeId = equipmentTypeId;
        }

        public String getVendor() {
            return vendor;
        }

        public void setVendor(String vendor) {
            this.vendor = vendor;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }
    }

}
