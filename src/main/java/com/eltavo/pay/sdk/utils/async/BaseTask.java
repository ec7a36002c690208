/*
 * Base background task that shows a non-cancelable progress dialog, makes sure a network is up
 * before a subclass sends its request, and dismisses the dialog at the end. Subclasses call
 * super.doInBackground first and then read mIsNetworkAvailable. They call super.onPostExecute so
 * the dialog closes. Two static helpers open the full-screen recharge activity with a URL.
 */
package com.eltavo.pay.sdk.utils.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.eltavo.pay.sdk.FullScreenRechargeActivity;
import com.eltavo.pay.sdk.entity.PayParams;
import com.eltavo.pay.sdk.utils.NetworkUtils;
import com.eltavo.pay.sdk.utils.ZYResourceUtil;

public class BaseTask extends AsyncTask<Void, Void, Void> {
    /**
     * Written on the worker thread by doInBackground, and false until that has run.
     */
    protected boolean mIsNetworkAvailable = false;
    private Context mContext;
    private ProgressDialog mDialog;
    private String mDialogMessage;

    /**
     * Shared by all tasks; startWebActivity sets it to true and nothing here clears it.
     */
    public static boolean mIsFromFloatView = false;

    public BaseTask(Context context, String message) {
        mContext = context;
        mDialogMessage = message;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Any failure while building or showing the dialog is printed and ignored. The task still
        // runs without a dialog, and mDialog may stay null.
        try {
            mDialog = new ProgressDialog(mContext, ZYResourceUtil.getStyle(mContext, "Pay_DialogBaseTheme"));
            mDialog.setMessage(mDialogMessage);
            mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(false);
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected Void doInBackground(Void... params) {

        mIsNetworkAvailable = NetworkUtils.isNetworkAvailable(mContext);

        // When offline, mobile data is switched on and the network is polled every 500 ms until it
        // is up or more than 10 s have passed since before the switch. For example, if switching
        // takes 2 s, about 17 polls follow.
        if (!mIsNetworkAvailable) {
            long timeStart = System.currentTimeMillis();
            NetworkUtils.openGprs(mContext);
            long timeEnd = System.currentTimeMillis();

            try {
                while (!mIsNetworkAvailable && (timeEnd - timeStart) <= 10 * 1000) {
                    Thread.currentThread().sleep(500);
                    mIsNetworkAvailable = NetworkUtils.isNetworkAvailable(mContext);
                    timeEnd = System.currentTimeMillis();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (mDialog != null) {
            mDialog.dismiss();
        }

    }

    /**
     * Sends the URL as the url extra and the payment parameters as the serializable params extra.
     * params may be null, as LoginCheckTask passes.
     */
    public static void startRechargeActivity(PayParams params, String url, Context context) {
        Intent intent = new Intent(context, FullScreenRechargeActivity.class);
        Bundle bundle = new Bundle();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("url", url);
        bundle.putSerializable("params", params);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startWebActivity(String url, Context context) {
        // Unlike startRechargeActivity, it sends no params extra and raises the float-view flag
        // before launch.
        mIsFromFloatView = true;
        Intent intent = new Intent(context, FullScreenRechargeActivity.class);
        Bundle bundle = new Bundle();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("url", url);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

}
