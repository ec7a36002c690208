package com.ixvirex.sdk.account.task;

import com.ixvirex.sdk.account.TaskListener;

import java.util.Map;

/**
 * Sets a new password for the phone an SMS code was sent to.
 */
public class ResetPasswordTask extends AccountTask<String> {
    private final Map<String, String> mParams;

    public ResetPasswordTask(String smsToken, String newPassword, String smsCode, String appId, String packageName, TaskListener<String> listener) {
        super(listener);
        mParams = form("smstoken", smsToken, "passwd", newPassword, "randcode", smsCode, "appid", appId,
                "pkg", packageName);
    }

    @Override
    protected String request() {
        return post("account/resetpasswd", mParams);
    }
}
