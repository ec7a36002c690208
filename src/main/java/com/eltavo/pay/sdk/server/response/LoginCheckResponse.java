/*
 * Reads "code" and "message" from the decoded body, each defaulting to null. Unlike the other
 * replies it does not check the header result, so an error reply with a JSON body is read too. An
 * empty body leaves both null.
 */
package com.eltavo.pay.sdk.server.response;

import com.eltavo.pay.sdk.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginCheckResponse extends BaseResponse {
    private String mCode;
    private String mMessage;

    public LoginCheckResponse(NetResponse res) {
        super(res);
    }

    @Override
    void parseData(String data) {
        try {
            JSONObject object = new JSONObject(data);
            mCode = JSONUtils.getString(object, "code", null);
            mMessage = JSONUtils.getString(object, "message", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
