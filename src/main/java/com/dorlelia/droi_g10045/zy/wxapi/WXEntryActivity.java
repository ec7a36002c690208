package com.dorlelia.droi_g10045.zy.wxapi;

import com.ixvirex.sdk.account.BaseWXActivity;

/**
 * WeChat delivers the answer of a WeChat sign-in to <application package>.wxapi.WXEntryActivity.
 */
public class WXEntryActivity extends BaseWXActivity {
}
