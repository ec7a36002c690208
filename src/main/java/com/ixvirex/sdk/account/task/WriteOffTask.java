/*
 * Posts a write-off request for the signed-in account's openid and token. Both steps use the same
 * endpoint and differ only in the type field.
 */
package com.ixvirex.sdk.account.task;

import com.ixvirex.sdk.account.TaskListener;

import java.util.Map;

/**
 * Write-off of the signed-in account: 1001 lists its apps, 1002 deletes it.
 */
public class WriteOffTask extends AccountTask<String> {
    private final Map<String, String> mParams;

    public WriteOffTask(int requestType, String openid, String token, String appId, String packageName, TaskListener<String> listener) {
        super(listener);
        // The int request type is sent as its decimal text, so 1002 goes out as "1002".
        mParams = form("type", String.valueOf(requestType), "openid", openid, "token", token, "appid", appId,
                "pkg", packageName);
    }

    @Override
    protected String request() {
        return post("account/writeoff", mParams);
    }
}
