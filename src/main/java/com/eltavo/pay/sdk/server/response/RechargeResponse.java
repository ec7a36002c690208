/*
 * Reads the recharge web URL from a successful reply, taking the string under the JSON key
 * "token". It keeps the value on the instance and also passes it to ZYDataManager through
 * setmRechargeUrl. Other results leave it null.
 */
package com.eltavo.pay.sdk.server.response;

import com.eltavo.pay.sdk.ZYDataManager;
import com.eltavo.pay.sdk.server.ResultCode;
import com.eltavo.pay.sdk.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeResponse extends BaseResponse {
    private String mRechargeWebUrl;

    public RechargeResponse(NetResponse res) {
        super(res);
    }

    @Override
    void parseData(String data) {
        try {
            if (header.result == ResultCode.SUCCESS) {
                JSONObject object = new JSONObject(data);
                mRechargeWebUrl = JSONUtils.getString(object, "token", "");
                ZYDataManager.getInstance().setmRechargeUrl(mRechargeWebUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getmRechargeWebUrl() {
        return mRechargeWebUrl;
    }
}
