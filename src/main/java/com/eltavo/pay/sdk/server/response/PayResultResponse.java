/*
 * Reads a payment result reply: on SUCCESS the order id comes from "orderId" and the status from
 * "orderStatus".
 */
package com.eltavo.pay.sdk.server.response;

import com.eltavo.pay.sdk.server.ResultCode;
import com.eltavo.pay.sdk.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultResponse extends BaseResponse {


    private String mOrderId;
    private int mOrderStatus;

    public String getmOrderId() {
        return mOrderId;
    }

    public int getmOrderStatus() {
        return mOrderStatus;
    }

    public PayResultResponse(NetResponse res) {
        super(res);

    }

    @Override
    void parseData(String data) {
        try {
            if (header.result == ResultCode.SUCCESS) {
                // The status is set to 3 before parsing, so a body that is not JSON leaves 3. A
                // valid body without "orderStatus" gives -1, and a result other than SUCCESS
                // leaves 0.
                mOrderStatus = 3;
                JSONObject object = new JSONObject(data);
                mOrderId = JSONUtils.getString(object, "orderId", "");
                mOrderStatus = JSONUtils.getInt(object, "orderStatus", -1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
