/*
 * Drives an in-app payment through a separate payment service app and the client app reached
 * through IWXAPI. preparePay stores the order data, checks the client through isWxPayEnable and
 * runtime permissions, and then checkWxPayApk runs InstallAsynTask. The task's result code either
 * launches the service through startPay or shows an install or update dialog, and that dialog's
 * button messages come back to mHandler. Results return as a broadcast handled by WxPayReceiver,
 * which calls the PayResultListener saved by the last preparePay, while InstallReceiver tracks the
 * service package in mShouldStartPay. The order fields are shared state, so each preparePay
 * overwrites the previous payment's data.
 */
package com.eltavo.pay.wx;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.ixvirex.sdk.account.DroiAccount;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.eltavo.pay.sdk.FullScreenRechargeActivity;
import com.eltavo.pay.sdk.account.AccountCommonDialog;
import com.eltavo.pay.sdk.db.DBHelper;
import com.eltavo.pay.sdk.utils.ZYResourceUtil;

import java.util.ArrayList;

public class WxPayManager {

    private Context mContext;
    private Handler mHandler;
    /**
     * These what-codes are compile-time constants even though they are instance fields, which is
     * why handleMessage can use them as case labels; AccountCommonDialog receives one of them
     * together with mHandler.
     */
    public final int PAY_APK_INSTALL = 0;
    public final int PAY_APK_UPDATE = 1;
    public final int WX_APK_UPDATE = 2;
    private Dialog mInstallDialog;
    private InstallAsynTask mInstallAsynTask;

    /**
     * Order data copied in by preparePay and read only when startPay builds the launch intent.
     */
    private String mPrePayId;
    private String mWxApikey;
    private String mMchId;
    private IWXAPI mApi;
    public final String ZY_WX_PAY_ACTION = "com.eltavo.pay.sdk.WX_PAY";
    public static final String ZY_WX_PAY_RESULT_ACTION = "com.eltavo.pay.sdk.WX_PAY_RESULT";

    /**
     * Progress dialog shown while the service runs; its showing state also serves as the guard
     * that keeps startPay from launching twice.
     */
    private ProgressDialog mDialog;

    /**
     * Cleared by each preparePay, set by InstallReceiver when the service package is added or
     * replaced, and cleared again when it is removed.
     */
    private boolean mShouldStartPay = false;
    private PayResultListener mPayResultListener;

    public WxPayManager(Context context) {
        // Created with no looper argument, so the Handler binds to the constructing thread's
        // Looper; construct this object on a thread that has one, usually the main thread.
        // mContext is assigned after the handler, which is harmless because messages only arrive
        // later.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case PAY_APK_INSTALL:
                case PAY_APK_UPDATE:
                    // Install and update codes share this branch: an arg1 of 1 logs the choice,
                    // stores a DB row and starts installing the service package, while an arg1 of
                    // 2 only logs and stores a different row.
                    switch (msg.arg1) {
                    case 1:
                        DroiAccount.sendAppAnalyticData(mContext, "droi_pay_sdk_wx_pay_frame",
                                "droi_pay_sdk_wx_pay_frame_install");
                        DBHelper.getInstance(mContext).insertItem("005", "");
                        WxPayHelper.installWxPayApk(mContext);
                        break;
                    case 2:
                        DroiAccount.sendAppAnalyticData(mContext, "droi_pay_sdk_wx_pay_frame",
                                "droi_pay_sdk_wx_pay_frame_close");
                        DBHelper.getInstance(mContext).insertItem("006", "");
                        break;
                    }
                    break;
                case WX_APK_UPDATE:
                    // Both the missing-client and outdated-client dialogs post WX_APK_UPDATE, so a
                    // 1 here sends the user to install the client whatever the cause, and a 2 only
                    // logs the close.
                    switch (msg.arg1) {
                    case 1:
                        DroiAccount.sendAppAnalyticData(mContext, "droi_pay_sdk_wx_pay_frame",
                                "droi_pay_sdk_wx_pay_frame_update");
                        WxPayHelper.installWxClient(mContext);
                        break;
                    case 2:
                        DroiAccount.sendAppAnalyticData(mContext, "droi_pay_sdk_wx_pay_frame",
                                "droi_pay_sdk_wx_pay_frame_close");
                        break;
                    }
                    break;
                }
            }

        };

        mContext = context;
        // Created once with a null app id and reused by isWxPayEnable for the install and version
        // checks.
        mApi = WXAPIFactory.createWXAPI(context, null);
    }

    public boolean ismShouldStartPay() {
        return mShouldStartPay;
    }

    public void setmShouldStartPay(boolean mShouldStartPay) {
        this.mShouldStartPay = mShouldStartPay;
    }

    private synchronized void checkWxPayApk(Context context) {
        // A new task starts only when none is running, so repeated preparePay calls during a check
        // do not stack up; a finished or still-pending task is simply replaced. synchronized stops
        // two threads from both seeing no running task.
        if (mInstallAsynTask == null
                || mInstallAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
            mInstallAsynTask = new InstallAsynTask(context);
            // From Honeycomb on, execute() uses a serial executor shared by all AsyncTasks, so the
            // thread pool keeps this check from queuing behind unrelated tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mInstallAsynTask
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                mInstallAsynTask.execute();
            }
        }
    }

    public void dismissDialog() {
        // cancel also dismisses the dialog and fires any cancel listener on it.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
        }
    }

    /**
     * Returns true only when the client is installed and its supported API level reaches
     * PAY_SUPPORTED_SDK_INT; either failing case shows a prompt tied to WX_APK_UPDATE and returns
     * false so preparePay stops.
     */
    private boolean isWxPayEnable() {
        if (!mApi.isWXAppInstalled()) {
            mInstallDialog = new AccountCommonDialog(
                    mContext,
                    ZYResourceUtil.getStyle(mContext, "AccountDialog"),
                    mHandler,
                    WX_APK_UPDATE,
                    mContext.getResources().getString(
                            ZYResourceUtil.getString(mContext,
                                    "zy_install_wx_apk")),
                    mContext.getResources().getString(
                            ZYResourceUtil
                                    .getString(mContext, "zy_install_tip")),
                    mContext.getResources().getString(
                            ZYResourceUtil.getString(mContext,
                                    "zy_download_and_install")));
            mInstallDialog.show();
            return false;
        } else if (mApi.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
            mInstallDialog = new AccountCommonDialog(
                    mContext,
                    ZYResourceUtil.getStyle(mContext, "AccountDialog"),
                    mHandler,
                    WX_APK_UPDATE,
                    mContext.getResources().getString(
                            ZYResourceUtil.getString(mContext, "zy_update_wx_apk")),
                    mContext.getResources().getString(
                            ZYResourceUtil
                                    .getString(mContext, "zy_install_tip")),
                    mContext.getResources().getString(
                            ZYResourceUtil.getString(mContext,
                                    "zy_download_and_install")));
            mInstallDialog.show();
            return false;
        } else {
            return true;
        }
    }

    public void preparePay(Activity activity, String prePayId, String wxApikey, String mchId, PayResultListener payResultListener) {
        // Reset first so a flag left over from an earlier install does not carry into this
        // payment.
        setmShouldStartPay(false);
        mPrePayId = prePayId;
        mWxApikey = wxApikey;
        mMchId = mchId;
        mPayResultListener = payResultListener;
        // The listener and order data are stored before this check, so a later result broadcast
        // still reaches the new listener even when the flow stops here.
        if (!isWxPayEnable()) {
            return;
        }

        // While any permission is missing, the flow ends after the request. checkWxPayApk is
        // private and called only here, so going on after the user grants the permissions takes
        // another preparePay call. The request code is what the activity receives in its
        // permission result callback.
        String [] permission = getUnGrantedPermission(activity.getApplicationContext());
        if (permission != null) {
            ActivityCompat.requestPermissions(activity,permission,104477);
            return;
        }
        checkWxPayApk(activity);
    }

    private String[] getUnGrantedPermission(Context context) {
        ArrayList<String> permissions = new ArrayList<>();
        // Below API 23 permissions are granted at install time, so the list stays empty and null
        // is returned. Any exception in the loop is swallowed and the permissions collected so far
        // are returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                for (int i = 0; i < Constant.DROI_PAY_PLUGIN_PERMISSIONS.length; i++) {
                    if (ContextCompat.checkSelfPermission(context,Constant.DROI_PAY_PLUGIN_PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Constant.DROI_PAY_PLUGIN_PERMISSIONS[i]);
                    }
                }
            } catch (Exception e) {

            }
        }

        // Null, not an empty array, means nothing is missing; for example, two denied entries out
        // of three come back as a two-element array in list order.
        if (!permissions.isEmpty()) {
            return permissions.toArray(new String[permissions.size()]);
        } else {
            return  null;
        }
    }
    private void startPay() {
        // Launching only when no progress dialog is showing prevents a second launch while one is
        // in flight; the dialog is non-cancelable, so tapping away cannot clear that guard.
        if (mDialog == null || !mDialog.isShowing()) {
            mDialog = new ProgressDialog(mContext, ZYResourceUtil
                    .getStyle(mContext, "Pay_DialogBaseTheme"));
            mDialog.setMessage("微信支付..");
            mDialog.setCancelable(false);
            mDialog.show();
            Intent intent = new Intent(ZY_WX_PAY_ACTION);
            // pkgName identifies the calling app, and WxPayReceiver later checks the result
            // intent's package against this same name.
            intent.putExtra("pkgName", mContext.getPackageName());
            intent.putExtra("prePayId", mPrePayId);
            intent.putExtra("wxApikey", mWxApikey);
            intent.putExtra("mchId", mMchId);
            // setPackage makes the action resolve only inside the service app, and NEW_TASK is
            // required because mContext may be a non-Activity context.
            intent.setPackage("com.eltavo.pay.service");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            FullScreenRechargeActivity.setIsPayBack(true);
        }
    }

    public void stopPay() {
        // Reuses the launch action with prePayId "-1" and without the key or merchant id, carrying
        // only the caller's package name alongside it.
        Intent intent = new Intent(ZY_WX_PAY_ACTION);
        intent.putExtra("pkgName", mContext.getPackageName());
        intent.putExtra("prePayId", "-1");
        intent.setPackage("com.eltavo.pay.service");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    class InstallAsynTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * Shadows the outer mContext, so everything in onPostExecute except startPay builds its
         * dialogs and analytics with the context handed to checkWxPayApk, which is the activity
         * from preparePay.
         */
        private Context mContext;

        public InstallAsynTask(Context context) {
            super();
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Integer result) {
            // Maps the code from WxPayHelper.update: 0 launches payment, 3 shows the update prompt
            // under PAY_APK_UPDATE, 1 shows the install prompt under PAY_APK_INSTALL, and 2 only
            // logs; any other value does nothing.
            switch (result) {
            case 0:
                // startPay uses the outer class's context and the order fields stored by
                // preparePay, and it runs on the main thread because onPostExecute does.
                startPay();
                break;
            case 3:
                DroiAccount.sendAppAnalyticData(mContext,
                        "droi_pay_sdk_wx_pay_frame",
                        "droi_pay_sdk_wx_pay_frame_showdialog");
                mInstallDialog = new AccountCommonDialog(
                        mContext,
                        ZYResourceUtil.getStyle(mContext, "AccountDialog"),
                        mHandler,
                        PAY_APK_UPDATE,
                        mContext.getResources().getString(
                                ZYResourceUtil.getString(mContext, "zy_update_pay_apk")),
                        mContext.getResources().getString(
                                ZYResourceUtil
                                        .getString(mContext, "zy_install_tip")),
                        mContext.getResources().getString(
                                ZYResourceUtil.getString(mContext, "zy_update")));
                mInstallDialog.show();
                break;
            case 2:
                DroiAccount.sendAppAnalyticData(mContext,
                        "droi_pay_sdk_wx_pay_frame",
                        "droi_pay_sdk_wx_pay_frame_install_failed");
                break;
            case 1:
                DroiAccount.sendAppAnalyticData(mContext,
                        "droi_pay_sdk_wx_pay_frame",
                        "droi_pay_sdk_wx_pay_frame_showdialog");
                mInstallDialog = new AccountCommonDialog(
                        mContext,
                        ZYResourceUtil.getStyle(mContext, "AccountDialog"),
                        mHandler,
                        PAY_APK_INSTALL,
                        mContext.getResources().getString(
                                ZYResourceUtil.getString(mContext, "zy_install_pay_apk")),
                        mContext.getResources().getString(
                                ZYResourceUtil
                                        .getString(mContext, "zy_install_tip")),
                        mContext.getResources().getString(
                                ZYResourceUtil.getString(mContext,
                                        "zy_download_and_install")));
                mInstallDialog.show();
                break;
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs off the main thread; the integer it returns is the code switched on in
            // onPostExecute.
            return WxPayHelper.update(mContext);
        }
    }

    public class InstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // data string has the form "package:<name>"
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)
                    || action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                // Dropping the first eight characters strips the "package:" prefix and leaves the
                // bare package name, which is compared with the service package.
                if (intent.getDataString().substring(8)
                        .equals("com.eltavo.pay.service")) {
                    mShouldStartPay = true;
                }
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                if (intent.getDataString().substring(8)
                        .equals("com.eltavo.pay.service")) {
                    mShouldStartPay = false;
                }
            }
        }
    }

    /**
     * Implemented by the caller and passed to preparePay; for each matching result broadcast,
     * exactly one of the two methods runs, on the receiver's thread.
     */
    public interface PayResultListener {
        void paySuccess();
        void payFailed(int resultCode);
    }

    public class WxPayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String packageName = intent.getPackage();
            // Both the action and the intent's package must match, so results that share the
            // action but name another host app are ignored.
            if (action.equals(ZY_WX_PAY_RESULT_ACTION) && mContext.getPackageName().equals(packageName)) {
                // errCode defaults to -1 when the extra is missing, so only an explicit 0 counts
                // as success; for example, an errCode of -2 calls payFailed(-2), and no extra at
                // all calls payFailed(-1).
                int resultCode = intent.getIntExtra("errCode", -1);
                if (resultCode != 0) {
                    if (mPayResultListener != null) {
                        mPayResultListener.payFailed(resultCode);
                    }

                } else {
                    if (mPayResultListener != null) {
                        mPayResultListener.paySuccess();
                    }
                }
            }
        }
    }
}
