package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ SDK (not served by any registry): the profile of the signed-in QQ
 * user, the one named in the app's setting droi_account_qq_standin_user.
 */
public class UserInfo {
    private final Context mContext;
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mContext = context.getApplicationContext();
        mToken = token;
    }

    /**
     * The listener gets {nickname, figureurl_qq_2, gender} on the main thread, or an error when no
     * user is signed in.
     */
    public void getUserInfo(final IUiListener listener) {
        final String user = setting("droi_account_qq_standin_user");
        final String gender = setting("droi_account_qq_standin_gender");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mToken == null || mToken.getOpenId() == null || mToken.getAccessToken() == null) {
                    listener.onError(new UiError(100030, "not signed in", null));
                    return;
                }
                try {
                    JSONObject answer = new JSONObject();
                    answer.put("ret", 0);
                    answer.put("nickname", user);
                    answer.put("figureurl_qq_2", "");
                    answer.put("gender", gender);
                    listener.onComplete(answer);
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.toString(), null));
                }
            }
        });
    }

    private String setting(String name) {
        int id = mContext.getResources().getIdentifier(name, "string", mContext.getPackageName());
        return id == 0 ? "" : mContext.getString(id);
    }
}
