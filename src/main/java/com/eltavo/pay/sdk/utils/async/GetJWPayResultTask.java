/*
 * Queries the server for one order's payment result on a background thread, with no dialog and no
 * network wait. On the UI thread it turns the reply into one of three listener callbacks.
 */
package com.eltavo.pay.sdk.utils.async;

import android.content.Context;
import android.os.AsyncTask;

import com.eltavo.pay.sdk.server.KKInnerApi;
import com.eltavo.pay.sdk.server.ResultCode;
import com.eltavo.pay.sdk.server.response.PayResultResponse;

public class GetJWPayResultTask extends AsyncTask<Void, Void, Void> {

    public static final int PAY_HANDLE = 0;
    public static final int PAY_SUCCESS = 1;
    public static final int PAY_FAILED = 2;

    private Context mContext;
    private OnGetJWPayResultListener mOnGetJWPayResultListener;
    private String mOrderId;
    private PayResultResponse mPayResultResponse;

    public interface OnGetJWPayResultListener {
        void onJWPaySuccess();

        void onJWPayFailed();

        void onPayResultHandling(String orderId, int orderStatus);
    }

    public GetJWPayResultTask(Context context, String orderId, OnGetJWPayResultListener listener) {
        mOrderId = orderId;
        mContext = context;
        mOnGetJWPayResultListener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // No connectivity check is made here, unlike GetPayResultTask.
        mPayResultResponse = KKInnerApi.getPayResult(mOrderId);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // An unknown order number is reported as a failure before the status is looked at.
        if (mPayResultResponse != null && mPayResultResponse.getResult() == ResultCode.ERROR_RECHARGE_ORDER_NO_UNEXIST) {
            if (mOnGetJWPayResultListener != null) {
                mOnGetJWPayResultListener.onJWPayFailed();
            }
        } else if (mPayResultResponse != null && mOnGetJWPayResultListener != null) {
            String orderId = mPayResultResponse.getmOrderId();
            int orderStatus = mPayResultResponse.getmOrderStatus();
            // Status 1 maps to success and 2 to failure. Any other value, such as 0, goes to
            // onPayResultHandling together with the order id taken from the response.
            if (orderStatus == PAY_SUCCESS) {
                mOnGetJWPayResultListener.onJWPaySuccess();
            } else if (orderStatus == PAY_FAILED) {
                mOnGetJWPayResultListener.onJWPayFailed();
            } else {
                mOnGetJWPayResultListener.onPayResultHandling(orderId, orderStatus);
            }
        } else {
            if (mOnGetJWPayResultListener != null) {
                mOnGetJWPayResultListener.onJWPayFailed();
            }
        }
    }
}
