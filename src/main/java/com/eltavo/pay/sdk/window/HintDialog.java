/*
 * Shows a payment-expired notice with a single exit button, configured in onCreate. Clicks on
 * either button are passed unchanged to the listener given to the constructor.
 */
package com.eltavo.pay.sdk.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvirex.account.sdk.R;

public class HintDialog extends Dialog implements View.OnClickListener {
    private String mFrom;
    private HintDialogListener mDialogListener;

    private TextView mTvTitle;
    private TextView mTvExit;
    private TextView mTvNowBind;
    /**
     * The listener is called without a null check on every click, so callers must pass a non-null
     * one.
     */
    public HintDialog(Context context, HintDialogListener iWriteOffDialog){
        super(context,R.style.zhuoyi_dialog);
        mDialogListener = iWriteOffDialog;
    }
    public interface HintDialogListener {
        void onClick(View v);
    }
    @Override
    public void onClick(View v) {
        mDialogListener.onClick(v);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_droi_pay_sdk_hint);
        mTvTitle = (TextView) findViewById(R.id.droi_account_sdk_cert_write_off_tip);
        mTvExit = (TextView) findViewById(R.id.droi_account_sdk_off_confirm);
        mTvNowBind = (TextView) findViewById(R.id.droi_account_sdk_off_cancel);
        mTvTitle.setText("支付过期了哦！");
        mTvExit.setText("退出");
        // The second button is hidden, so only the exit button can deliver clicks. Callers can use
        // v.getId() to tell which button was pressed.
        mTvNowBind.setVisibility(View.GONE);
        mTvExit.setOnClickListener(this);
        mTvNowBind.setOnClickListener(this);
    }
}
