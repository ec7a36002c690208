/*
 * Shows a certification hint whose close control picks the next step from the type extra and then
 * finishes the activity. For free_login it asks the DroiAuthenticator singleton to show its cert
 * hint dialog. For anonym_login it starts anonymous authentication with this activity. For any
 * other value it returns RESULT_OK to the caller. The window is resized only on configuration
 * changes, not on first creation.
 */
package com.ixvirex.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;

import com.ixvirex.sdk.account.util.ResUtil;

public class CertHintLandActivity extends Activity {
	private LinearLayout mLlClose;
	private String mType;
	/**
	 * Extra key under which the launcher passes the type that the close handler checks.
	 */
	public static String TYPE = "type";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		setContentView(ResUtil.getLayoutId(getApplicationContext(), "layout_droi_account_sdk_certhint"));

		mLlClose = findViewById(ResUtil.getId(getApplicationContext(), "droi_account_sdk_certhint_close"));
		Intent intent = getIntent();
		mType = intent.getStringExtra(TYPE);
		final DroiAuthenticator authenticator = DroiAuthenticator.getInstance(this);
		mLlClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.equals(mType, "free_login")){
					authenticator.showCertHintDialog();
				} else if (TextUtils.equals(mType, "anonym_login")) {
					authenticator.anonymAuthCert(CertHintLandActivity.this);
				} else {
					Intent intent = new Intent();
					CertHintLandActivity.this.setResult(RESULT_OK, intent);
				}
				// All three branches reach this finish.
				CertHintLandActivity.this.finish();
			}
		});
	}

	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Android calls this only when the activity handles configuration changes itself;
		// otherwise it recreates the activity, and this sizing does not run.
		resizeActivityIfNecessary();
	}

	private void resizeActivityIfNecessary () {
		int orientation = this.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			LayoutParams params = this.getWindow().getAttributes();
			// Landscape takes 80% of the screen width, truncated to whole pixels; for example,
			// 1920 px gives 1536 px. Portrait falls back to wrap-content in both directions.
			params.width = (int)(0.8 * outMetrics.widthPixels);
			params.height = LayoutParams.WRAP_CONTENT;
			getWindow().setAttributes(params);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT){
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.width = LayoutParams.WRAP_CONTENT;
			params.height = LayoutParams.WRAP_CONTENT;
			this.getWindow().setAttributes(params);
		}
	}
}
