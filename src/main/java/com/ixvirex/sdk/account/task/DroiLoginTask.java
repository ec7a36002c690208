package com.ixvirex.sdk.account.task;

import android.content.Context;

import com.ixvirex.sdk.account.TaskListener;

import java.util.Map;

/**
 * Signs in with an account name (phone, e-mail or guest name) and password; the reply is a login reply.
 */
public class DroiLoginTask extends AccountTask<String> {
    private final Map<String, String> mParams;

    public DroiLoginTask(Context context, String username, String password, String appId, String packageName,
            String sdkVersion, TaskListener<String> listener) {
        super(listener);
        mParams = form("username", username, "passwd", password, "appid", appId, "pkg", packageName,
                "sdkver", sdkVersion);
    }

    @Override
    protected String request() {
        return post("account/login", mParams);
    }
}
