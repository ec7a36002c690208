package com.ixvirex.sdk.account.task;

import android.content.Context;

import com.ixvirex.sdk.account.TaskListener;

import java.util.Map;

/**
 * Creates a guest account; the reply holds its name (anonym) and password (passwd).
 */
public class DroiAnonymRegisterTask extends AccountTask<String> {
    private final Map<String, String> mParams;

    public DroiAnonymRegisterTask(Context context, String appId, String packageName, TaskListener<String> listener) {
        super(listener);
        mParams = form("appid", appId, "pkg", packageName);
    }

    @Override
    protected String request() {
        return post("account/anonym", mParams);
    }
}
