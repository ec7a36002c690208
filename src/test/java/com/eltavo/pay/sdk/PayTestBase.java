package com.eltavo.pay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.eltavo.pay.sdk.account.UserInfo;
import com.eltavo.pay.sdk.db.DBHelper;
import com.eltavo.pay.sdk.entity.PayParams;
import com.eltavo.pay.sdk.listener.IZYLoginCheckListener;
import com.eltavo.pay.sdk.listener.ZYInitListener;
import com.eltavo.pay.sdk.listener.ZYLoginListener;
import com.eltavo.pay.sdk.listener.ZYRechargeListener;
import com.ixvirex.sdk.account.DroiAuthorizeResponse;
import com.ixvirex.sdk.account.util.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.pay.PayServer;

/** A started app with the pay SDK set up (initSDK), and the steps of its tests. */
public abstract class PayTestBase {
    public Activity activity;
    public final String[] init = new String[2];
    public final String[] check = new String[2];

    public final ZYInitListener initListener = new ZYInitListener() {
        public void iniFail(String msg) { init[1] = msg; }
        public void iniSuccess(UserInfo u) { init[0] = u.getOpenId() + " " + u.getAccessToken(); }
    };
    public final IZYLoginCheckListener checkListener = new IZYLoginCheckListener() {
        public void checkResult(String code, String msg) { check[0] = code; check[1] = msg; }
    };

    @Before
    public void setUp() throws Exception {
        PayServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        newProcess(null);
        ZYGameManager.initSDK(activity);
    }

    /** The pay SDK's process-wide state as in a newly started app; a non-null key replaces the manifest's. */
    public void newProcess(String appKey) throws Exception {
        if (appKey != null) {
            shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                    .applicationInfo.metaData.putString("zy_app_key", appKey);
        }
        for (String f : new String[] {"sDataManager", "mAppId", "mAppKey"}) {
            set(ZYDataManager.class, f, null);
        }
        set(ZYDataManager.class, "mChannelId", "-1");
        set(DBHelper.class, "sInstance", null);
    }

    public static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** ZYGameManager.login, answered by the login screen with a login reply of the account server. */
    public void login(String openid, int realage) throws Exception {
        ZYGameManager.login(activity, new ZYLoginListener() {
            public void login() { }
            public void logout() { }
        }, 0);
        Intent screen = shadowOf(activity).getNextStartedActivity();
        JSONObject reply = new JSONObject().put("result", 0).put("openid", openid).put("token", "t" + openid)
                .put("userinfo", new JSONObject().put("username", "13800138000").put("cardno", "110101200001010018")
                        .put("realage", realage).put("realbirth", "20000101"));
        Utils.saveLoginInfo(activity, reply.toString(), "pass123");
        DroiAuthorizeResponse.fromIntent(screen).onAuthorizeResult(true, reply.toString());
    }

    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Login and ZYGameManager.init as the app does them; returns {uid, access token}. */
    public String[] loginAndInit(String openid, int realage) throws Exception {
        login(openid, realage);
        ZYGameManager.init(activity, initListener);
        await(() -> init[0] != null || init[1] != null);
        return init[0] == null ? null : init[0].split(" ");
    }
}
