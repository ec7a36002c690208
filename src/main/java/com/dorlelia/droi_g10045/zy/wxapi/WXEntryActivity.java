package com.dorlelia.droi_g10045.zy.wxapi;

import android.os.Bundle;

import com.ixvirex.sdk.account.BaseWXActivity;
import com.ixvirex.sdk.account.DroiAccount;

/**
 * WeChat delivers the answer of a WeChat sign-in to <application package>.wxapi.WXEntryActivity.
 */
public class WXEntryActivity extends BaseWXActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // WeChat may start this screen in a new process, before the app has set up the SDK
        if (DroiAccount.mIWXAPI == null) {
            DroiAccount.initialize(this);
        }
        super.onCreate(savedInstanceState);
    }
}
