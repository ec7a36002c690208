/*
 * Writes error messages to the Android log under one fixed tag, turning a null message into the
 * text "null".
 */
package com.eltavo.pay.sdk.utils;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "ZYPaySDK";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
