/*
 * Reads an account balance reply. On SUCCESS it takes three float amounts from the JSON keys
 * "office_consume", "office_recharge" and "office_present", plus the user number from "uin", each
 * defaulting to 0 when absent. Any other result, or a body that is not JSON, leaves all four at 0.
 */
package com.eltavo.pay.sdk.server.response;

import com.eltavo.pay.sdk.server.ResultCode;
import com.eltavo.pay.sdk.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryAccountBalanceResponse extends BaseResponse {
    private float mOfficeConsume, mOfficeRecharge, mOfficePresent;
    private int mUin;

    public QueryAccountBalanceResponse(NetResponse res) {
        super(res);
    }

    @Override
    void parseData(String data) {
        try {
            if (header.result == ResultCode.SUCCESS) {
                JSONObject object = new JSONObject(data);
                mOfficeConsume = JSONUtils.getFloat(object, "office_consume", 0.0f);
                mOfficeRecharge = JSONUtils.getFloat(object, "office_recharge", 0.0f);
                mOfficePresent = JSONUtils.getFloat(object, "office_present", 0.0f);
                mUin = JSONUtils.getInt(object, "uin", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public float getmOfficeConsume() {
        return mOfficeConsume;
    }

    public float getmOfficeRecharge() {
        return mOfficeRecharge;
    }

    public float getmOfficePresent() {
        return mOfficePresent;
    }

    public int getmUin() {
        return mUin;
    }
}
