/*
 * Forwards account SDK log messages and exceptions to DroiLog at five levels, with every call
 * passing one fixed tag.
 */
package com.ixvirex.sdk.account.util;

import com.ixvirex.sdk.internal.DroiLog;

public class AccountLog {
    /**
     * Each method passes this tag as the first argument to DroiLog.
     */
    public static final String TAG = "DROI_ACCOUNT_SDK";

    public static void v(String msg) {
        DroiLog.v(TAG, msg);
    }

    public static void i(String msg) {
        DroiLog.i(TAG, msg);
    }

    public static void d(String msg) {
        DroiLog.d(TAG, msg);
    }

    public static void w(String msg) {
        DroiLog.w(TAG, msg);
    }

    public static void w(Exception e) {
        DroiLog.w(TAG, e);
    }

    public static void e(String msg) {
        DroiLog.e(TAG, msg);
    }

    public static void e(Exception e) {
        DroiLog.e(TAG, e);
    }
    
}
