package com.ixvirex.sdk.account.task;

import com.ixvirex.sdk.account.TaskListener;

import java.util.Map;

/**
 * Creates the account of the phone an SMS code was sent to (the SMS token stands for it); the reply is a login reply.
 */
public class DroiRegisterTask extends AccountTask<String> {
    private final Map<String, String> mParams;

    public DroiRegisterTask(String smsToken, String password, String regType, String appId, String packageName,
            String smsCode, TaskListener<String> listener) {
        super(listener);
        mParams = form("smstoken", smsToken, "passwd", password, "regtype", regType, "appid", appId,
                "pkg", packageName, "randcode", smsCode);
    }

    @Override
    protected String request() {
        return post("account/register", mParams);
    }
}
