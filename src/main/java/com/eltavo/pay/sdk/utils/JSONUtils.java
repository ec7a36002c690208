package com.eltavo.pay.sdk.utils;

import org.json.JSONObject;

/**
 * Reads a value from a JSON object, giving the default when the key is absent, null or of
 * another type.
 */
public class JSONUtils {

	public static String getString(JSONObject object, String key, String def) {
		if (object == null || !object.has(key) || object.isNull(key)) {
			return def;
		}
		return object.optString(key, def);
	}

	public static int getInt(JSONObject object, String key, int def) {
		if (object == null || !object.has(key) || object.isNull(key)) {
			return def;
		}
		return object.optInt(key, def);
	}

	public static float getFloat(JSONObject object, String key, float def) {
		if (object == null || !object.has(key) || object.isNull(key)) {
			return def;
		}
		return (float) object.optDouble(key, def);
	}
}
