package com.ixvirex.sdk.account.task;

import com.ixvirex.sdk.account.TaskListener;

import java.util.Map;

/**
 * Signs in with a third-party (qq, wechat) profile {openid, nickname, avatar, gender}; the reply is a login reply.
 */
public class DroiAuthLoginTask extends AccountTask<String> {
    private final Map<String, String> mParams;

    public DroiAuthLoginTask(String thirdJson, String type, String appId, String packageName, String deviceId, TaskListener<String> listener) {
        super(listener);
        mParams = form("thirdinfo", thirdJson, "type", type, "appid", appId, "pkg", packageName,
                "devid", deviceId);
    }

    @Override
    protected String request() {
        return post("account/authlogin", mParams);
    }
}
