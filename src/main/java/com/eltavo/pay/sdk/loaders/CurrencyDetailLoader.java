/*
 * Fetches the app detail at SDK start-up and reports the outcome through the init listener held by
 * ZYGameManager. getCurrencyDetailTask hands out one weakly held loader and stores the context
 * that the DefaultGetCurrencyListener reads statically. Loader routes each task phase to that
 * default listener. It shows a progress dialog, brings up mobile data if needed and calls
 * KKInnerApi.getAppDetail, then updates the shared UserInfo, the SDK status and the float window.
 * Extra OnGetCurrencyLoaderListener objects registered on the loader are told once when a non-null
 * result arrives.
 */
package com.eltavo.pay.sdk.loaders;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.ixvirex.sdk.account.DroiAccount;
import com.ixvirex.sdk.account.util.Utils;
import com.eltavo.pay.sdk.ZYDataManager;
import com.eltavo.pay.sdk.ZYGameManager;
import com.eltavo.pay.sdk.account.DroidAccountManager;
import com.eltavo.pay.sdk.account.UserInfo;
import com.eltavo.pay.sdk.entity.ZYAppDetail;
import com.eltavo.pay.sdk.listener.ZYInitListener;
import com.eltavo.pay.sdk.server.KKInnerApi;
import com.eltavo.pay.sdk.server.ResultCode;
import com.eltavo.pay.sdk.server.response.AppDetailResponse;
import com.eltavo.pay.sdk.utils.LogUtil;
import com.eltavo.pay.sdk.utils.NetworkUtils;
import com.eltavo.pay.sdk.utils.ZYResourceUtil;
import com.eltavo.pay.sdk.utils.async.LoginCheckTask;
import com.eltavo.pay.sdk.window.ZYWindowManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CurrencyDetailLoader extends Loader {
    /**
     * Shared by all instances and the static listener, and overwritten by every
     * getCurrencyDetailTask call even when an existing loader is returned.
     */
    private static Context mContext;
    private static WeakReference<CurrencyDetailLoader> loaderWeakRef;
    public static boolean mDetailLoaderSuccess;
    private static String[] openIdToken;
    private ArrayList<OnGetCurrencyLoaderListener> listeners;

    public interface OnGetCurrencyLoaderListener {
        void onComplete();
    }

    private CurrencyDetailLoader(Loader.LoaderListener listener) {
        super(listener);
        this.listeners = new ArrayList<>();
        openIdToken = DroiAccount.getOpenIdToken();
    }

    /**
     * Reuses the loader while the weak reference still holds it, otherwise builds one wired to a
     * new DefaultGetCurrencyListener. The context is stored first either way, so a later call
     * redirects an existing loader's dialog and network work.
     */
    public static CurrencyDetailLoader getCurrencyDetailTask(Context context) {
        CurrencyDetailLoader loader = null;
        mContext = context;
        if (loaderWeakRef != null) {
            loader = loaderWeakRef.get();
        }
        if (loader == null) {
            CurrencyDetailLoader created = new CurrencyDetailLoader(new DefaultGetCurrencyListener());
            loaderWeakRef = new WeakReference<>(created);
            return created;
        }
        return loader;
    }

    @Override
    public void onPostExecute(String taskTag, Object result) {
        // Listeners fire only for a non-null result of a loader that was not cancelled, and each is
        // removed after being told.
        if (result != null && !this.mCanceled && this.listeners.size() > 0) {
            // Walking backwards lets remove(i) run inside the loop without shifting unvisited
            // entries. These listeners run before super, so before the default listener dismisses
            // the dialog and reports init.
            for (int i = this.listeners.size() - 1; i >= 0; i--) {
                this.listeners.get(i).onComplete();
                this.listeners.remove(i);
            }
        }
        super.onPostExecute(taskTag, result);
    }

    public void addOnGetCurrencyTaskListener(OnGetCurrencyLoaderListener listener) {
        this.listeners.add(listener);
    }

    public boolean removeGetCurrencyTaskListener(OnGetCurrencyLoaderListener listener) {
        return this.listeners.remove(listener);
    }

    /**
     * Per-instance dialog and network flag are set in onPreExecute and read by the later phases.
     */
    public static class DefaultGetCurrencyListener implements Loader.LoaderListener {
        boolean isNetworkAvailable;
        ProgressDialog dialog = null;

        public DefaultGetCurrencyListener() {
        }

        @Override
        public void onPreExecute() {
            // Without a context no dialog appears and isNetworkAvailable stays false, so
            // doInBackground will still try to enable mobile data.
            if (CurrencyDetailLoader.mContext == null) {
                return;
            }
            this.isNetworkAvailable = NetworkUtils.isNetworkAvailable(CurrencyDetailLoader.mContext);
            this.dialog = new ProgressDialog(CurrencyDetailLoader.mContext, ZYResourceUtil.getStyle(CurrencyDetailLoader.mContext, "Pay_DialogBaseTheme"));
            this.dialog.setMessage("正在初始化，请稍后");
            this.dialog.show();
            this.dialog.setCancelable(false);
        }

        @Override
        public Object doInBackground(Object... datas) {
            if (!this.isNetworkAvailable) {
                long starttime = System.currentTimeMillis();
                NetworkUtils.openGprs(CurrencyDetailLoader.mContext);
                long currentTime = System.currentTimeMillis();
                // Wait up to 20 seconds for the mobile data connection to come up
                try {
                    // Polls every 500 ms, about 40 checks at most, and the request below runs
                    // whether or not a connection appeared.
                    while (!this.isNetworkAvailable && currentTime - starttime <= 20000) {
                        Thread.sleep(500L);
                        this.isNetworkAvailable = NetworkUtils.isNetworkAvailable(CurrencyDetailLoader.mContext);
                        currentTime = System.currentTimeMillis();
                    }
                } catch (Exception e) {
                    // An interrupted sleep ends the wait early and falls through to the request.
                    e.printStackTrace();
                }
            }
            return KKInnerApi.getAppDetail();
        }

        @Override
        public void onPostExecute(String taskTag, Object result) {
            // With no stored context the dialog stays open, no init callback fires and mobile data
            // is not switched off.
            if (CurrencyDetailLoader.mContext == null) {
                return;
            }
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
            ZYInitListener listener = ZYGameManager.getInitLisnter();
            // A null result skips both init callbacks, leaving only the dialog dismissal and
            // closeGprs.
            if (result != null) {
                AppDetailResponse response = (AppDetailResponse) result;
                if (response.getResult() == ResultCode.SUCCESS) {
                    // The UserInfo is filled only when an init listener exists, and from
                    // ZYDataManager's stored detail rather than from the response.
                    if (listener != null) {
                        UserInfo info = DroidAccountManager.getSharedInfo();
                        info.setOpenId(ZYDataManager.getInstance().getAppDetail().getUserId());
                        System.out.println("uid..." + ZYDataManager.getInstance().getAppDetail().getUserId());
                        info.setAccessToken(ZYDataManager.getInstance().getAppDetail().getAccessToken());
                        // Status 1 becomes 2 only when the float view is shown, while any other
                        // status is set to 3 and just reports success.
                        if (ZYGameManager.SDK_STAUTS == 1) {
                            if (ZYGameManager.isShowFloatView()) {
                                ZYGameManager.SDK_STAUTS = 2;
                                ZYAppDetail detail = ZYDataManager.getInstance().getAppDetail();
                                DroiAccount.sendAppAnalyticData(CurrencyDetailLoader.mContext, "droi_pay_sdk_showfloat", "droi_float_page_show");
                                // Each flag is true only when its detail field equals 1, so
                                // hasGameGift() returning 0 gives false.
                                ZYWindowManager.createZYFloatWindow(CurrencyDetailLoader.mContext, detail.hasGameGift() == 1, detail.hasGameGuide() == 1, detail.getShowRechargeTip() == 1, detail.getShowEventTip() == 1, detail.getShowGameGiftTip() == 1);
                                ZYGameManager.showWelCom(CurrencyDetailLoader.mContext);
                            }
                            if (ZYGameManager.sLoginCheckForPay) {
                                LoginCheckTask loginCheckForAsyncTaskForPay = new LoginCheckTask(null, CurrencyDetailLoader.mContext, ZYDataManager.getInstance().getAppDetail().getUserId(), ZYDataManager.getInstance().getAppDetail().getAccessToken());
                                // Above Honeycomb the check goes to the thread pool so it can run
                                // alongside other AsyncTasks.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                                    loginCheckForAsyncTaskForPay.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    loginCheckForAsyncTaskForPay.execute();
                                }
                            }
                            listener.iniSuccess(info);
                            Utils.setOpenId(CurrencyDetailLoader.mContext, String.valueOf(info.getOpenId()));
                        } else {
                            ZYGameManager.SDK_STAUTS = 3;
                            listener.iniSuccess(info);
                            Utils.setOpenId(CurrencyDetailLoader.mContext, String.valueOf(info.getOpenId()));
                        }
                    }
                } else {
                    // The result code's errorMsg goes to both the log and the listener.
                    LogUtil.e(response.getResult().errorMsg);
                    if (listener != null) {
                        listener.iniFail(response.getResult().errorMsg);
                    }
                }
            }
            // Runs whether or not openGprs was called in doInBackground.
            NetworkUtils.closeGprs(CurrencyDetailLoader.mContext);
        }

        /**
         * Loader sets its cancel flag before delegating here, which suppresses the later
         * onPostExecute.
         */
        @Override
        public void onAsyncThreadInterrupt(String taskTag) {
        }
    }
}
