package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import java.security.MessageDigest;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ SDK (not served by any registry; the QQ app can't run here). Login
 * answers at once for the QQ user named in the app's setting droi_account_qq_standin_user: its
 * openid is derived from the app id and that name, its access token is fresh per login.
 */
public class Tencent {
    static final String SETTING_USER = "droi_account_qq_standin_user";
    private static final String EXPIRES_IN = "7776000";

    private final Context mContext;
    private final QQToken mToken;

    private Tencent(String appId, Context context) {
        mContext = context.getApplicationContext();
        mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /**
     * Signs the setting's QQ user in; the listener gets {openid, access_token, expires_in} on the
     * main thread, or an error when no user is set.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final String user = setting(mContext, SETTING_USER);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user.isEmpty()) {
                    listener.onError(new UiError(-6, "no QQ user is set", SETTING_USER));
                    return;
                }
                try {
                    JSONObject answer = new JSONObject();
                    answer.put("ret", 0);
                    answer.put("openid", hex(digest(mToken.getAppId() + ":" + user)).toUpperCase());
                    byte[] token = new byte[16];
                    new SecureRandom().nextBytes(token);
                    answer.put("access_token", hex(token).toUpperCase());
                    answer.put("expires_in", EXPIRES_IN);
                    listener.onComplete(answer);
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.toString(), null));
                }
            }
        });
        return 0;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public String getOpenId() {
        return mToken.getOpenId();
    }

    public QQToken getQQToken() {
        return mToken;
    }

    /**
     * The stand-in starts no QQ activity, so no activity result carries an answer.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    static String setting(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    private static byte[] digest(String text) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
