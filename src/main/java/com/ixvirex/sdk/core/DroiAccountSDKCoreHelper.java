package com.ixvirex.sdk.core;

import android.content.Context;

import com.ixvirex.sdk.account.util.ResUtil;

/**
 * The account SDK's settings, read by name from the app's string resources
 * (res/values/settings_account.xml).
 */
public class DroiAccountSDKCoreHelper {
    private static final String SETTING_APP_ID = "droi_account_app_id";

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * The account app id sent with every request.
     */
    public static String getAppId() {
        return getSetting(SETTING_APP_ID);
    }

    /**
     * A setting's value, or "" when there is none or the SDK is not initialized.
     */
    public static String getSetting(String name) {
        if (sContext == null) {
            return "";
        }
        int id = ResUtil.getStringId(sContext, name);
        return id == 0 ? "" : sContext.getString(id);
    }
}
