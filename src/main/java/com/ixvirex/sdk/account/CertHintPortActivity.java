/*
 * Shows a certification hint screen. Its close control chooses the next step from the "type"
 * extra: for "free_login" the shared DroiAuthenticator shows its cert hint dialog, and for
 * "anonym_login" it starts anonymous certification with this activity. For any other value,
 * including a missing extra, RESULT_OK is set for the caller. The activity then finishes in every
 * case. On configuration changes the window is resized to fit the orientation.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;

import com.ixvirex.sdk.account.util.ResUtil;

public class CertHintPortActivity extends Activity {
    private LinearLayout mLlClose;

    private String mType;
    public static String TYPE = "type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The soft-input mode is applied only when the activity is created in portrait; later
        // rotations do not change it.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        setContentView(ResUtil.getLayoutId(getApplicationContext(), "layout_droi_account_sdk_certhint"));
        mLlClose = findViewById(ResUtil.getId(getApplicationContext(), "droi_account_sdk_certhint_close"));
        // The extra may be null, and TextUtils.equals accepts null, so a missing type falls
        // through to the RESULT_OK branch.
        mType = getIntent().getStringExtra(TYPE);
        DroiAuthenticator authenticator=DroiAuthenticator.getInstance(this);
        mLlClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals(mType, "free_login")) {
                    authenticator.showCertHintDialog();
                }else if (TextUtils.equals(mType, "anonym_login")) {
                    authenticator.anonymAuthCert(CertHintPortActivity.this);
                }else{
                    Intent intent=new Intent();
                    setResult(RESULT_OK,intent);
                }
                // Runs after every branch, so the hint screen never stays open once close is
                // tapped.
                finish();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this instead of recreating the activity only when the activity handles the
        // change itself, so the window size must be recomputed here.
        resizeActivityIfNecessary();
    }

    private void resizeActivityIfNecessary() {
        int ori = getResources().getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            Window window = this.getWindow();
            LayoutParams params = window.getAttributes();
            // Landscape width is 80% of the display, e.g. 1080 pixels gives (int) 864.0 = 864,
            // while the height wraps the content.
            params.width = (int) (dm.widthPixels * 0.8);
            params.height = LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            Window window = this.getWindow();
            LayoutParams params = window.getAttributes();
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

}
