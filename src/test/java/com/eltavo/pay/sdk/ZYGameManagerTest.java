package com.eltavo.pay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.eltavo.pay.sdk.account.UserInfo;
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

@RunWith(RobolectricTestRunner.class)
public class ZYGameManagerTest {
    Activity activity;
    final String[] init = new String[2];
    final String[] check = new String[2];

    final ZYInitListener initListener = new ZYInitListener() {
        public void iniFail(String msg) { init[1] = msg; }
        public void iniSuccess(UserInfo u) { init[0] = u.getOpenId() + " " + u.getAccessToken(); }
    };
    final IZYLoginCheckListener checkListener = new IZYLoginCheckListener() {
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
    void newProcess(String appKey) throws Exception {
        if (appKey != null) {
            shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                    .applicationInfo.metaData.putString("zy_app_key", appKey);
        }
        for (String f : new String[] {"sDataManager", "mAppId", "mAppKey"}) {
            set(ZYDataManager.class, f, null);
        }
        set(ZYDataManager.class, "mChannelId", "-1");
    }

    static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** ZYGameManager.login, answered by the login screen with a login reply of the account server. */
    void login(String openid, int realage) throws Exception {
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

    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void initGetsUidAndTokenAfterLogin() throws Exception {
        login("a1b2c3d4e5f60718", 30);
        ZYGameManager.init(activity, initListener);
        await(() -> init[0] != null || init[1] != null);
        String[] uidToken = init[0].split(" ");
        assertTrue(Integer.parseInt(uidToken[0]) > 0);
        assertEquals(32, uidToken[1].length());
    }

    @Test
    public void initFailsWithAnUnknownAppKey() throws Exception {
        newProcess("otherkey");
        login("a1b2c3d4e5f60719", 30);
        ZYGameManager.init(activity, initListener);
        await(() -> init[0] != null || init[1] != null);
        assertEquals("应用还未接入。", init[1]);
    }

    @Test
    public void loginCheckAnswersForTheIssuedPair() throws Exception {
        login("a1b2c3d4e5f60720", 30);
        ZYGameManager.init(activity, initListener);
        await(() -> init[0] != null);
        String[] uidToken = init[0].split(" ");
        int uid = Integer.parseInt(uidToken[0]);
        ZYGameManager.loginCheck(activity, uid, uidToken[1], checkListener);
        await(() -> check[0] != null);
        assertEquals("0", check[0]);
        check[0] = null;
        ZYGameManager.loginCheck(activity, uid, uidToken[1] + "0", checkListener);
        await(() -> check[0] != null);
        assertEquals("500002", check[0]);
        ZYGameManager.loginCheck(activity, uid, "", checkListener);
        assertEquals("-2", check[0]);
    }

    @Test
    public void payOpensTheCashierPageOfTheOrder() throws Exception {
        login("a1b2c3d4e5f60721", 30);
        ZYGameManager.init(activity, initListener);
        await(() -> init[0] != null);
        final String[] result = new String[1];
        ZYRechargeListener listener = new ZYRechargeListener() {
            public void success(PayParams p, String zyOrderId) { result[0] = "success " + zyOrderId; }
            public void fail(PayParams p, String msg) { result[0] = msg; }
        };
        PayParams params = new PayParams();
        params.setAmount(6);
        params.setPropsName("60 gems");
        ZYGameManager.pay(params, activity, listener);
        assertEquals("支付参数不正确", result[0]);
        params.setOrderId("game-order-1");
        ZYGameManager.pay(params, activity, listener);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenRechargeActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith("http://127.0.0.1:18602/pay/page/cashier?order=ZY"));
        assertEquals("game-order-1", ((PayParams) page.getSerializableExtra("params")).getOrderId());
    }
}
