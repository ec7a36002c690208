/*
 * Finishes an activity when a dialog it is attached to is dismissed, holding the activity only
 * through a weak reference; if the activity has already been collected, dismissal does nothing.
 */
package com.ixvirex.sdk.account;

import android.app.Activity;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;

public class WeakOnDismissListener implements DialogInterface.OnDismissListener {
    WeakReference<Activity> mActivityReference;

 WeakOnDismissListener(Activity activity) {
        mActivityReference = new WeakReference<Activity>(activity);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Activity activity = mActivityReference.get();
        if (activity != null) {
            activity.finish();
        }
    }
}
