/*
 * Handles a notice reply. On SUCCESS it logs the decoded body at error level under the tag "data",
 * then checks that it parses as JSON and prints a stack trace if not.
 */
package com.eltavo.pay.sdk.server.response;

import android.util.Log;

import com.eltavo.pay.sdk.server.ResultCode;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeResponse extends BaseResponse {

    public NoticeResponse(NetResponse res) {
        super(res);
    }

    @Override
    void parseData(String data) {
        super.parseData(data);
        try {
            if (header.result == ResultCode.SUCCESS) {
                Log.e("data",""+data);
                new JSONObject(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
