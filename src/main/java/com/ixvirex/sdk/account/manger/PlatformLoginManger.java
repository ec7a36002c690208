package com.ixvirex.sdk.account.manger;

import com.ixvirex.sdk.account.listener.ZYPlatformLoginListener;

/**
 * Holds the login screen's listener for third-party sign-ins that come back through another
 * activity (WeChat's entry activity).
 */
public class PlatformLoginManger {
    public static ZYPlatformLoginListener mLoginListener;

    public static void setPlatformLoginListener(ZYPlatformLoginListener listener) {
        mLoginListener = listener;
    }
}
