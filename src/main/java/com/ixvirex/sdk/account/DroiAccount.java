package com.ixvirex.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.ixvirex.account.IDroiAuthorizeResponse;
import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.Utils;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry points of the account SDK: set-up, the login screen and the account screens, and the
 * saved login.
 */
public class DroiAccount {
    /** Code of the DroiError a screen gives when it fails; the message is the screen's reply. */
    public static final int ERROR_AUTHORIZE = -1;
    /** Code of the DroiError a screen gives when the user leaves it. */
    public static final int ERROR_CANCELED = -2;

    private static final String PREF = "com.ixvirex.sdk.account_pref";

    public static Tencent mTencent;
    public static IWXAPI mIWXAPI;

    private static Context sContext;

    /**
     * Sets up the settings, the QQ and WeChat SDKs; called once before any screen.
     */
    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
        DroiAccountSDKCoreHelper.initialize(sContext);
        mTencent = Tencent.createInstance(getAuthAccount("qq")[0], sContext);
        String wechatAppId = getAuthAccount("wechat")[0];
        mIWXAPI = WXAPIFactory.createWXAPI(sContext, wechatAppId, true);
        mIWXAPI.registerApp(wechatAppId);
    }

    /**
     * Opens the login screen, portrait for theme 0 and landscape for 1; the callback gets the
     * login reply. Sets the SDK up first if it was not set up for this app.
     */
    public static void initAccount(Activity activity, int theme, DroiCallback<String> callback) {
        Constants.SCREEN_ORIENTATION = theme;
        Class<?> screen = theme == 1 ? AuthLandActivity.class : AuthPortActivity.class;
        startScreen(activity, new Intent(activity, screen), remembering(callback));
    }

    /**
     * Opens real-name certification for a login reply; the callback gets the certification reply.
     */
    public static void certRequest(Activity activity, String loginJson, DroiCallback<String> callback) {
        setUp(activity);
        DroiAuthenticator.getInstance(activity).startCertification(activity, loginJson, wrap(callback));
    }

    /**
     * Opens phone binding for the guest account; the callback gets the new login reply.
     */
    public static void bindMobileForAnonymAccount(Activity activity, DroiCallback<String> callback) {
        startScreen(activity, new Intent(activity, BindPhoneActivity.class), remembering(callback));
    }

    /**
     * Opens the account write-off screen.
     */
    public static void userWriteOff(Context context, DroiCallback<String> callback) {
        startScreen(context, new Intent(context, WriteOffActivity.class), callback);
    }

    /**
     * Opens the password change (by SMS) for an account.
     */
    public static void resetPasswordByUser(Activity activity, String userName, DroiCallback<String> callback) {
        Intent intent = new Intent(activity, ChangePasswordByUserActivity.class);
        intent.putExtra("accountName", userName);
        startScreen(activity, intent, callback);
    }

    /**
     * {openid, token} of the saved login (a third entry holds the ID card number).
     */
    public static String[] getOpenIdToken() {
        return Utils.getOpenIdToken(sContext);
    }

    /**
     * Whether the logged-in account is a guest account.
     */
    public static boolean checkAnonymAccount() {
        if (sContext == null || Utils.getAccountIsLogout(sContext)) {
            return false;
        }
        return prefs(sContext).getBoolean("anonym_login", false);
    }

    /**
     * Ends the saved login: its token is dropped, the account stays offered on the login screen.
     */
    public static void onAccountQuit() {
        if (sContext == null) {
            return;
        }
        prefs(sContext).edit().remove("token").putBoolean("logout", true).apply();
    }

    public static void sendAppAnalyticData(Context context, String page, String event) {
        StatisticsModule.getInstance().sendAppAnalyticData(context, page, event);
    }

    /**
     * The phone number with its middle four digits masked, e.g. 138****5678.
     */
    public static String getPhoneNumberFormat(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return phone;
        }
        return Utils.phoneNumberConvert(phone);
    }

    /**
     * "qq": {app id}; "wechat": {app id, app secret}; from the settings.
     */
    public static String[] getAuthAccount(String type) {
        if ("qq".equals(type)) {
            return new String[]{DroiAccountSDKCoreHelper.getSetting("droi_account_qq_app_id"), ""};
        }
        if ("wechat".equals(type)) {
            return new String[]{DroiAccountSDKCoreHelper.getSetting("droi_account_wechat_app_id"),
                    DroiAccountSDKCoreHelper.getSetting("droi_account_wechat_app_secret")};
        }
        return new String[]{"", ""};
    }

    /**
     * The device's Android id, or else an id made once and kept in the account preferences.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences sp = prefs(context);
        String deviceId = sp.getString("device_id", null);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    /**
     * Sets the SDK up if it was not set up for this app.
     */
    private static void setUp(Context context) {
        if (sContext != context.getApplicationContext()) {
            initialize(context);
        }
    }

    private static void startScreen(Context context, Intent intent, DroiCallback<String> callback) {
        setUp(context);
        new DroiAuthorizeResponse(wrap(callback)).fillIntent(intent);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Notes whether a successful login is a guest's (userinfo has a guest name and no user name)
     * before the callback hears of it.
     */
    private static DroiCallback<String> remembering(final DroiCallback<String> callback) {
        return new DroiCallback<String>() {
            @Override
            public void result(String result, DroiError error) {
                if (error.isOk()) {
                    try {
                        JSONObject userinfo = new JSONObject(result).getJSONObject("userinfo");
                        boolean guest = TextUtils.isEmpty(userinfo.optString("username"))
                                && !TextUtils.isEmpty(userinfo.optString("anonym"));
                        prefs(sContext).edit().putBoolean("anonym_login", guest).putBoolean("logout", false).apply();
                    } catch (JSONException e) {
                        AccountLog.e(e);
                    }
                }
                if (callback != null) {
                    callback.result(result, error);
                }
            }
        };
    }

    /**
     * The screen's answer handed to the callback: success with the reply, else a failed DroiError.
     */
    static IDroiAuthorizeResponse wrap(final DroiCallback<String> callback) {
        return new IDroiAuthorizeResponse.Stub() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.result(result, new DroiError());
                }
            }

            @Override
            public void onError(String error) {
                if (callback != null) {
                    callback.result(error, new DroiError(ERROR_AUTHORIZE, error));
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.result(null, new DroiError(ERROR_CANCELED, "canceled"));
                }
            }
        };
    }
}
