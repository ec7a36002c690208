package com.ixvirex.sdk.account.listener;

/**
 * Told of a third-party (WeChat) sign-in with the user's profile.
 */
public interface ZYPlatformLoginListener {
    void weChartlogin(String openid, String nickname, String headimgurl, String sex);
}
