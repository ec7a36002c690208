/*
 * Shows a hint dialog in one of two modes and forwards each click, with its view, to the listener
 * given to the constructor. With a from value of "bind_phone", it urges binding a phone number and
 * shows both an exit button and a bind-now button. Any other value, including null, shows only an
 * exit button with an expired-payment message. The caller tells the buttons apart by the clicked
 * view's id.
 */
package com.ixvirex.sdk.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixvirex.sdk.account.util.ResUtil;

public class BindPhoneHintDialog extends Dialog implements View.OnClickListener{
	private TextView mTvTitle;
	private TextView mTvExit;
	private TextView mTvNowBind;
	private BindPhoneHintDialogListener mDialogListener;
	private String mFrom;

	public BindPhoneHintDialog(Context context, String from, BindPhoneHintDialogListener listener) {
		super(context, R.style.droi_account_sdk_dialog_activity_style);
		mDialogListener = listener;
		// Kept so that onCreate, which runs after the content view is set, can choose the texts.
		mFrom = from;
	}

	@Override
	public void onClick(View v) {
		// No null check is made, so the listener passed in must not be null.
		mDialogListener.onClick(v);
	}
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getLayoutId(getContext(),"layout_droi_account_sdk_writeoff"));
		mTvTitle = findViewById(ResUtil.getId(getContext(), "droi_account_sdk_cert_write_off_tip"));
		mTvExit = findViewById(ResUtil.getId(getContext(), "droi_account_sdk_off_confirm"));
		mTvNowBind = findViewById(ResUtil.getId(getContext(), "droi_account_sdk_off_cancel"));
		if (TextUtils.equals(mFrom, "bind_phone")) {
			mTvTitle.setText("为防止由于第三方服务问题导致的账号和内容丢失,建议您绑定手机号后再继续使用");
			mTvExit.setText("仍然退出");
			mTvNowBind.setText("现在绑定");
			mTvNowBind.setVisibility(View.VISIBLE);
		} else {
			mTvTitle.setText("支付请求过期");
			mTvExit.setText("退出");
			// GONE also removes the button's space, leaving exit as the only choice.
			mTvNowBind.setVisibility(View.GONE);
		}
		mTvExit.setOnClickListener(this);
		mTvNowBind.setOnClickListener(this);
	}

	public interface BindPhoneHintDialogListener {
		void onClick(View v);
	}
}
