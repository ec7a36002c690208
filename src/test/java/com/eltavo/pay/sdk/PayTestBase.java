package com.eltavo.pay.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.eltavo.pay.sdk.account.UserInfo;
import com.eltavo.pay.sdk.db.DBHelper;
import com.eltavo.pay.sdk.listener.IZYLoginCheckListener;
import com.eltavo.pay.sdk.listener.ZYInitListener;
import com.eltavo.pay.sdk.listener.ZYLoginListener;
import com.ixvirex.sdk.account.AuthPortActivity;
import com.ixvirex.sdk.account.util.ResUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.account.AccountServer;
import standin.pay.PayServer;

/** A started app with the pay SDK set up (initSDK), and the steps of its tests. */
public abstract class PayTestBase {
    public Activity activity;
    /**
     * Written by initListener: slot 0 holds the open id and access token joined by one space on
     * success, and slot 1 holds the failure message; both stay null until init answers.
     */
    public final String[] init = new String[2];
    /**
     * Code and message of the last loginCheck answer, in that order.
     */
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
        // Servers come up before the activity and SDK so any request made during setup finds them
        // listening.
        PayServer.start();
        AccountServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears the SDK's static state before initSDK, so it is built again rather than carried
        // over from an earlier test.
        newProcess(activity, null);
        ZYGameManager.initSDK(activity);
    }

    /** The pay SDK's process-wide state as in a newly started app; a non-null key replaces the manifest's. */
    public static void newProcess(Context context, String appKey) throws Exception {
        // With a key, the manifest meta-data entry zy_app_key is overwritten in the shadow package
        // manager before the static fields are reset.
        if (appKey != null) {
            shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                    .applicationInfo.metaData.putString("zy_app_key", appKey);
        }
        // Nulls the data manager singleton and its cached app id and key; the channel id goes back
        // to "-1" rather than null, and the DBHelper singleton is dropped so no old instance is
        // reused.
        for (String f : new String[] {"sDataManager", "mAppId", "mAppKey"}) {
            set(ZYDataManager.class, f, null);
        }
        set(ZYDataManager.class, "mChannelId", "-1");
        set(DBHelper.class, "sInstance", null);
    }

    /**
     * Writes a static field by name, private ones included; the null target only works for static
     * fields, and an unknown name throws NoSuchFieldException.
     */
    public static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * ZYGameManager.login with a password login on the account SDK's login screen, of a new account
     * of the account server certified with an ID number of that birth date (yyyyMMdd).
     */
    public JSONObject login(String birth) throws Exception {
        // An 11-character number, 139 followed by a zero-padded random value: nextInt returning 42
        // gives 13900000042, so each call almost surely makes a new account.
        String phone = "139" + String.format("%08d", new Random().nextInt(100000000));
        JSONObject sms = new JSONObject(post("account/randcode", "phone=" + phone + "&action=userreg"));
        JSONObject reg = new JSONObject(post("account/register", "smstoken=" + sms.getString("token")
                + "&passwd=pass123&randcode=" + AccountServer.smsCode(phone) + "&regtype=randreg"));
        String token = reg.getString("token");
        // Seventeen digits, then a check character: each digit times its weight is summed, and the
        // sum mod 11 indexes the string below. For 19900101 the sum is 106, 106 mod 11 is 7, and
        // index 7 of 10X98765432 is 5.
        String id = "110101" + birth + "001";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * new int[] {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2}[i];
        }
        // The captcha is requested first so captchaCode has the code the cert call must carry.
        post("account/captcha", "token=" + token);
        post("account/cert", "token=" + token + "&openid=" + reg.getString("openid") + "&vcode="
                + AccountServer.captchaCode(token) + "&realname=Li&idno=" + id + "10X98765432".charAt(sum % 11));
        // An array so the anonymous listener can set the flag; login() sets it once the SDK
        // reports the login.
        final boolean[] in = {false};
        ZYGameManager.login(activity, new ZYLoginListener() {
            public void login() { in[0] = true; }
            public void logout() { }
        }, 0);
        // The SDK's login starts the account SDK's screen; that screen is built from the queued
        // intent so its fields can be filled and its button pressed.
        Intent screen = shadowOf(activity).getNextStartedActivity();
        Activity auth = Robolectric.buildActivity(AuthPortActivity.class, screen).setup().get();
        ((TextView) auth.findViewById(ResUtil.getId(auth, "droi_account_sdk_username_edit"))).setText(phone);
        ((TextView) auth.findViewById(ResUtil.getId(auth, "droi_account_sdk_password_edit"))).setText("pass123");
        auth.findViewById(ResUtil.getId(auth, "droi_account_sdk_login_btn")).performClick();
        await(() -> in[0]);
        // The returned JSON comes from a second direct login with the same credentials, not from
        // the SDK, so callers can read user info such as realage.
        String reply = post("account/login", "username=" + phone + "&passwd=pass123");
        return new JSONObject(reply);
    }

    static String post(String path, String form) throws Exception {
        // Every call goes to the account server's port on localhost, with appid and pkg appended
        // to each form.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AccountServer.PORT + "/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write((form + "&appid=1004501&pkg=" + RuntimeEnvironment.getApplication().getPackageName()).getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter makes next() return the whole body as one token; an error status
            // makes getInputStream throw, and an empty body makes next() throw.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    public static void await(Callable<Boolean> done) throws Exception {
        // The condition is checked before the 20-second deadline, so a condition already true
        // returns without idling the looper.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs tasks posted to the main looper, where the SDK's callbacks land, then sleeps
            // briefly so background threads can progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Login and ZYGameManager.init as the app does them; returns {uid, access token}. */
    public String[] loginAndInit() throws Exception {
        login("19900101");
        ZYGameManager.init(activity, initListener);
        // Waits for either outcome, so a failed init also returns.
        await(() -> init[0] != null || init[1] != null);
        // Null when init failed; otherwise {open id, access token} split on the space added in
        // iniSuccess.
        return init[0] == null ? null : init[0].split(" ");
    }
}
