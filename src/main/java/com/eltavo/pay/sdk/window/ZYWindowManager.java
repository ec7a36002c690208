/*
 * Keeps at most one floating window view in static fields and adds it to or removes it from the
 * system WindowManager. createZYFloatWindow builds the view from the five feature flags and
 * attaches it only when none is attached. removeZYFloatWindow detaches both the view and its right
 * cover layout. After that, a new create call can build a fresh view.
 */
package com.eltavo.pay.sdk.window;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

public class ZYWindowManager {

    /**
     * When this is non-null, the view is attached. Both methods test it to decide whether to act.
     */
    private static ZYFloatWindowView mFloatWindowView;
    private static WindowManager mWindowManager;

    /**
     * 创建一个 异常小窗口并传递状态
     *
     * @param context              context
     */
    public static void createZYFloatWindow(Context context, boolean giftSupport, boolean strategySupport, boolean payPointSupport, boolean activityPointSupport,boolean giftPointSupport) {
        mWindowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        try {
            // Calls made while a view is attached are ignored, including any new flag values
            // passed in.
            if(mFloatWindowView == null) {
                mFloatWindowView = new ZYFloatWindowView(context, giftSupport, strategySupport, payPointSupport, activityPointSupport,giftPointSupport);
                mFloatWindowView.setParams(mFloatWindowView.getLayoutParams());
                mWindowManager.addView(mFloatWindowView, mFloatWindowView.getLayoutParams());
            }
        } catch (Exception e) {
            Log.e("ZYWindowManager", "createZYFloatWindow Error");
            e.printStackTrace();
            // Clearing the field after a failed build or add lets a later call try again.
            mFloatWindowView = null;
        }
    }

    /**
     * 将异常窗口remove
     *
     * @param context context
     */
    public static void removeZYFloatWindow(Context context) {
        try {
            if(mFloatWindowView != null) {
                mWindowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
                // If either removal throws, the catch below skips the reset, so the field stays
                // non-null and later creates are ignored.
                mWindowManager.removeViewImmediate(mFloatWindowView);
                mWindowManager.removeViewImmediate(mFloatWindowView.getRightCoverLayout());
                mFloatWindowView = null;
            }
        } catch (Exception e) {
            Log.e("ZYWindowManager", "removeZYFloatWindow Error");
        }
    }
}
