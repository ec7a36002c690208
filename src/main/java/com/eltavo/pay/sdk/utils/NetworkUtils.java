package com.eltavo.pay.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state, and mobile data switched on for a request and off again afterwards (only
 * where the system lets the app do it).
 */
public class NetworkUtils {
	private static boolean sDataOpened;

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * @return the ConnectivityManager type of the active network, or -1 without one
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info == null ? -1 : info.getType();
	}

	public static void openGprs(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null && !tm.isDataEnabled()) {
				tm.setDataEnabled(true);
				sDataOpened = true;
			}
		} catch (Exception e) {
			// without MODIFY_PHONE_STATE the app can't switch it
			LogUtil.e("openGprs: " + e);
		}
	}

	/**
	 * Switches mobile data off only when openGprs switched it on.
	 */
	public static void closeGprs(Context context) {
		if (!sDataOpened || context == null) {
			return;
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			tm.setDataEnabled(false);
			sDataOpened = false;
		} catch (Exception e) {
			LogUtil.e("closeGprs: " + e);
		}
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		if (context == null) {
			return null;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (Exception e) {
			LogUtil.e("needs android.permission.ACCESS_NETWORK_STATE: " + e);
			return null;
		}
	}
}
