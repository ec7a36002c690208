/*
 * Each public method fixes a resource type name and passes the lookup to ResUtil.getIdentifier
 * through one private helper, so the way names become ids is decided in a single place.
 */
package com.eltavo.pay.sdk.utils;

import android.content.Context;

import com.ixvirex.sdk.account.util.ResUtil;

/**
 * Ids of the host app's resources, looked up by name (0 when there is none).
 */
public class ZYResourceUtil {

	public static int getLayout(Context context, String name) {
		return get(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return get(context, name, "id");
	}

	public static int getString(Context context, String name) {
		return get(context, name, "string");
	}

	public static int getStyle(Context context, String name) {
		return get(context, name, "style");
	}

	public static int getDimen(Context context, String name) {
		return get(context, name, "dimen");
	}

	public static int getDrawable(Context context, String name) {
		return get(context, name, "drawable");
	}

	/**
	 * The type string is one of the names the public methods pass, such as "layout" or "drawable",
	 * so all lookups differ only in that string.
	 */
	private static int get(Context context, String name, String type) {
		return ResUtil.getIdentifier(context, name, type);
	}
}
