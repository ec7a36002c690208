/*
 * Sends a payment request for the given parameters in the background. On the UI thread it either
 * shows a blocking dialog with the paid amount and the remaining balance, or reports failure to
 * the global recharge listener. Both dialog buttons report success through that listener with the
 * order id from the same response. Mobile data is closed afterwards on either path.
 */
package com.eltavo.pay.sdk.utils.async;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.eltavo.pay.sdk.ZYGameManager;
import com.eltavo.pay.sdk.entity.PayParams;
import com.eltavo.pay.sdk.listener.ZYRechargeListener;
import com.eltavo.pay.sdk.server.KKInnerApi;
import com.eltavo.pay.sdk.server.response.IdealMoneyPayResponse;
import com.eltavo.pay.sdk.utils.NetworkUtils;
import com.eltavo.pay.sdk.utils.ZYResourceUtil;

public class IdealMoneyPayTask extends BaseTask {
    private Context mContext;
    private PayParams mParams;
    private IdealMoneyPayResponse mResponse = null;
    private ZYRechargeListener mListener;
    /**
     * Balance known before payment; the dialog shows this value minus the amount as what remains.
     */
    private float mAccountBalance;

    public IdealMoneyPayTask(Context context, PayParams params, float accountBalance) {
        super(context, context.getString(ZYResourceUtil.getString(context, "request_pay")));

        mContext = context;
        mParams = params;
        mAccountBalance = accountBalance;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Does not call super.doInBackground, so there is no network check or wait. The base
        // dialog is still shown and dismissed.
        mResponse = KKInnerApi.idealMoneyPay(mParams);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Read from ZYGameManager here rather than in the constructor, so the listener current at
        // completion is the one used.
        mListener = ZYGameManager.getZYRechargeListener();

        // Only order status 1 counts as paid. A null response or any other status goes to fail
        // with the server's error text, or with null when there was no response.
        if (mResponse != null && mResponse.getmOrderStatus() == 1) {
            Dialog dialog = createPayDialog();
            dialog.show();
        } else if (mListener != null) {
            mListener.fail(mParams, mResponse != null ? mResponse.getResult().errorMsg : null);
        }

        // Runs on both paths, after the dialog has been shown but before any button is pressed.
        NetworkUtils.closeGprs(mContext);

    }

    private Dialog createPayDialog() {
        final Dialog dialog = new Dialog(mContext, ZYResourceUtil.getStyle(mContext, "zhuoyi_dialog"));
        View view = LayoutInflater.from(mContext).inflate(ZYResourceUtil.getLayout(mContext, "zy_pay_continue_game_layout"), null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView cancel = view.findViewById(ZYResourceUtil.getId(mContext, "zy_pay_dialog_cancel"));
        TextView message = view.findViewById(ZYResourceUtil.getId(mContext, "zy_pay_continue_game_content_text"));
        TextView continueGame = view.findViewById(ZYResourceUtil.getId(mContext, "zy_pay_continue_game_imagebtn_id"));

        String paySuccess = mContext.getString(ZYResourceUtil.getString(mContext, "zy_pay_success"));
        String surplusE = mContext.getString(ZYResourceUtil.getString(mContext, "zy_pay_surplus_E"));
        String e = mContext.getString(ZYResourceUtil.getString(mContext, "zy_pay_E"));
        String amount = "" + mParams.getAmount();
        // The remaining balance is worked out locally, not read from the response: a balance of
        // 100 and an amount of 30 show 70.0.
        String accountAmount = "" + (mAccountBalance - mParams.getAmount());
        message.setText(Html.fromHtml(paySuccess + "<font color=\"#f47525\">" +
                amount + "</font>" + surplusE + "<font color=\"#25c034\">" + accountAmount + "</font>" + e));

        // Cancel and continue behave the same: each reports success and then closes the dialog,
        // which cannot be dismissed any other way.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.success(mParams, mResponse.getmZyOrderId());
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        continueGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mListener != null) {
                    mListener.success(mParams, mResponse.getmZyOrderId());
                }

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
        });

        return dialog;
    }

}
