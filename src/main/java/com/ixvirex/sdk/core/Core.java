package com.ixvirex.sdk.core;

import android.content.Context;

import com.ixvirex.sdk.core.priv.CorePriv;
import com.ixvirex.sdk.core.priv.SkvStore;

/**
 * Entry of the SDK core: the host app names its channel, then initializes the core.
 */
public class Core
{
    private static final String SKV_CHANNEL = "Channel";

    private static String channelName;

    public static void setChannelName(String name) {
        channelName = name;
    }

    /**
     * Sets up the context, app id and device id, and puts the channel among the SDK statistics
     * that the APM sync uploads when they change.
     */
    public static void initialize(Context context) {
        CorePriv.initialize(context);
        if (channelName != null) {
            SkvStore.getInstance().put(SKV_CHANNEL, channelName);
        }
    }
}
