package com.eltavo.pay.wx;

import android.Manifest;

/**
 * Permissions the WeChat pay plugin needs before its APK is copied to external storage and
 * installed.
 */
public class Constant {
	public static String[] DROI_PAY_PLUGIN_PERMISSIONS = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE
	};
}
