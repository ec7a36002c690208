/*
 * Reads the reply to a token request. On SUCCESS the session id comes from "sessionid", and the
 * whole decoded body is handed to ZYAppDetail and stored in ZYDataManager. On
 * INVALIDATE_PUBLIC_KEY the body carries a "publickey" instead. Other results leave both fields
 * null.
 */
package com.eltavo.pay.sdk.server.response;

import com.eltavo.pay.sdk.ZYDataManager;
import com.eltavo.pay.sdk.entity.ZYAppDetail;
import com.eltavo.pay.sdk.server.ResultCode;
import com.eltavo.pay.sdk.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenResponse extends BaseResponse {
    String token;
    String publicKey;

    public TokenResponse(NetResponse res) {
        super(res);
    }

    @Override
    void parseData(String data) {
        try {
            if (header.result == ResultCode.SUCCESS) {
                JSONObject object = new JSONObject(data);
                token = JSONUtils.getString(object, "sessionid", "");
                ZYDataManager.getInstance().setAppDetail(new ZYAppDetail(data));
            } else if (header.result == ResultCode.INVALIDATE_PUBLIC_KEY) {
                JSONObject object = new JSONObject(data);
                publicKey = JSONUtils.getString(object, "publickey", "");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getToken() {
        return token;
    }

    public String getPublicKey() {
        return publicKey;
    }
}
