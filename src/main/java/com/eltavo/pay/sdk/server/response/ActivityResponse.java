/*
 * Reads the activity URL from a successful reply, taking the string under the JSON key "token". It
 * keeps the value on the instance and also passes it to the ZYDataManager singleton, so later code
 * can read it from either place. Any other result leaves it null and the manager untouched.
 */
package com.eltavo.pay.sdk.server.response;

import com.eltavo.pay.sdk.ZYDataManager;
import com.eltavo.pay.sdk.server.ResultCode;
import com.eltavo.pay.sdk.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityResponse extends BaseResponse {
    private String mActivityUrl;

    public ActivityResponse(NetResponse res) {
        super(res);
    }

    @Override
    void parseData(String data) {
        try {
            if (header.result == ResultCode.SUCCESS) {
                JSONObject object = new JSONObject(data);
                mActivityUrl = JSONUtils.getString(object, "token", "");
                ZYDataManager.getInstance().setActivityUrl(mActivityUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getActivityUrl() {
        return mActivityUrl;
    }
}
