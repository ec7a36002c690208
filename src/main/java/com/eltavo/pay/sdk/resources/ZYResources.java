/*
 * Looks up string resource ids by name in the package of ZYGameManager's application context. It
 * returns 0 when there is no context or no such string. For example,
 * getStringIdentifier("kk_cancel") resolves the id of the string resource named kk_cancel.
 */
package com.eltavo.pay.sdk.resources;

import android.content.res.Resources;

import com.eltavo.pay.sdk.ZYGameManager;

public class ZYResources {
    private static String getPackageName() {
        // Stays empty when no application context is set.
        String pName = "";
        if (ZYGameManager.getApplicationContext() != null) {
            pName = ZYGameManager.getApplicationContext().getPackageName();
        } else if (ZYGameManager.getApplicationContext() != null) {
            pName = ZYGameManager.getApplicationContext().getPackageName();
        }
        return pName;
    }

    private static Resources getResources() {
        if (ZYGameManager.getApplicationContext() != null) {
            return ZYGameManager.getApplicationContext().getResources();
        }
        return null;
    }

    private static Resources getAppResources() {
        if (ZYGameManager.getApplicationContext() != null) {
            return ZYGameManager.getApplicationContext().getResources();
        }
        return null;
    }

    public static int getStringIdentifier(String resName) {
        Resources resources;
        String pName = getPackageName();
        Resources r = getResources();
        // getIdentifier yields 0 for an unknown name, and that 0 triggers the second lookup
        // through getAppResources.
        int resId = r != null ? r.getIdentifier(resName, "string", pName) : 0;
        if (resId == 0 && (resources = getAppResources()) != null) {
            resId = resources.getIdentifier(resName, "string", pName);
        }
        return resId;
    }
}
