/*
 * Static entry point for a game SDK that ties together account login, SDK initialization, in-game
 * payment and a repeating online-time check for underage or anonymous players. login() stores the
 * listener and type, then runs accountInit; when the account layer reports a login, the result
 * JSON is kept, the online-time request starts, and logout and certification broadcast receivers
 * are registered. init() prepares the save directory and currency data. pay() goes ahead only once
 * a context is stored and the app detail is loaded. Every piece of state is a static field, so
 * login or init must run first to create the handler and store the context, and onDestroy resets
 * it all.
 */
package com.eltavo.pay.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.account.DroiAccount;
import com.ixvirex.sdk.account.TaskListener;
import com.ixvirex.sdk.analytics.DroiAnalytics;
import com.ixvirex.sdk.core.Core;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;
import com.eltavo.pay.sdk.account.AccountCommonDialog;
import com.eltavo.pay.sdk.account.AccountHelper;
import com.eltavo.pay.sdk.account.DroidAccountManager;
import com.eltavo.pay.sdk.account.UserInfo;
import com.eltavo.pay.sdk.db.DBHelper;
import com.eltavo.pay.sdk.entity.PayParams;
import com.eltavo.pay.sdk.entity.ZYAppDetail;
import com.eltavo.pay.sdk.listener.DAStateListener;
import com.eltavo.pay.sdk.listener.IZYLoginCheckListener;
import com.eltavo.pay.sdk.listener.ZYInitListener;
import com.eltavo.pay.sdk.listener.ZYLoginListener;
import com.eltavo.pay.sdk.listener.ZYRechargeListener;
import com.eltavo.pay.sdk.loaders.CurrencyDetailLoader;
import com.eltavo.pay.sdk.server.DroiRefreshLoginTask;
import com.eltavo.pay.sdk.utils.KKUtils;
import com.eltavo.pay.sdk.utils.ZYResourceUtil;
import com.eltavo.pay.sdk.utils.async.LoginCheckTask;
import com.eltavo.pay.sdk.utils.async.RechargePayTask;
import com.eltavo.pay.sdk.window.ZYWindowManager;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so each process holds a single SDK state, and every caller sees the same
 * context, listeners and status values.
 */
public class ZYGameManager {
    /**
     * Passed to DroidAccountManager.loginState on each accountInit and returned by getLoginType.
     */
    protected static int mLoginType;
    /**
     * Built once by initHandler and nulled in onDestroy. The AccountCommonDialog instances get it
     * together with an ACCOUNT_* code, and handleMessage switches on those codes.
     */
    private static Handler mHandler;
    private static boolean sNeedFloatView = true;
    /**
     * Kept so installDroiApk can skip starting a second install task while one is still RUNNING.
     */
    private static InstallAsynTask mInstallAsynTask;
    private static Dialog mAccountDialog;
    /**
     * Holds whatever context login or init received, often an Activity, because showDialog casts
     * it to Activity. It is null after onDestroy, and several methods treat a null value here as
     * not initialized.
     */
    private static Context sAppContext;
    private static ZYRechargeListener rechargeListener;
    private static ZYInitListener initLisnter;
    private static DroiRefreshLoginTask mLoginTask;
    /**
     * Login result JSON that must contain "openid" and "token". mCertReslut holds the later
     * certification JSON and takes priority in the timer.
     */
    private static String mLoginReslut;
    private static String mCertReslut;
    private static BroadcastReceiver mReceiver;
    private static BroadcastReceiver mCertReceiver;
    private static ZYLoginListener sZyLoginListener;
    /**
     * Set by the login variant of refreshOnlineTime and forced to false by the certification
     * variant; the timer passes it on to every repeated request.
     */
    private static boolean mIsAnonym;
    private static IZYLoginCheckListener sLoginCheckListener;
    /**
     * Runs for 300000 ms, which is five minutes, and ignores its one-second ticks. Each finish
     * sends a new online-time request, and a non-listed server response restarts the timer, so the
     * check repeats every five minutes.
     */
    private static CountDownTimer mTimer = new CountDownTimer(300000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            try {
                String openId;
                String token;
                // A stored certification result wins over the login result; only an empty or null
                // certification result falls back to the login JSON.
                if (TextUtils.isEmpty(mCertReslut)) {
                    JSONObject jobGson = new JSONObject(mLoginReslut);
                    openId = jobGson.getString("openid");
                    token = jobGson.getString("token");
                    requestOnlineTime(sAppContext, openId, token, mIsAnonym);
                } else {
                    JSONObject jobGson = new JSONObject(mCertReslut);
                    openId = jobGson.getString("openid");
                    token = jobGson.getString("token");
                    requestOnlineTime(sAppContext, openId, token, mIsAnonym);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * 登陆无初始化
     */
    public static final int LOGIN = 1;
    /**
     * 登陆初始化
     */
    public static final int LOGIN_INIT = 2;
    /**
     * 不带登陆并初始化
     */
    public static final int NO_LOGIN_INIT = 3;
    /**
     * 不登陆无初始化
     */
    public static final int NO_LOGIN = 0;

    /**
     * 用户登录
     */
    public static final int LOGIN_TYPE = 0;
    /**
     * 用户不登录
     */
    public static final int NO_LOGIN_TYPE = 1;

    /**
     * SharedPreferences file name and key used by setUserName and getUserName to keep the login
     * name, here the bound phone number.
     */
    public static final String NAME_PREFERENCE = "zy_userName";
    public static final String INVITE_PREFERENCE = "zy_userInvite";
    public static final String USER_NAME = "username";
    public static final String USER_INVITE = "userinvite";

    /**
     * 登陆界面主题，竖屏（缺省）
     */
    public static final int LOIGN_THEME_PORTRAIT = 0;

    /**
     * 登陆界面主题，横屏
     */
    public static final int LOIGN_THEME_LANDSCAPE = 1;

    /**
     * APK未安装
     */
    public static final short ACCOUNT_APK_INSTALL = 0;
    /**
     * 云支付账户已经安装
     */
    public static final short ACCOUNT_INSTALLED = 1;
    /**
     * 云支付账户未登录
     */
    public static final short ACCOUNT_NEED_LOGIN = 2;
    /**
     * 云支付账户已经登录
     */
    public static final short ACCOUNT_HAS_LOGIN = 3;
    /**
     * 云支付账户取消登陆
     */
    public static final short ACCOUNT_LOGIN_CANCEL = 4;
    /**
     * 退出登陆
     */
    public static final short ACCOUNT_LOGOUT = 5;
    /**
     * 绑定手机号
     */
    public static final short ACCOUNT_BIND_PHONE = 6;
    /**
     * 绑定成功
     */
    public static final short ACCOUNT_BINDED = 7;

    /**
     * 安装apk
     */
    public static final short REQ_INSTALL = 99;
    /**
     * SDK状态，-1 为初始状态
     */
    public static int SDK_STAUTS = -1;
    /**
     * SDK初始化类型  {-1:没有初始化; 0:登陆初始化; 1:正常init初始化}
     */
    private static int SDK_INIT_TYPE = -1;

    /**
     * Meta-data key read in initSDK; its value is put in front of the app name to form the channel
     * name.
     */
    private static final String CHANNEL_META = "zy_channel";
    /**
     * 实名、登出广播只收本应用（同签名）发出的，权限在 AndroidManifest 中声明
     */
    private static final String BROADCAST_PERMISSION = ".permission.PAY_BROADCAST";
    /**
     * Set to true when pay had to re-run login because the app detail was missing; cleared on
     * logout through constraint and in onDestroy.
     */
    public static boolean sLoginCheckForPay = false;
    /**
     * Filled from DroiAccount.getOpenIdToken in bindPhone, where an empty element at index 1 means
     * no account is available.
     */
    private static String[] openIdToken;
    private static String channel;

    /**
     * @param context    当前的 Activity 上下文
     * @param login      登录回调
     * @param loginType  登录类型
     **/
    public static void login(Context context, ZYLoginListener login, int loginType) {
        // Delegates with isOnlyInit 0, which stores SDK_INIT_TYPE 0, so isLoginInit returns true
        // afterwards.
        login(context, login, loginType, 0);
    }

    /**
     * @param context    当前的 Activity 上下文
     * @param login      登录回调
     * @param loginType  登录类型
     * @param isOnlyInit 初始化类型，写入 SDK_INIT_TYPE
     **/
    public static void login(Context context, ZYLoginListener login,
                             int loginType, int isOnlyInit) {
        sZyLoginListener = login;
        mLoginType = loginType;
        SDK_INIT_TYPE = isOnlyInit;
        // Status 0 marks that login has started; the isLogined callback raises it to 1.
        SDK_STAUTS = 0;
        // The handler and context must be stored before accountInit, because the login callback
        // and any account dialogs read them.
        initHandler();
        initContext(context);
        accountInit(context);
    }

    /**
     * 初始化
     *
     * @param context
     * @param initLisnter
     */
    public static void init(Context context, ZYInitListener initLisnter) {
        ZYGameManager.initLisnter = initLisnter;
        // Keeps the 0 written by an earlier login call. For example, login() followed by init()
        // leaves SDK_INIT_TYPE at 0, so pay can still trigger a re-login; init() alone sets it to
        // 1.
        if (SDK_INIT_TYPE != 0) {
            SDK_INIT_TYPE = 1;
        }
        initHandler();
        initContext(context);
        payInit(context);
    }

    /**
     * 设置渠道并初始化 Droi 各 SDK
     *
     * @param context
     */
    public static void initSDK(Context context) {
        String channelName = KKUtils.getAppName(context);
        String metaData = KKUtils.getAppKey(context, CHANNEL_META);
        try {
            // Java string concatenation turns a null part into the text "null" instead of
            // throwing.
            channel = (metaData + channelName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The channel name is set before Core is initialized, and the account and analytics SDKs
        // are initialized after Core, in that order.
        Core.setChannelName(channel);
        Core.initialize(context);
        DroiAccount.initialize(context);
        DroiAnalytics.initialize(context);
    }

    /**
     * 初始化
     *
     * @param context
     * @param initLisnter
     */
    public static void init(Context context, ZYInitListener initLisnter, boolean needFloatView) {
        // Stored before delegating; isShowFloatView reads it later. onDestroy resets it to true.
        ZYGameManager.sNeedFloatView = needFloatView;
        init(context, initLisnter);
    }

    /**
     * 初始化游戏上下文
     *
     * @param context
     */
    private static void initContext(Context context) {
        sAppContext = context;
    }

    /**
     * 是否显示悬浮窗
     *
     * @return
     */
    public static boolean isShowFloatView() {
        return sNeedFloatView;
    }

    /**
     * @param context 当前的 Activity上下文
     *                云支付账户初始化
     */
    private static void accountInit(final Context context) {
        // Writes an event code to the DBHelper store before querying login state; the handler
        // writes other codes at later account steps.
        DBHelper.getInstance(context).insertItem("003", "");
        DroidAccountManager.loginState(context, new DAStateListener() {

            @Override
            public void isLogined(UserInfo user, String loginReslut) {
                // Without a login listener, such as when pay re-runs accountInit after only
                // init(), a reported login changes no status, stores no result and registers no
                // receivers.
                if (sZyLoginListener != null) {
                    sZyLoginListener.login();
                    SDK_STAUTS = 1;
                    mLoginReslut = loginReslut;
                    // Cleared so that the timer's preference for the certification JSON cannot
                    // pick up a certification from an earlier session.
                    mCertReslut = null; // the online-time check goes by this login, not an earlier one's certification
                    refreshOnlineTime(context, user, loginReslut);
                    initLoginReceiver(context);
                    initCertReceiver(context);
                }

            }
        }, mLoginType);

    }

    /**
     * Works out the player's age and anonymity from the login JSON and requests online time unless
     * the player is an adult with a real-name record. The age comes from UserInfo, unless that
     * returns -1, in which case "userinfo.realage" is used when present.
     */
    private static void refreshOnlineTime(Context context, UserInfo user, String loginReslut) {
        int age = -1;
        try {
            JSONObject dat = new JSONObject(loginReslut);
            JSONObject userinfo = dat
                    .getJSONObject("userinfo");
            String openId = dat.getString("openid");
            String token = dat.getString("token");
            if (user.getRealage() == -1) {
                if (userinfo.has("realage")) {
                    age = userinfo.getInt("realage");
                }
            } else {
                age = user.getRealage();
            }
            boolean isAnonym = false;
            // Anonymous means the player has no non-empty "cardno" but does have a non-empty
            // "anonym". For example, cardno "" with anonym "x" is anonymous, while any non-empty
            // cardno is not.
            if ((!userinfo.has("cardno") || TextUtils.isEmpty(userinfo.getString("cardno"))) && userinfo.has("anonym") && !TextUtils.isEmpty(userinfo.getString("anonym"))) {
                isAnonym = true;
            }
            mIsAnonym = isAnonym;
            // Only adults who are not anonymous skip the check. Age 20 with a card number returns
            // here; age 16, or an unknown age of -1, goes on to the request.
            if (age >= 18 && !isAnonym) {
                return;
            }
            requestOnlineTime(context, openId, token, isAnonym);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Certification-broadcast variant that reads "realage" from the top level of the JSON. Unlike
     * the login variant, an unknown age (-1) stops here. Only a known age under 18, such as 17,
     * triggers a new request, always marked as not anonymous.
     */
    private static void refreshOnlineTime(Context context, String loginReslut) {
        int age;
        mIsAnonym = false;
        try {
            JSONObject dat = new JSONObject(loginReslut);
            String openId = dat.getString("openid");
            String token = dat.getString("token");
            if (dat.has("realage")) {
                age = dat.getInt("realage");
            } else {
                age = -1;
            }
            if (age == -1 || age >= 18) {
                return;
            }
            requestOnlineTime(context, openId, token, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends openid, token, app id and package name through DroiRefreshLoginTask and acts on the
     * "result" code in the reply. With a null context nothing is sent and the timer is not
     * restarted.
     */
    private static void requestOnlineTime(final Context context, String openId, String token, boolean isAnonym) {
        if (context == null) {
            return;
        }
        String appId = DroiAccountSDKCoreHelper.getAppId();
        String packageName = context.getPackageName();
        mLoginTask = new DroiRefreshLoginTask(context, isAnonym, openId, token, appId, packageName, new TaskListener<String>() {

            @Override
            public void onTaskPreExecute() {
            }

            @Override
            public void onTaskRunning() {
            }

            @Override
            public void onTaskCanceled() {
            }

            @Override
            public void onTaskPostExecute(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int resultCode = jsonObject.getInt("result");
                    String desc = jsonObject.getString("desc");
                    // Any of these six codes opens IndulgeCurrencyRefreshActivity with the code,
                    // the "desc" text and the stored login result. This branch does not restart
                    // the timer, so periodic checks stop until another request is made.
                    if (resultCode == 2001 || resultCode == 2002 || resultCode == 2003 || resultCode == 2004 || resultCode == 6001 || resultCode == 6002) {
                        Intent intent = new Intent(context, IndulgeCurrencyRefreshActivity.class);
                        intent.putExtra(IndulgeCurrencyRefreshActivity.TYPE, "free_login");
                        intent.putExtra(IndulgeCurrencyRefreshActivity.RESULT_CODE, resultCode);
                        intent.putExtra(IndulgeCurrencyRefreshActivity.TIP_CONTENT, desc);
                        intent.putExtra(IndulgeCurrencyRefreshActivity.LOGIN_RESLUT, mLoginReslut);
                        context.startActivity(intent);
                    } else {
                        // Any other code schedules the next check five minutes later through
                        // mTimer.
                        mTimer.start();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mTimer.start();
                } catch (Exception e) {
                    // Catches other failures, such as a null result; these also just reschedule
                    // the check.
                    mTimer.start();
                }
            }

        });
        mLoginTask.execute();
    }

    /**
     * Listens for the certification action. It stores the "mCertResult" extra so the timer uses
     * it, cancels any pending timer run, and re-evaluates age through the certification variant of
     * refreshOnlineTime.
     */
    private static void initCertReceiver(Context context) {
        mCertReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.ixvirex.pay.action.cert".equals(intent.getAction())) {
                    String loginReslut = intent.getStringExtra("mCertResult");
                    mCertReslut = loginReslut;
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    refreshOnlineTime(context, loginReslut);
                }
            }
        };
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.ixvirex.pay.action.cert");
        // The broadcast permission is the package name followed by BROADCAST_PERMISSION, so only
        // senders holding that permission reach this receiver.
        context.registerReceiver(mCertReceiver, mIntentFilter, context.getPackageName() + BROADCAST_PERMISSION, null);

    }

    /**
     * Routes the logout action to constraint; registered with the same package-scoped permission
     * as the certification receiver.
     */
    private static void initLoginReceiver(Context context) {

        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.ixvirex.pay.action.logout".equals(intent.getAction())) {
                    constraint(context);
                }
            }
        };
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.ixvirex.pay.action.logout");
        context.registerReceiver(mReceiver, mIntentFilter, context.getPackageName() + BROADCAST_PERMISSION, null);

    }

    /**
     * Acts only when SDK_STAUTS is 2. It logs the account out, sends an analytics event, clears
     * the pay re-login flag, drops cached app detail while a context is still stored, and then
     * broadcasts four finish actions so screens listening for them can close.
     */
    public static void constraint(Context context) {
        if (SDK_STAUTS == 2) {
            accountLogout();
            DroiAccount.sendAppAnalyticData(context,
                    "droi_pay_sdk_center", "droi_center_logout_click");
            sLoginCheckForPay = false;
            if (getApplicationContext() != null) {
                ZYDataManager.getInstance().removeAppDetailInfo(context);
            }
            closeActivity(context, "com.ixvirex.pay.action.webview.finish");
            closeActivity(context, "com.ixvirex.pay.action.bindPhone.finish");
            closeActivity(context, "com.ixvirex.pay.action.changePasswaord.finish");
            closeActivity(context, "com.ixvirex.pay.action.writeoff.finish");
        }

    }

    /**
     * Sends a bare implicit broadcast carrying only the action, with no extras and no permission.
     */
    private static void closeActivity(Context context, String actionName) {
        Intent intent = new Intent();
        intent.setAction(actionName);
        context.sendBroadcast(intent);
    }

    /**
     * @param context
     * @param activityClass
     * @return 返回 boolean
     */
    private static boolean isExistMainActivity(Context context, Class<?> activityClass) {
        // Returns true only when the class resolves to an activity and is the base activity of one
        // of up to 10 tasks returned by getRunningTasks. An unresolvable class gives false without
        // querying tasks.
        boolean exists = false;
        Intent intent = new Intent(context, activityClass); //启动的Activity
        ComponentName cmpName = intent.resolveActivity(context.getPackageManager());
        if (cmpName != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) {
                    exists = true;
                    break;    //说明它已经启动了
                }
            }
        }
        return exists;
    }

    private static void getLoginFailureTime(long failureTime) {
        // failureTime is taken to be in epoch seconds, so the current milliseconds are divided by
        // 1000 first. A value 600 seconds ahead of now logs 600, and a past value logs a negative
        // number.
        long currentTimeMillis = System.currentTimeMillis() / 1000;
        long newFailureTime = failureTime - currentTimeMillis;
        Log.e("newFailureTime", newFailureTime + "");
    }

    private static void installDroiApk(Context context) {
        // Starts a new task only when none exists or the previous one has finished. On API 11 and
        // above it runs on the thread pool rather than the default serial executor.
        if (mInstallAsynTask == null || mInstallAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
            mInstallAsynTask = new InstallAsynTask(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)//API-11
            {
                mInstallAsynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                mInstallAsynTask.execute();
            }
        }
    }

    /**
     * Calls AccountHelper.update off the main thread and acts on the integer it returns. Codes 1
     * and 3 show install or update dialogs, 2 reports an init failure, and 0 retries accountInit.
     * Any other value does nothing.
     */
    static class InstallAsynTask extends AsyncTask<Void, Integer, Integer> {

        private Context mContext;

        public InstallAsynTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return AccountHelper.update(mContext);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            switch (result) {
                case 1:
                    // Both dialog cases pass ACCOUNT_APK_INSTALL, so the user's choice comes back
                    // through the handler's install branch, which looks at arg1.
                    mAccountDialog = new AccountCommonDialog(mContext,
                            ZYResourceUtil.getStyle(mContext, "AccountDialog"),
                            mHandler,
                            ZYGameManager.ACCOUNT_APK_INSTALL,
                            mContext.getResources().getString(
                                    ZYResourceUtil.getString(mContext, "zy_pay_account_install_tip")),
                            mContext.getResources().getString(ZYResourceUtil.getString(mContext, "zy_pay_install_tip")),
                            mContext.getResources().getString(ZYResourceUtil.getString(mContext, "zy_pay_install")));
                    mAccountDialog.show();
                    break;

                case 3:
                    mAccountDialog = new AccountCommonDialog(mContext,
                            ZYResourceUtil.getStyle(mContext, "AccountDialog"),
                            mHandler,
                            ZYGameManager.ACCOUNT_APK_INSTALL,
                            mContext.getResources().getString(
                                    ZYResourceUtil.getString(mContext, "zy_pay_account_update_tip")),
                            mContext.getResources().getString(ZYResourceUtil.getString(mContext, "zy_pay_install_tip")),
                            mContext.getResources().getString(ZYResourceUtil.getString(mContext, "zy_update")));
                    mAccountDialog.show();
                    break;

                case 2:
                    initFailed("安装卓易帐号插件失败");
                    break;

                case 0:
                    // Uses the stored sAppContext rather than mContext, so login continues with
                    // the context that login or init stored.
                    accountInit(sAppContext);
                    break;
            }
        }
    }

    /**
     * @param msg 说明init失败
     */
    private static void initFailed(String msg) {
        // Does nothing when init was never called, or after onDestroy cleared the listener.
        ZYInitListener msgListener = getInitLisnter();
        if (msgListener != null) {
            msgListener.iniFail(msg);
        }
    }

    /**
     * 登出
     */
    private static void accountLogout() {
        // The listener-dependent steps run only after login(). They cancel the online-time timer,
        // notify the game, quit the account, restart accountInit and broadcast the writeoff
        // action. Resetting SDK_INIT_TYPE to -1 and clearing URLs happens in every case, so
        // isLoginInit is false afterwards.
        if (sZyLoginListener != null) {
            if (mTimer != null) {
                mTimer.cancel();
            }
            sZyLoginListener.logout();
            DroiAccount.onAccountQuit();
            accountInit(sAppContext);
            Intent intent = new Intent("zy.pay.account.writeoff");
            sAppContext.sendBroadcast(intent);
        }
        SDK_INIT_TYPE = -1;
        clearUrls();
    }

    public static void showDialog() {
        // Requires sAppContext to be an Activity: a Dialog needs one to show, and the bind call
        // below casts it.
        final View view = LayoutInflater.from(sAppContext).inflate(ZYResourceUtil.getLayout(sAppContext, "zy_pay_anonyms_dialog"), null);
        final Dialog dialog = new Dialog(sAppContext, ZYResourceUtil.getStyle(sAppContext, "AccountDialog"));
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.getWindowManager().getDefaultDisplay();
        window.setGravity(Gravity.CENTER);

        dialog.show();
        // The width and height come from dimension resources and are applied after show(), on the
        // window the dialog created.
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = sAppContext.getResources().getDimensionPixelSize(ZYResourceUtil.getDimen(sAppContext, "zy_anmonys_dialog_with"));
            lp.height = sAppContext.getResources().getDimensionPixelSize(ZYResourceUtil.getDimen(sAppContext, "zy_anmonys_dialog_height"));
            window.setAttributes(lp);
        }

        TextView update = view.findViewById(ZYResourceUtil.getId(sAppContext, "zy_update_account"));
        TextView noUpdate = view.findViewById(ZYResourceUtil.getId(sAppContext, "zy_no_update"));
        TextView content = view.findViewById(ZYResourceUtil.getId(sAppContext, "zy_content"));
        content.setText(sAppContext.getResources().getString(ZYResourceUtil.getString(sAppContext, "zy_anonymous_show")));
        dialog.setCanceledOnTouchOutside(false);
        noUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DroiAccount.sendAppAnalyticData(getApplicationContext(),
                        "droi_pay_sdk_anonym_update", "droi_anonym_dialog_cancel");
                dialog.dismiss();
            }
        });
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DroiAccount.sendAppAnalyticData(getApplicationContext(),
                        "droi_pay_sdk_anonym_update", "droi_anonym_dialog_update");
                dialog.dismiss();
                // Starts phone binding for the anonymous account. On success it stores the
                // returned "userinfo.username" through setUserName and shows the bind-finished
                // dialog with it.
                DroiAccount.bindMobileForAnonymAccount((Activity) sAppContext, new DroiCallback<String>() {
                    @Override
                    public void result(String result, DroiError droiError) {
                        // Continues only when the call reports OK and returned non-empty text; a
                        // JSON without "userinfo.username" is caught and ignored.
                        if (droiError.isOk() && !TextUtils.isEmpty(result.toString())) {
                            try {
                                JSONObject jsonObject = new JSONObject(result.toString());
                                JSONObject userinfo = jsonObject.getJSONObject("userinfo");
                                String phoneNumber = userinfo.getString("username");
                                setUserName(phoneNumber);
                                showBindFinishDialog(phoneNumber);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            }
        });
    }

    /**
     * Shows a confirmation dialog in which the formatted phone number is wrapped in a gray font
     * tag, put into the "zy_bind_number" string with String.format, and rendered through
     * Html.fromHtml.
     */
    public static void showBindFinishDialog(String phoneNumber) {
        final Dialog dialog = new Dialog(sAppContext, ZYResourceUtil.getStyle(sAppContext, "AccountDialog"));
        View view = LayoutInflater.from(sAppContext).inflate(ZYResourceUtil.getLayout(sAppContext, "zy_bindfinish_dialog"), null);
        dialog.setContentView(view);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = sAppContext.getResources().getDimensionPixelSize(ZYResourceUtil.getDimen(sAppContext, "zy_anmonys_dialog_with"));
            lp.height = sAppContext.getResources().getDimensionPixelSize(ZYResourceUtil.getDimen(sAppContext, "zy_anmonys_dialog_height"));
            dialogWindow.setAttributes(lp);
        }
        TextView content = view.findViewById(ZYResourceUtil.getId(sAppContext, "tv_content"));
        TextView ok = view.findViewById(ZYResourceUtil.getId(sAppContext, "zy_ok"));
        CharSequence text = sAppContext.getText(ZYResourceUtil.getString(sAppContext, "zy_bind_number"));
        String phoneStr = "<font color=\"#4a4a4a\">"
                + DroiAccount.getPhoneNumberFormat(phoneNumber) + "</font>";
        CharSequence charSequence = Html.fromHtml(String.format(
                text.toString(), phoneStr));
        content.setText(charSequence);
        dialog.setCanceledOnTouchOutside(false);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DroiAccount.sendAppAnalyticData(getApplicationContext(),
                        "droi_pay_sdk_bind_phone", "droi_anonym_bind_success");
                dialog.dismiss();
            }
        });

    }

    public static boolean isAnonymysLogin() {
        return DroiAccount.checkAnonymAccount();
    }

    public static int getLoginType() {
        return mLoginType;
    }

    /**
     * 创建保存目录并加载货币详情
     *
     * @param context
     */
    private static void payInit(Context context) {
        // Creates ZYDataManager.SAVE_DIR when it is missing, then starts the currency-detail load.
        // The task is keyed by the loader's hashCode, so it is started only when hasTask reports
        // no task under that key.
        File file = new File(ZYDataManager.SAVE_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        CurrencyDetailLoader loader = CurrencyDetailLoader.getCurrencyDetailTask(context);
        if (!loader.hasTask(String.valueOf(loader.hashCode()))) {
            loader.executeById(String.valueOf(loader.hashCode()), false);
        }
    }

    /**
     * True only while SDK_INIT_TYPE is 0, as set by login's default path; init keeps it, and
     * logout and onDestroy reset it to -1.
     */
    public static boolean isLoginInit() {
        return SDK_INIT_TYPE == 0;
    }

    /**
     * @return 应用信息是否已加载
     */
    public static boolean isAppDetailLoaded() {
        // Loaded means a detail object exists and its app id is positive; an id of 0 counts as not
        // loaded.
        return getAppDetail() != null && getAppDetail().getAppId() > 0;
    }

    /**
     * 获取应用信息
     */
    public static ZYAppDetail getAppDetail() {
        return ZYDataManager.getInstance().getAppDetail();
    }

    public static Context getApplicationContext() {
        return sAppContext;
    }

    /**
     * @param userName
     * @Desc:存储用户登陆名
     */
    public static void setUserName(String userName) {
        // Requires a context stored by login or init. commit writes synchronously, so getUserName
        // sees the new value at once.
        SharedPreferences userNameShared = getApplicationContext().getSharedPreferences(NAME_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userNameShared.edit();
        editor.putString(USER_NAME, userName).commit();
    }

    /**
     * @return
     * @Desc:获取用户登陆名
     */
    public static String getUserName() {
        SharedPreferences userNameShared = getApplicationContext().getSharedPreferences(NAME_PREFERENCE, Context.MODE_PRIVATE);
        return userNameShared.getString(USER_NAME, "");
    }

    /**
     * @param context
     * @Desc:绑定手机号
     */
    public static void bindPhone(Context context) {
        // An empty token at index 1 shows a toast. Otherwise the bind dialog appears, and the
        // handler's ACCOUNT_BIND_PHONE branch receives the choice: arg1 2 fails any pending
        // recharge listener.
        openIdToken = DroiAccount.getOpenIdToken();
        if (TextUtils.isEmpty(openIdToken[1])) {
            Toast.makeText(context, ZYResourceUtil.getString(context, "zy_pay_account_no_exit"), Toast.LENGTH_SHORT).show();
        } else {
            mAccountDialog = new AccountCommonDialog(context,
                    ZYResourceUtil.getStyle(context, "AccountDialog"),
                    mHandler,
                    ZYGameManager.ACCOUNT_BIND_PHONE,
                    context.getResources().getString(
                            ZYResourceUtil.getString(context, "zy_pay_account_bind_phone_tip")),
                    context.getResources().getString(ZYResourceUtil.getString(context, "zy_pay_account_login")),
                    context.getResources().getString(ZYResourceUtil.getString(context, "zy_pay_account_bind_phone")));
            mAccountDialog.show();
        }
    }

    /**
     * @param payParams 购买对象
     * @param context   上下文
     * @param listener  回调
     * @Desc:支付卓易币
     */
    public static void pay(PayParams payParams, Context context, ZYRechargeListener listener) {
        // For a login-initialized SDK whose app detail is still missing, pay sets
        // sLoginCheckForPay, re-runs login and returns without calling the listener.
        if (isLoginInit() && getApplicationContext() != null
                && !isAppDetailLoaded()) {
            sLoginCheckForPay = true;
            //登陆并没有初始化, app detail 没有返回回来 需要重新登录
            accountInit(sAppContext);
            return;
        }
        // Covers init never having run, onDestroy, or a detail with app id 0; the listener gets an
        // immediate failure.
        if (getApplicationContext() == null || !isAppDetailLoaded()) {
            //未初始化成功
            listener.fail(payParams, "初始化未完成");
            return;
        }
        // Anonymous accounts are sent to the upgrade dialog instead of paying, and the listener is
        // not called.
        if (DroiAccount.checkAnonymAccount()) {
            DroiAccount.sendAppAnalyticData(getApplicationContext(), "droi_pay_sdk_anonym_update", "droi_anonym_update_page");
            showDialog();
            return;
        }
        // Stored before validation so RechargePayTask and the handler can reach it through
        // getZYRechargeListener.
        rechargeListener = listener;
        // Rejects an empty order id, an empty props name, or an amount of 0 or less; for example,
        // amount 0 fails with the listener called directly.
        boolean parameterError = TextUtils.isEmpty(payParams.getOrderId())
                || TextUtils.isEmpty(payParams.getPropsName())
                || payParams.getAmount() <= 0;
        if (parameterError) {
            //参数有错
            listener.fail(payParams, "支付参数不正确");
        } else {
            //支付卓易币
            RechargePayTask mRechargePayTask = new RechargePayTask(context, payParams, 0.00f);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)//API-11
            {
                mRechargePayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                mRechargePayTask.execute();
            }
        }
    }

    public static ZYRechargeListener getZYRechargeListener() {
        return rechargeListener;
    }

    public static void cleanZYRechargeListener() {
        rechargeListener = null;
    }

    public static ZYInitListener getInitLisnter() {
        return initLisnter;
    }

    public static Handler getHandler() {
        return mHandler;
    }

    /**
     * @param requestCode
     * @Desc:用户取消安装时弹出提示
     */
    public static void onActivityResultCallBack(int requestCode, int resultCode, Intent data) {
        // Only REQ_INSTALL is handled; resultCode and data are not read.
        if (requestCode == REQ_INSTALL) {
            Toast.makeText(sAppContext, "取消安装", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示欢迎提示
     *
     * @param cxt
     */
    public static void showWelCom(Context cxt) {
        if (cxt == null) {
            return;
        }
        // Builds a custom toast pinned to the top centre, offset by a dimension resource. With an
        // empty nickname the layout keeps whatever text it already has.
        View welLayout = LayoutInflater.from(cxt).inflate(
                ZYResourceUtil.getLayout(cxt, "zy_pay_welcome_layout"), null);
        TextView welcomeTextView = welLayout
                .findViewById(ZYResourceUtil.getId(cxt, "zy_pay_wel_text_id"));
        String nick = DroidAccountManager.getSharedInfo().getNickName();
        if (!TextUtils.isEmpty(nick)) {
            String welcomeStr = cxt.getText(ZYResourceUtil.getString(cxt, "zy_pay_account_welcome")).toString();
            welcomeTextView.setText(String.format(welcomeStr,
                    nick));
        }
        Toast welToast = new Toast(cxt);
        int marginTop = cxt.getResources().getDimensionPixelSize(ZYResourceUtil.getDimen(cxt, "zy_pay_wel_margintop"));
        welToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, marginTop);
        welToast.setView(welLayout);
        welToast.setDuration(Toast.LENGTH_SHORT);
        welToast.show();
    }

    public static void onConfigurationChanged(Context context) {
        if (getApplicationContext() == null) {
            return;
        }
        if (ZYDataManager.getInstance().getAppDetail() == null) {
            return;
        }
    }

    /**
     * 释放资源并重置状态
     *
     * @param context
     */
    public static void onDestroy(Context context) {
        // URLs and app detail are cleared before sAppContext is nulled, because both steps check
        // getApplicationContext and would otherwise be skipped.
        if (getApplicationContext() != null) {
            clearUrls();
            ZYDataManager.getInstance().removeAppDetailInfo(getApplicationContext());
        }
        ZYWindowManager.removeZYFloatWindow(context);
        SDK_STAUTS = -1;
        SDK_INIT_TYPE = -1;
        mHandler = null;
        sAppContext = null;
        rechargeListener = null;
        initLisnter = null;
        sNeedFloatView = true;
        sLoginCheckForPay = false;
        if (mTimer != null) {
            mTimer.cancel();
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver unknown to that
        // context, so the context passed here must be the one that registered the receivers.
        if (mReceiver != null) {
            context.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (mCertReceiver != null) {
            context.unregisterReceiver(mCertReceiver);
            mCertReceiver = null;
        }

    }

    /**
     * 清除相关的连接
     */
    public static void clearUrls() {
        // With no stored context this does nothing; otherwise it nulls all five URL fields held by
        // ZYDataManager.
        if (getApplicationContext() != null) {
            ZYDataManager dataMgr = ZYDataManager.getInstance();
            dataMgr.setmRechargeUrl(null);
            dataMgr.setmGiftUrl(null);
            dataMgr.setmStrategyUrl(null);
            dataMgr.setActivityUrl(null);
            dataMgr.setCenterUrl(null);
        }
    }

    /**
     * @param loginCheckListener
     * @Desc:游戏登陆回调给卓易
     */
    public static void loginCheck(Activity activity, int uid, String accessToken, IZYLoginCheckListener loginCheckListener) {
        // An empty token is answered at once with code "-2". Otherwise the listener is stored so
        // LoginCheckTask can fetch it through getLoginCheckListener. The thread-pool path is used
        // only above API 11.
        if (TextUtils.isEmpty(accessToken)) {
            loginCheckListener.checkResult("-2", "accessToken is NULL");
            return;
        }
        sLoginCheckListener = loginCheckListener;
        LoginCheckTask loginCheckTask = new LoginCheckTask(activity, activity, uid, accessToken);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            loginCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loginCheckTask.execute();
        }
    }

    public static IZYLoginCheckListener getLoginCheckListener() {
        return sLoginCheckListener;
    }

    /**
     * @desc:初始化Handler
     */
    public static void initHandler() {
        // Idempotent: the first handler is kept until onDestroy. The no-argument Handler
        // constructor binds to the calling thread's Looper, so this must run on a thread that has
        // one, typically the main thread.
        if (mHandler != null) {
            return;
        }
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // arg1 1 records an event and starts installing the account package; arg1 2
                    // records another event and reports an init failure. Other arg1 values are
                    // ignored.
                    case ACCOUNT_APK_INSTALL:
                        switch (msg.arg1) {
                            case 1:
                                DBHelper.getInstance(sAppContext).insertItem("001", "");
                                AccountHelper.installAccountPayApk(sAppContext);
                                break;

                            case 2:
                                DBHelper.getInstance(sAppContext).insertItem("002", "");
                                initFailed("安装卓易账号插件失败!");
                                break;
                        }
                        break;

                    // A cancelled login is reported to the init listener, not to the login
                    // listener.
                    case ACCOUNT_LOGIN_CANCEL:
                        DBHelper.getInstance(sAppContext).insertItem("004", "");
                        initFailed("取消登录");
                        break;

                    case ACCOUNT_LOGOUT:
                        accountLogout();
                        DroiAccount.sendAppAnalyticData(getApplicationContext(),
                                "droi_pay_sdk_center", "droi_center_logout_click");
                        break;

                    case ACCOUNT_BIND_PHONE:
                        switch (msg.arg1) {
                            case 1:
                                DBHelper.getInstance(sAppContext).insertItem("007", "");
                                break;

                            case 2:
                                DBHelper.getInstance(sAppContext).insertItem("008", "");
                                ZYRechargeListener rechargeListener = getZYRechargeListener();
                                if (rechargeListener != null) {
                                    rechargeListener.fail(null, "取消绑定");
                                }
                                break;
                        }
                        break;
                    // Notifies the game of login but, unlike the isLogined callback, leaves
                    // SDK_STAUTS, the stored result and the receivers unchanged.
                    case ACCOUNT_HAS_LOGIN:
                        DBHelper.getInstance(sAppContext).insertItem("016", "");
                        if (sZyLoginListener != null) {
                            sZyLoginListener.login();
                        }
                        break;
                }
            }
        };
    }


}
