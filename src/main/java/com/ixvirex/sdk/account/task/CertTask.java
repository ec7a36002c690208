/*
 * Collects the certification form once, at construction, and posts it to account/cert when the
 * task runs through AccountTask. The listener given to the constructor receives the reply string.
 */
package com.ixvirex.sdk.account.task;

import android.app.Activity;

import com.ixvirex.sdk.account.TaskListener;

import java.util.Map;

/**
 * Real-name certification of the signed-in account with the captcha shown for its token.
 */
public class CertTask extends AccountTask<String> {
    private final Map<String, String> mParams;

    public CertTask(Activity activity, String realName, String idNumber, String imageCode, String openid,
            String token, String appId, String packageName, TaskListener<String> listener) {
        super(listener);
        // The arguments pair up as form name, then value, so each key sits just before what it
        // carries.
        mParams = form("realname", realName, "idno", idNumber, "vcode", imageCode, "openid", openid,
                "token", token, "appid", appId, "pkg", packageName);
    }

    @Override
    protected String request() {
        return post("account/cert", mParams);
    }
}
