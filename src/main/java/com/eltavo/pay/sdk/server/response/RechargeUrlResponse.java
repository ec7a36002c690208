/*
 * Reads the recharge URL from the JSON key "token" of a successful reply and keeps it only on this
 * instance; unlike RechargeResponse, it does not store it in ZYDataManager. Other results leave it
 * null.
 */
package com.eltavo.pay.sdk.server.response;

import com.eltavo.pay.sdk.server.ResultCode;
import com.eltavo.pay.sdk.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeUrlResponse extends BaseResponse {

    private String rechargeUrl;

    public RechargeUrlResponse(NetResponse res) {
        super(res);
    }

    @Override
    void parseData(String data) {
        try {
            if (header.result == ResultCode.SUCCESS) {
                JSONObject object = new JSONObject(data);
                rechargeUrl = JSONUtils.getString(object, "token", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getRechargeUrl() {
        return rechargeUrl;
    }
}
