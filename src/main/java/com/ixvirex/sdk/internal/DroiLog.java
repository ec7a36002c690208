/*
 * Forwards each level to the matching android.util.Log call under the caller's tag. The Throwable
 * overloads of d and e log the throwable's toString as the message together with its stack trace,
 * while w hands the throwable over on its own.
 */
package com.ixvirex.sdk.internal;

import android.util.Log;

/**
 * The SDK's log: android.util.Log under the caller's tag.
 */
public class DroiLog {
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, Throwable t) {
        Log.d(tag, t.toString(), t);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, Throwable t) {
        Log.w(tag, t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag, t.toString(), t);
    }
}
