package com.ixvirex.sdk.analytics.priv;

import android.content.Context;

import com.ixvirex.sdk.internal.DroiLog;

/**
 * SDK analytics: each record (header "type|pid|sid|lp" and JSON content) is written to the log.
 */
public class AnalyticsModule {
    private static final String TAG = "AnalyticsModule";

    private final Context mContext;

    public AnalyticsModule(Context context) {
        mContext = context;
    }

    public void send(int pid, String header, String content) {
        if (mContext == null || content == null) {
            return;
        }
        DroiLog.i(TAG, pid + " " + header + " " + content);
    }
}
