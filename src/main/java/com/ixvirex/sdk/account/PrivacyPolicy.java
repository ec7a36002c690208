/*
 * Displays the privacy policy HTML bundled in the app's assets inside a WebView, with a title-bar
 * icon that closes the screen. onCreate inflates the layout by resource name, configures the
 * WebView through initWebView before loading the page, and then wires the back icon to finish.
 */
package com.ixvirex.sdk.account;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixvirex.sdk.account.util.ResUtil;
import com.ixvirex.sdk.account.util.Utils;

public class PrivacyPolicy extends Activity {
    
    private WebView mWebView;
    private View mBackBtn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setScreenOrientation(this);
        int privacyViewLayoutId = ResUtil
                .getLayoutId(getApplicationContext(), "layout_droi_account_sdk_privacy_policy");
        setContentView(privacyViewLayoutId);
        mWebView = findViewById(ResUtil.getId(getApplicationContext(), "droi_account_sdk_privacy_webview"));
        initWebView();
        // The page is loaded only after initWebView, so the scale, zoom and JavaScript settings
        // already apply to the first load.
        mWebView.loadUrl("file:///android_asset/droi_account_sdk_privacy_policy.html");
        mBackBtn = findViewById(ResUtil
        .getId(getApplicationContext(), "droi_account_sdk_privacy_title_icon"));

        mBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PrivacyPolicy.this.finish();
            }
        });
    }

    /**
     * Sets a 100% initial scale with zoom and wide-viewport support, then tunes the default zoom
     * to the screen density. Densities other than the three checked fall to MEDIUM, the same as
     * mdpi.
     */
    private void initWebView() {
        mWebView.setInitialScale(100);
        mWebView.setLongClickable(true);
        mWebView.setClickable(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setBuiltInZoomControls(true);
        webSetting.setSupportZoom(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setJavaScriptEnabled(true);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int density = metrics.densityDpi;

        if (density == DisplayMetrics.DENSITY_HIGH) {
            webSetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            // On hdpi screens this 75% initial scale replaces the 100% set at the top of the
            // method.
            mWebView.setInitialScale(75);
        } else if (density == DisplayMetrics.DENSITY_MEDIUM) {
            webSetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (density == DisplayMetrics.DENSITY_XHIGH) {
            webSetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webSetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
    }
    
    /**
     * Takes a View so it can serve as a click handler. It defers to onBackPressed, which finishes
     * the activity by default.
     */
    public void onBack(View v) {
        onBackPressed();
    }
}
