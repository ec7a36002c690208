/*
 * Logs app events through DroiLog once initialize has been given a non-null context. Events that
 * arrive before that, or without a context, are dropped.
 */
package com.ixvirex.sdk.analytics;

import android.content.Context;

import com.ixvirex.sdk.internal.DroiLog;

import java.util.Map;

/**
 * App analytics: each event is written to the log with its parameters.
 */
public class DroiAnalytics {
    private static final String TAG = "DroiAnalytics";

    private static boolean sInitialized;

    public static void initialize(Context context) {
        // A later call with null switches logging off again.
        sInitialized = context != null;
    }

    public static void onEvent(Context context, String event) {
        onEvent(context, event, null);
    }

    public static void onEvent(Context context, String event, Map<String, String> params) {
        if (!sInitialized || context == null) {
            return;
        }
        // Without params only the event name is logged; otherwise a space and the map's toString
        // follow it.
        DroiLog.i(TAG, params == null ? event : event + " " + params);
    }
}
