package com.tencent.connect.auth;

/**
 * Stand-in for the Tencent QQ SDK (not served by any registry): the signed-in QQ user's app id,
 * openid and access token.
 */
public class QQToken {
    private final String mAppId;
    private String mOpenId;
    private String mAccessToken;

    public QQToken(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }
}
