package com.ixvirex.sdk.account.task;

import com.ixvirex.sdk.account.TaskListener;

import java.util.Map;

/**
 * Binds a phone and password to the account the SMS token was asked for; the reply is a login reply.
 */
public class BindPhoneTask extends AccountTask<String> {
    private final Map<String, String> mParams;

    public BindPhoneTask(String phone, String password, String randCode, String randToken, String appId,
            String packageName, String sdkVersion, TaskListener<String> listener) {
        super(listener);
        mParams = form("phone", phone, "passwd", password, "randcode", randCode, "smstoken", randToken,
                "appid", appId, "pkg", packageName, "sdkver", sdkVersion);
    }

    @Override
    protected String request() {
        return post("account/bindphone", mParams);
    }
}
