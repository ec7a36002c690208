/*
 * Full-screen notice shown for a result code passed in the launching intent, such as daily or
 * holiday play-time limits, night-time limits, real-name registration requirements and age-based
 * top-up limits. onCreate reads the extras and wires all three buttons to this activity, then
 * initView picks the text. onClick branches on which button was pressed. The confirm and exit
 * buttons call ZYGameManager.constraint only for the free-login type. The certification button
 * adds a login_overtime flag to the stored login JSON and hands it to DroiAuthenticator. Every
 * click closes the activity.
 */
package com.eltavo.pay.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixvirex.sdk.account.DroiAuthenticator;
import com.ixvirex.sdk.account.util.ResUtil;
import com.ixvirex.sdk.account.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class IndulgeCurrencyRefreshActivity extends Activity implements
		View.OnClickListener {

	public static final String FREE_LOGIN = "free_login";
	public static final String CONSUMPTION_TIP = "consumption_tip";
	/**
	 * These keys are not final, unlike the two type values above, so they can be reassigned at
	 * runtime; senders and this activity must use the same strings.
	 */
	public static String TYPE = "type";
	public static String RESULT_CODE = "result_code";
	public static String LOGIN_RESLUT = "login_reslut";
	public static String TIP_CONTENT = "tip_content";

	private TextView mContent;
	private Button mConfirm;
	private TextView mExitGame;
	private TextView mCert;

	private String mType;
	private int mResultCode;
	private String mTipContent;
	private String mLoginReslut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Orientation is applied before the layout is inflated; the soft-input mode, which keeps
		// the keyboard hidden and resizes the window, is only set when the resulting orientation
		// is portrait.
		Utils.setScreenOrientation(IndulgeCurrencyRefreshActivity.this);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
							| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		// Layout and view ids are looked up by resource name through ResUtil, so renaming a
		// resource breaks these lookups at runtime, not at compile time.
		setContentView(ResUtil.getLayoutId(getApplicationContext(),
				"layout_droi_pay_sdk_indulgecurrency"));

		mContent = (TextView) findViewById(ResUtil.getId(
				getApplicationContext(),
				"droi_account_sdk_indulgecurrency_content"));
		mConfirm = (Button) findViewById(ResUtil.getId(
				getApplicationContext(), "droi_account_sdk_indulgecurrency_btn"));
		mExitGame = (TextView) findViewById(ResUtil.getId(
				getApplicationContext(), "droi_account_sdk_exitgame_btn"));
		mCert = (TextView) findViewById(ResUtil.getId(
				getApplicationContext(), "droi_account_sdk_certhint_btn"));
		mType = getIntent().getStringExtra(TYPE);
		// A missing result code defaults to 0, which matches no branch in initView, so the
		// layout's own text stays.
		mResultCode = getIntent().getIntExtra(RESULT_CODE, 0);
		mTipContent = getIntent().getStringExtra(TIP_CONTENT);
		mLoginReslut = getIntent().getStringExtra(LOGIN_RESLUT);

		mConfirm.setOnClickListener(this);
		mExitGame.setOnClickListener(this);
		mCert.setOnClickListener(this);

		initView();

	}

	private void initView() {
		// Codes 6001 and 6002 show the tip text supplied by the sender; every other handled code
		// shows a fixed message.
		if (mResultCode == 6001 || mResultCode == 6002) {
			mContent.setText(mTipContent);
		}
		if (mResultCode == 2001) {
			mContent.setText("亲爱的用户：\n根据国家为预防青少年过度游戏规定:每日游戏累计不得超过1.5小时");
		} else if (mResultCode == 2002) {
			mContent.setText("亲爱的用户：\n根据国家为预防青少年过度游戏规定:法定节假日每日游戏累计不得超过3小时");
		}
		if (mResultCode == 2003) {
			mContent.setText("亲爱的用户：\n根据国家为预防青少年过度游戏规定:每日22时至次日8时，不得为未成年人提供游戏服务");
		}

		// 2004 is the only code that changes the buttons: exit and certification become visible
		// and confirm is hidden, so only that case can reach the certification branch of onClick.
		if (mResultCode == 2004) {
			mContent.setText("未实名账号15天内游戏总时长限制在1小时以内");
			mExitGame.setVisibility(View.VISIBLE);
			mCert.setVisibility(View.VISIBLE);
			mConfirm.setVisibility(View.GONE);
			mExitGame.setText("退出游戏");
		}

		if (mResultCode == 2005) {
			mContent.setText("亲爱的用户：\n根据国家新闻出版署发布《关于防止未成年人沉迷网络游戏的通知》，所有游戏用户需使用有效身份证进行实名制注册。");
		}

		if (mResultCode == 3001) {
			mContent.setText("亲爱的用户：\n根据国家为预防青少年过度游戏规定:不得为8周岁以下用户提供付费业务");
		}

		if (mResultCode == 3002) {
			mContent.setText("亲爱的用户：\n根据国家为预防青少年过度游戏规定:8周岁以上未满16周岁用户，单次充值不得超过50元人民币");
		}

		if (mResultCode == 3003) {
			mContent.setText("亲爱的用户：\n根据国家为预防青少年过度游戏规定:8周岁以上未满16周岁用户，每月充值金额累计不得超过200元人民币");
		}

		if (mResultCode == 3004) {
			mContent.setText("亲爱的用户：\n根据国家为预防青少年过度游戏规定:16周岁以上未满18周岁用户，单次充值金额不得超过100元人民币");
		}

		if (mResultCode == 3005) {
			mContent.setText("亲爱的用户：\n根据国家为预防青少年过度游戏规定:16周岁以上未满18周岁用户，每月累计充值金额不得超过400元人民币");
		}
	}

	@Override
	public void onClick(View v) {

		int viewId = v.getId();

		// Confirm and exit share one path. Any other clicked view, which among the registered
		// listeners is only the certification button, falls to the else branch.
		if (viewId == ResUtil.getId(IndulgeCurrencyRefreshActivity.this,
				"droi_account_sdk_indulgecurrency_btn")
				|| viewId == ResUtil.getId(IndulgeCurrencyRefreshActivity.this,
						"droi_account_sdk_exitgame_btn")) {
			if (TextUtils.equals(mType, FREE_LOGIN)) {
				ZYGameManager.constraint(this);
			}
		} else {
			try {
				// If the stored login result fails to parse, the exception is only printed,
				// nothing is sent, and the activity still finishes.
				JSONObject lin = new JSONObject(this.mLoginReslut);
				lin.put("login_overtime", true);
				DroiAuthenticator.getInstance(IndulgeCurrencyRefreshActivity.this).intentNotification(
								IndulgeCurrencyRefreshActivity.this, lin.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs after either branch, so every click dismisses the notice.
		finish();

	}

}
