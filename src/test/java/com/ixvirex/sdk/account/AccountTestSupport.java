package com.ixvirex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.account.util.ResUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import standin.account.AccountServer;

/**
 * What the account SDK's tests share: the host activity and the callback a job answers, opening
 * and driving the screens, waiting for their tasks, and asking the stand-in account server.
 */
public abstract class AccountTestSupport {
    public static final String APP = "&appid=1004501&pkg=com.dorlelia.droi_g10045.zy";
    Activity host;
    String answer;
    DroiError error;
    final DroiCallback<String> callback = new DroiCallback<String>() {
        @Override
        public void result(String result, DroiError droiError) {
            answer = result;
            error = droiError;
        }
    };

    /** Opens the login screen as the pay SDK starts it: DroiAccount.initAccount(activity, 0, callback). */
    AuthPortActivity openLogin() {
        answer = null;
        error = null;
        DroiAccount.initAccount(host, 0, callback);
        AuthPortActivity auth = open(shadowOf(host).getNextStartedActivity(), AuthPortActivity.class);
        settle();
        return auth;
    }

    /** Types and taps the password login. */
    static void login(AuthPortActivity auth, String name, String password) {
        text(auth, "droi_account_sdk_username_edit", name);
        text(auth, "droi_account_sdk_password_edit", password);
        click(auth, "droi_account_sdk_login_btn");
        settle();
    }

    /** A new account's login passes the certification notice (its close answers OK) and ends in the callback. */
    JSONObject finishLogin(AuthPortActivity auth) throws Exception {
        final ShadowActivity shadow = shadowOf(auth);
        await(() -> shadow.peekNextStartedActivityForResult() != null && CertHintPortActivity.class.getName()
                .equals(shadow.peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        Intent hint = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(hint, Activity.RESULT_OK, new Intent());
        await(() -> answer != null);
        assertTrue(error.isOk());
        assertTrue(auth.isFinishing());
        JSONObject login = new JSONObject(answer);
        assertEquals(0, login.getInt("result"));
        return login;
    }

    /**
     * Signs in on the login screen (a phone account is registered first) and leaves the callback
     * clear for the job that follows.
     */
    JSONObject signIn(String name, String password) throws Exception {
        if (name.length() == 11) {
            register(name, password);
        }
        AuthPortActivity auth = openLogin();
        login(auth, name, password);
        JSONObject login = finishLogin(auth);
        answer = null;
        error = null;
        return login;
    }

    /** Asks for an SMS code on a register or bind screen; gives the code the stand-in sent. */
    static String askCode(Activity screen, String phone) {
        text(screen, "droi_account_sdk_bind_username_edit", phone);
        click(screen, "droi_account_sdk_register_vericode_again");
        settle();
        return AccountServer.smsCode(phone);
    }

    /** Types a code and a password on a register or bind screen and taps register. */
    static void registerWith(Activity screen, String code, String password) {
        text(screen, "droi_account_sdk_register_vericode_edit", code);
        text(screen, "droi_account_sdk_register_password_edit", password);
        click(screen, "droi_account_sdk_register_btn");
        settle();
    }

    /** On a password reset screen: asks for the SMS code and sets the new password with it. */
    static void resetBySms(Activity screen, String phone, String password) {
        click(screen, "droi_account_sdk_send_vericode");
        settle();
        text(screen, "droi_account_sdk_vericode_editview", AccountServer.smsCode(phone));
        text(screen, "droi_account_sdk_password_editview", password);
        click(screen, "droi_account_sdk_reset_password");
        settle();
    }

    static <T extends Activity> T open(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void returnResult(Activity to, Activity finished) {
        ShadowActivity shadow = shadowOf(to);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /** How many times a screen was started since the last look (the started ones are taken). */
    static int starts(Activity from, Class<? extends Activity> screen) {
        int count = 0;
        for (Intent started; (started = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (screen.getName().equals(started.getComponent().getClassName())) {
                count++;
            }
        }
        return count;
    }

    static View view(Activity activity, String name) {
        View view = activity.findViewById(ResUtil.getId(activity, name));
        assertNotNull(name, view);
        return view;
    }

    static void text(Activity activity, String name, String text) {
        ((TextView) view(activity, name)).setText(text);
    }

    static String text(Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    static void click(Activity activity, String name) {
        view(activity, name).performClick();
    }

    String string(String name) {
        return host.getString(ResUtil.getStringId(host, name));
    }

    /** Waits until every task started so far has reported on the UI thread. */
    static void settle() {
        final boolean[] done = {false};
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                done[0] = true;
            }
        }.execute();
        await(() -> done[0]);
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String newPhone() {
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** An account made at the server as the register screen makes it (code request, then register). */
    public static void register(String phone, String password) throws Exception {
        JSONObject sms = post("account/randcode", "phone=" + phone + "&action=userreg" + APP);
        JSONObject made = post("account/register", "smstoken=" + sms.getString("token") + "&passwd=" + password
                + "&randcode=" + AccountServer.smsCode(phone) + "&regtype=randreg" + APP);
        assertEquals(0, made.getInt("result"));
    }

    /** The result code the server gives a login with these credentials. */
    static int serverLogin(String name, String password) throws Exception {
        return post("account/login", "username=" + name + "&passwd=" + password + APP).getInt("result");
    }

    public static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AccountServer.PORT + "/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }
}
