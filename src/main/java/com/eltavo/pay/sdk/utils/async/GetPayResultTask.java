/*
 * Queries one order's payment result in the background and reports to the listener on the UI
 * thread. If no network is up, it first switches mobile data on and waits up to about ten seconds.
 * No progress dialog is shown.
 */
package com.eltavo.pay.sdk.utils.async;

import android.content.Context;
import android.os.AsyncTask;

import com.eltavo.pay.sdk.server.KKInnerApi;
import com.eltavo.pay.sdk.server.response.PayResultResponse;
import com.eltavo.pay.sdk.utils.NetworkUtils;

public class GetPayResultTask extends AsyncTask<Void, Void, Void> {

    public static final int PAY_HANDLE = 0;
    public static final int PAY_SUCCESS = 1;
    public static final int PAY_FAILED = 2;
    public static final int PAY_QUERY_FAILED = 3;

    private Context mContext;
    private OnGetPayResultListener mOnGetPayResultListener;
    private String mOrderId;
    private PayResultResponse mPayResultResponse;

    public interface OnGetPayResultListener {
        void onPayResultListener(String orderId, int orderStatus);

        void onGetResultFailed();
    }

    public GetPayResultTask(Context context, String orderId, OnGetPayResultListener listener) {
        mOrderId = orderId;
        mContext = context;
        mOnGetPayResultListener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(mContext);

        // Uses the same polling as BaseTask: 500 ms steps until connected, or about 10 s from
        // before the switch. An interrupt during sleep is caught and ends the wait early.
        if (!isNetworkAvailable) {
            long timeStart = System.currentTimeMillis();
            NetworkUtils.openGprs(mContext);
            long timeEnd = System.currentTimeMillis();

            try {
                while (!isNetworkAvailable && (timeEnd - timeStart) <= 10 * 1000) {
                    Thread.currentThread().sleep(500);
                    isNetworkAvailable = NetworkUtils.isNetworkAvailable(mContext);
                    timeEnd = System.currentTimeMillis();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The query is sent even when the network never came up.
        mPayResultResponse = KKInnerApi.getPayResult(mOrderId);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (mPayResultResponse != null && mOnGetPayResultListener != null) {
            String orderId = mPayResultResponse.getmOrderId();
            int orderStatus = mPayResultResponse.getmOrderStatus();
            // Status 0 and 3 both go to onGetResultFailed. Status 1, 2 and any other value go to
            // onPayResultListener; for example, status 1 passes the response's order id together
            // with 1.
            if (orderStatus == PAY_QUERY_FAILED || orderStatus == PAY_HANDLE) {
                mOnGetPayResultListener.onGetResultFailed();
            } else {
                mOnGetPayResultListener.onPayResultListener(orderId, orderStatus);
            }
        } else {
            // A null response also yields onGetResultFailed.
            if (mOnGetPayResultListener != null) {
                mOnGetPayResultListener.onGetResultFailed();
            }

        }
    }
}
