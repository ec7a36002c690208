/*
 * Shows toasts through one lazily created singleton that keeps a single Toast and reuses it, so a
 * new message replaces the text on screen rather than queuing another toast. Each show is posted
 * to the main looper. A delayed task then cancels the toast one second later. Every new show first
 * removes the pending cancel, so the one-second timer restarts from the latest message.
 */
package com.ixvirex.sdk.account.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class CustomToast {
    private static CustomToast mInstance;
    private Handler mHandler;
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            mToast.cancel();
        }
    };
    private Toast mToast;

    private CustomToast() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    private void showToastImp(final Context context, final String content, final int duration) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(hideRunnable);
                if (mToast != null) {
                    mToast.setText(content);
                } else {
                    // The Toast is created once, with the first caller's context and duration;
                    // later calls change only its text, so their duration argument is not used.
                    mToast = Toast.makeText(context, content, duration);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                }
                mToast.show();
                mHandler.postDelayed(hideRunnable, 1 * 1000);
            }
        });
    }

    public synchronized static void showToast(Context context, String content, int duration) {
        if (context == null) {
            return;
        }
        if (mInstance == null) {
            mInstance = new CustomToast();
        }
        mInstance.showToastImp(context, content, duration);
    }

    public static void showToast(Context context, int resId, int duration) {
        if (context == null || resId < 0)
            return;
        showToast(context, context.getString(resId), duration);
    }

    public static void showToast(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String content) {
        showToast(context, content, Toast.LENGTH_SHORT);
    }
}
