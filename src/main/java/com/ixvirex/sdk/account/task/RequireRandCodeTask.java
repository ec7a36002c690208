package com.ixvirex.sdk.account.task;

import com.ixvirex.sdk.account.TaskListener;

import java.util.Map;

/**
 * Has an SMS code sent to a phone for an action (userreg, resetpasswd, bindmobile); the reply holds the SMS token.
 */
public class RequireRandCodeTask extends AccountTask<String> {
    private final Map<String, String> mParams;

    public RequireRandCodeTask(String phone, String action, String appId, String packageName, String openid,
            String token, TaskListener<String> listener) {
        super(listener);
        mParams = form("phone", phone, "action", action, "appid", appId, "pkg", packageName,
                "openid", openid, "token", token);
    }

    @Override
    protected String request() {
        return post("account/randcode", mParams);
    }
}
