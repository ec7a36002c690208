package com.ixvirex.sdk.account;

import android.app.Activity;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;

public class WeakOnDismissListener implements DialogInterface.OnDismissListener {
    WeakReference<Activity> mObjectReference;

 WeakOnDismissListener(Activity object) {
        mObjectReference = new WeakReference<Activity>(object);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Activity activity = mObjectReference.get();
        if (activity != null) {
            activity.finish();
        }
    }
}
