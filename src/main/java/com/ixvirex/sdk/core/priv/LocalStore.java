/*
 * Wraps a private SharedPreferences file named droi_store_ followed by the store name. open reads
 * CorePriv.getContext, which is null until CorePriv.initialize has run.
 */
package com.ixvirex.sdk.core.priv;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A persistent named store of strings, kept in the app's shared preferences.
 */
public class LocalStore
{
    private static final String PREFIX = "droi_store_";

    private final SharedPreferences prefs;

    private LocalStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static LocalStore open(String name) {
        return new LocalStore(CorePriv.getContext().getSharedPreferences(PREFIX + name, Context.MODE_PRIVATE));
    }

    public boolean put(String key, String value) {
        // commit writes synchronously and returns whether the write reached storage, so put blocks
        // the calling thread until it does.
        return prefs.edit().putString(key, value).commit();
    }

    public String get(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }
}
