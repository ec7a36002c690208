/*
 * Reads the strategy URL from a successful reply, taking the string under the JSON key "token". It
 * keeps the value on the instance and also passes it to ZYDataManager. Other results, or a body
 * that is not JSON, leave it null.
 */
package com.eltavo.pay.sdk.server.response;

import com.eltavo.pay.sdk.ZYDataManager;
import com.eltavo.pay.sdk.server.ResultCode;
import com.eltavo.pay.sdk.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StrategyResponse extends BaseResponse {
    private String mStrategyUrl;

    public StrategyResponse(NetResponse res) {
        super(res);
    }

    @Override
    void parseData(String data) {
        try {
            if (header.result == ResultCode.SUCCESS) {
                JSONObject object = new JSONObject(data);
                mStrategyUrl = JSONUtils.getString(object, "token", "");
                ZYDataManager.getInstance().setmStrategyUrl(mStrategyUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getmStrategyUrl() {
        return mStrategyUrl;
    }
}
