/*
 * Reads a successful payment reply: the order id from the JSON key "urecharge_id" and the order
 * status from "order_status", which default to an empty string and 0. On any other result, or a
 * body that is not JSON, the id stays null and the status 0.
 */
package com.eltavo.pay.sdk.server.response;

import com.eltavo.pay.sdk.server.ResultCode;
import com.eltavo.pay.sdk.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IdealMoneyPayResponse extends BaseResponse {
    private String mZyOrderId;

    public String getmZyOrderId() {
        return mZyOrderId;
    }

    public int getmOrderStatus() {
        return mOrderStatus;
    }

    private int mOrderStatus;

    public IdealMoneyPayResponse(NetResponse res) {
        super(res);
    }

    @Override
    void parseData(String data) {
        try {
            if (header.result == ResultCode.SUCCESS) {
                JSONObject object = new JSONObject(data);
                mZyOrderId = JSONUtils.getString(object, "urecharge_id", "");
                mOrderStatus = JSONUtils.getInt(object, "order_status", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
