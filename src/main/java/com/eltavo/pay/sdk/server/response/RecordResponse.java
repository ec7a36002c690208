/*
 * Handles the reply to an operation-record upload. parseData marks the upload as done only when
 * the JSON field "isSuccess" is "0", and a missing field counts as "1". The constructor then asks
 * DBHelper to delete rows using OpRecordRequest.uploadIndex.
 */
package com.eltavo.pay.sdk.server.response;

import android.content.Context;

import com.eltavo.pay.sdk.db.DBHelper;
import com.eltavo.pay.sdk.server.ResultCode;
import com.eltavo.pay.sdk.server.request.OpRecordRequest;
import com.eltavo.pay.sdk.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordResponse extends BaseResponse {

    private static final String TAG = "RecordResponse";

    public RecordResponse(NetResponse res, Context context) {
        super(res);
        mContext = context;
        // parseData runs inside super(), before mContext is set: the rows are deleted here
        if (mUploaded) {
            DBHelper.getInstance(mContext).deleteMore(OpRecordRequest.uploadIndex);
        }
    }

    private Context mContext;
    /**
     * Has no initializer, so the value parseData set during super() survives into the rest of the
     * constructor; an initializer would reset it to false first.
     */
    private boolean mUploaded;

    @Override
    void parseData(String data) {
        try {
            if (header.result == ResultCode.SUCCESS) {
                JSONObject object = new JSONObject(data);
                String isSuccess = JSONUtils.getString(object, "isSuccess", "1");
                mUploaded = isSuccess.equals("0");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
