package com.ixvirex.sdk.account;

import android.Manifest;

import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;

/**
 * Values shared by the account screens and tasks.
 */
public class Constants {
    /** Runtime permissions needed before a screenshot is saved to external storage. */
    public static String[] DROI_PAY_PLUGIN_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** 1 landscape, 0 portrait, else unspecified; set from the theme given to initAccount. */
    public static int SCREEN_ORIENTATION = -1;

    /** Setting that holds the account server's base URL, ending in "/". */
    private static final String SETTING_SERVER_URL = "droi_account_server_url";

    /**
     * Full URL of an account server request.
     */
    public static String getServerUrl(String path) {
        return DroiAccountSDKCoreHelper.getSetting(SETTING_SERVER_URL) + path;
    }
}
