/*
 * Drives login through the account library and turns the JSON login result into cached profile
 * fields. loginState stores the context and the listener, and the library's callback passes the
 * login string to checkCert. When userinfo.cardno is absent or empty, checkCert first requests
 * certification from the library. getUserInfo then parses a user object into static fields, builds
 * a UserInfo and hands it to the stored listener. All of this state is static, so each loginState
 * call replaces the context and the listener used by later callbacks.
 */
package com.eltavo.pay.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.account.DroiAccount;
import com.eltavo.pay.sdk.ZYGameManager;
import com.eltavo.pay.sdk.listener.DABindPhoneListener;
import com.eltavo.pay.sdk.listener.DAStateListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DroidAccountManager {

    /**
     * getUserInfo calls this without a null check, so loginState must set it before any login
     * result arrives.
     */
    private static DAStateListener loginListener;

    private static DABindPhoneListener bindListener;
    /**
     * Must be an Activity, because both initAccount and certRequest cast it.
     */
    private static Context mContext;

    private static String nickname;
    private static String birthday;
    private static int realage;
    private static boolean isAuthenticated;
    private static String username;
    private static String channel;
    private static String[] openIdToken;

    private static UserInfo userInfo;

    private String username1;

    public static void loginState(Context context, DAStateListener listener,int theme) {
        mContext = context;
        loginListener = listener;
        DroiAccount.initAccount((Activity) context, theme,
                new DroiCallback<String>() {
                    @Override
                    public void result(String s, DroiError droiError) {
                        // A failed or empty result reaches the listener not at all.
                        if (droiError.isOk()) {
                            String reslut = s;
                            if (!TextUtils.isEmpty(reslut)) {
                                checkCert(reslut);
                            }
                        }
                    }
                });
    }

    public static void checkCert(final String loginReslut) {
        try {
            JSONObject jsonObject = new JSONObject(loginReslut);
            final JSONObject userInfo = jsonObject.getJSONObject("userinfo");
            // getJSONObject throws when "userinfo" is absent, so such a result ends in the catch
            // with no listener call.
            if (userInfo == null || !userInfo.has("cardno")||TextUtils.isEmpty(userInfo.getString("cardno"))) {
                DroiAccount.certRequest((Activity) mContext, loginReslut, new DroiCallback<String>() {
                    @Override
                    public void result(String s, DroiError droiError) {
                        if (droiError.isOk()) {
                            // The status is set to 1 only after a successful certification or when
                            // cardno was already present; a failed certification still reports the
                            // user but leaves the status unchanged.
                            ZYGameManager.SDK_STAUTS = 1;
                            try {
                                JSONObject certInfo = new JSONObject(s);
                                // The certification response replaces the original user object as
                                // the data source, and the original is used if that response does
                                // not parse.
                                getUserInfo(certInfo, loginReslut);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                getUserInfo(userInfo, loginReslut);
                            }

                        } else {
                            getUserInfo(userInfo, loginReslut);
                        }
                    }
                });
            }else{
                ZYGameManager.SDK_STAUTS = 1;
                getUserInfo(userInfo, loginReslut);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void getUserInfo(JSONObject userInfo, String loginReslut) {
        try {
            // Absent fields get defaults: an empty username, a null birthday and nickname, and -1
            // for realage.
            if (userInfo.has("username") && !TextUtils.isEmpty(userInfo.getString("username")))
                username = userInfo.getString("username");
            else
                username = "";
            birthday = userInfo.has("realbirth")?userInfo.getString("realbirth"):null;
            nickname = userInfo.has("nickname")?userInfo.getString("nickname"):null;
            // Counts as authenticated only when cardno is present and non-empty.
            isAuthenticated = userInfo.has("cardno")&&!TextUtils.isEmpty(userInfo.getString("cardno"));
            realage = userInfo.has("realage")?userInfo.getInt("realage"):-1;

            UserInfo userInfo2 = new UserInfo();
            userInfo2.setNickName(nickname);
            userInfo2.setBirthday(birthday);
            userInfo2.setAuthenticated(isAuthenticated);
            userInfo2.setRealage(realage);
            DroidAccountManager.userInfo = userInfo2;
            // The listener gets the parsed profile together with the raw login string.
            loginListener.isLogined(userInfo2,loginReslut);
            // Only a non-empty username is pushed to ZYGameManager.
            if (userInfo.toString().contains("username")&&!TextUtils.isEmpty(userInfo.getString("username"))) {
                ZYGameManager.setUserName(username);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static DAStateListener getDaStateListener() {
        return loginListener;
    }

    /**
     * Only stores the listener; the context argument is ignored.
     */
    public static void bindPhone(Context context, DABindPhoneListener listener) {
        bindListener = listener;
    }

    /**
     * Builds a new snapshot from the cached fields on each call; unlike the object sent to the
     * listener, it carries the username but not realage.
     */
    public static UserInfo getSharedInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.setNickName(nickname);
        userInfo.setUsername(username);
        userInfo.setAuthenticated(isAuthenticated);
        userInfo.setBirthday(birthday);
        return userInfo;
    }
}
