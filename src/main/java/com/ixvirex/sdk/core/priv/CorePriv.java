package com.ixvirex.sdk.core.priv;

import android.content.Context;

import java.util.UUID;

/**
 * What the core knows of its host app: the application context, the app id and the device id.
 * Core.initialize sets them up before anything reports.
 */
public class CorePriv
{
    private static final String SETTING_APP_ID = "droi_core_app_id";
    private static final String STORE_NAME = "core";
    private static final String KEY_DEVICE_ID = "device_id";

    public static String appId;
    private static Context context;
    private static String deviceId;

    /**
     * The app id comes from the setting droi_core_app_id. The device id is made once, 32 hex
     * characters, and kept in the local store, so appId and deviceId stay within the 76 bytes
     * the APM records leave for them.
     */
    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
        appId = getSetting(SETTING_APP_ID);
        LocalStore store = LocalStore.open(STORE_NAME);
        String id = store.get(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            store.put(KEY_DEVICE_ID, id);
        }
        deviceId = id;
    }

    public static Context getContext() {
        return context;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    /**
     * A string resource of the app read by name, or null when there is none or no context yet.
     */
    public static String getSetting(String name) {
        if (context == null) {
            return null;
        }
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
