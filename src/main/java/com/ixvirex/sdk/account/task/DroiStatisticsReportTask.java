/*
 * Builds one statistics record at construction and posts it to account/statistics when the task
 * runs. The package name comes from the given context. The app id comes from
 * DroiAccountSDKCoreHelper, which gives "" when it has not been initialized, so the record then
 * goes out with an empty app id.
 */
package com.ixvirex.sdk.account.task;

import android.content.Context;

import com.ixvirex.sdk.account.TaskListener;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;

import java.util.Map;

/**
 * Reports one screen event (page, event text) under the installation's uuid.
 */
public class DroiStatisticsReportTask extends AccountTask<String> {
    private final Map<String, String> mParams;

    public DroiStatisticsReportTask(String uuid, Context context, String page, String event,
            TaskListener<String> listener) {
        super(listener);
        mParams = form("uuid", uuid, "page", page, "event", event, "appid", DroiAccountSDKCoreHelper.getAppId(),
                "pkg", context.getPackageName());
    }

    @Override
    protected String request() {
        return post("account/statistics", mParams);
    }
}
