package com.ixvirex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.account.util.ResUtil;
import com.ixvirex.sdk.account.util.Utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.account.AccountServer;

/**
 * The login jobs of the account SDK, each started as the pay SDK starts it:
 * DroiAccount.initAccount(activity, 0, callback), against the stand-in account server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    private Activity host;
    private String loginJson;
    private DroiError loginError;

    @Before
    public void setUp() {
        AccountServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void passwordLoginRefusesAWrongPasswordThenLogsIn() throws Exception {
        String phone = newPhone();
        register(phone, "secret_1");
        AuthPortActivity auth = openLogin();

        login(auth, phone, "wrong_22");
        assertEquals(string("droi_account_sdk_passwd_error"), ShadowToast.getTextOfLatestToast());
        assertFalse(auth.isFinishing());
        assertNull(loginError);

        login(auth, phone, "secret_1");
        JSONObject login = finishLogin(auth);
        assertEquals(phone, login.getJSONObject("userinfo").getString("username"));
        assertFalse(login.getString("openid").isEmpty());
        assertEquals(login.getString("token"), DroiAccount.getOpenIdToken()[1]);
        assertFalse(DroiAccount.checkAnonymAccount());
    }

    @Test
    public void registerFromTheRegisterLinkCreatesAndLogsIn() throws Exception {
        AuthPortActivity auth = openLogin();
        RegisterVeriCodeActivity register = openFrom(auth, "droi_account_sdk_register", RegisterVeriCodeActivity.class);
        String phone = newPhone();
        text(register, "droi_account_sdk_bind_username_edit", phone);
        click(register, "droi_account_sdk_register_vericode_again");
        settle();
        text(register, "droi_account_sdk_register_vericode_edit", AccountServer.smsCode(phone));
        text(register, "droi_account_sdk_register_password_edit", "abc_123");
        click(register, "droi_account_sdk_register_btn");
        settle();
        assertTrue(register.isFinishing());

        returnResult(auth, register);
        JSONObject login = finishLogin(auth);
        assertEquals(phone, login.getJSONObject("userinfo").getString("username"));
        assertEquals("abc_123", Utils.getAccountInfo(auth)[3]);
    }

    @Test
    public void unknownAccountAndWrongSmsCodeAreRefusedOnScreen() throws Exception {
        AuthPortActivity auth = openLogin();
        login(auth, newPhone(), "any_pass1");
        assertEquals(string("droi_account_sdk_user_not_exist_error"), ShadowToast.getTextOfLatestToast());

        RegisterVeriCodeActivity register = openFrom(auth, "droi_account_sdk_register", RegisterVeriCodeActivity.class);
        String phone = newPhone();
        text(register, "droi_account_sdk_bind_username_edit", phone);
        click(register, "droi_account_sdk_register_vericode_again");
        settle();
        String code = AccountServer.smsCode(phone);
        text(register, "droi_account_sdk_register_vericode_edit", code.equals("000000") ? "000001" : "000000");
        text(register, "droi_account_sdk_register_password_edit", "abc_123");
        click(register, "droi_account_sdk_register_btn");
        settle();
        assertEquals(string("droi_account_sdk_register_vericode_error"), ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        assertNull(loginError);
    }

    @Test
    public void forgotPasswordResetsBySmsAndOnlyTheNewPasswordLogsIn() throws Exception {
        String phone = newPhone();
        register(phone, "old_pass1");
        AuthPortActivity auth = openLogin();
        ForgetPasswordActivity forget = openFrom(auth, "droi_account_sdk_forget_password", ForgetPasswordActivity.class);
        text(forget, "droi_account_sdk_bind_username_edit", phone);
        click(forget, "droi_account_sdk_send_vericode");
        settle();
        text(forget, "droi_account_sdk_vericode_editview", AccountServer.smsCode(phone));
        text(forget, "droi_account_sdk_password_editview", "new_pass2");
        click(forget, "droi_account_sdk_reset_password");
        settle();
        returnResult(auth, forget);
        assertEquals("new_pass2", ((TextView) view(auth, "droi_account_sdk_password_edit")).getText().toString());

        login(auth, phone, "old_pass1");
        assertEquals(string("droi_account_sdk_passwd_error"), ShadowToast.getTextOfLatestToast());
        login(auth, phone, "new_pass2");
        assertEquals(phone, finishLogin(auth).getJSONObject("userinfo").getString("username"));
    }

    @Test
    public void qqLoginThroughTheStandInLogsIn() throws Exception {
        AuthPortActivity auth = openLogin();
        assertEquals(View.VISIBLE, view(auth, "btn_QQ").getVisibility());
        click(auth, "btn_QQ");
        JSONObject login = finishLogin(auth);
        assertEquals(string("droi_account_qq_standin_user"), login.getJSONObject("userinfo").getString("nickname"));
    }

    @Test
    public void guestScreenMakesAGuestAccountThatLogsIn() throws Exception {
        AuthPortActivity auth = openLogin();
        AnonymActivity guest = openFrom(auth, "droi_account_sdk_login_anonym_btn", AnonymActivity.class);
        settle();
        String name = ((TextView) view(guest, "droi_account_sdk_anonym_username_edit")).getText().toString();
        assertTrue(name, Utils.isAnonymAccount(name));
        click(guest, "droi_account_sdk_anonym_login_btn");
        settle();

        returnResult(auth, guest);
        JSONObject login = finishLogin(auth);
        assertEquals(name, login.getJSONObject("userinfo").getString("anonym"));
        assertTrue(DroiAccount.checkAnonymAccount());
        DroiAccount.onAccountQuit();
        assertFalse(DroiAccount.checkAnonymAccount());
    }

    @Test
    public void privacyPolicyOpensFromTheRegisterScreen() throws Exception {
        AuthPortActivity auth = openLogin();
        RegisterVeriCodeActivity register = openFrom(auth, "droi_account_sdk_register", RegisterVeriCodeActivity.class);
        PrivacyPolicy policy = openFrom(register, "droi_account_sdk_register_policy_text", PrivacyPolicy.class);
        WebView page = (WebView) view(policy, "droi_account_sdk_privacy_webview");
        assertEquals("file:///android_asset/droi_account_sdk_privacy_policy.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream asset = policy.getAssets().open("droi_account_sdk_privacy_policy.html")) {
            assertTrue(new Scanner(asset, "UTF-8").useDelimiter("\\A").next().contains("隐私政策"));
        }
    }

    @Test
    public void loginScreenOffersTheSavedAccountAgain() throws Exception {
        String phone = newPhone();
        register(phone, "saved_pw1");
        AuthPortActivity auth = openLogin();
        login(auth, phone, "saved_pw1");
        finishLogin(auth);

        AuthPortActivity again = openLogin();
        assertEquals(Utils.getAccountInfo(again)[2], ((TextView) view(again, "droi_account_sdk_username_edit")).getText().toString());
        assertEquals(phone, ((TextView) view(again, "droi_account_sdk_username_edit")).getText().toString());
        assertEquals("saved_pw1", ((TextView) view(again, "droi_account_sdk_password_edit")).getText().toString());
    }

    @Test
    public void backOnTheLoginScreenTellsTheCaller() {
        AuthPortActivity auth = openLogin();
        auth.onBackPressed();
        assertNotNull(loginError);
        assertEquals(DroiAccount.ERROR_CANCELED, loginError.getCode());
    }

    @Test
    public void weChatLoginEndsAtTheMissingWeChatApp() {
        AuthPortActivity auth = openLogin();
        assertEquals(View.VISIBLE, view(auth, "btn_wechart").getVisibility());
        click(auth, "btn_wechart");
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void landscapeThemeOpensTheLandscapeScreen() {
        DroiAccount.initAccount(host, 1, null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AuthLandActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, Constants.SCREEN_ORIENTATION);
    }

    private AuthPortActivity openLogin() {
        loginJson = null;
        loginError = null;
        DroiAccount.initAccount(host, 0, new DroiCallback<String>() {
            @Override
            public void result(String result, DroiError error) {
                loginJson = result;
                loginError = error;
            }
        });
        shadowOf(host).getNextStartedActivity();
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        AuthPortActivity auth = Robolectric.buildActivity(AuthPortActivity.class, intent).setup().get();
        settle();
        return auth;
    }

    /** Types and taps the password login. */
    private void login(AuthPortActivity auth, String name, String password) {
        text(auth, "droi_account_sdk_username_edit", name);
        text(auth, "droi_account_sdk_password_edit", password);
        click(auth, "droi_account_sdk_login_btn");
        settle();
    }

    /** A new account's login passes the certification notice (its close answers OK) and ends in the callback. */
    private JSONObject finishLogin(AuthPortActivity auth) throws Exception {
        final ShadowActivity shadow = shadowOf(auth);
        await(() -> shadow.peekNextStartedActivityForResult() != null && CertHintPortActivity.class.getName()
                .equals(shadow.peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        Intent hint = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(hint, Activity.RESULT_OK, new Intent());
        await(() -> loginJson != null);
        assertTrue(loginError.isOk());
        assertTrue(auth.isFinishing());
        JSONObject login = new JSONObject(loginJson);
        assertEquals(0, login.getInt("result"));
        return login;
    }

    private <T extends Activity> T openFrom(Activity from, String viewName, Class<T> screen) {
        view(from, viewName).performClick();
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private void returnResult(Activity to, Activity finished) {
        ShadowActivity shadow = shadowOf(to);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    private static View view(Activity activity, String name) {
        View view = activity.findViewById(ResUtil.getId(activity, name));
        assertNotNull(name, view);
        return view;
    }

    private static void text(Activity activity, String name, String text) {
        ((TextView) view(activity, name)).setText(text);
    }

    private static void click(Activity activity, String name) {
        view(activity, name).performClick();
    }

    private String string(String name) {
        return host.getString(ResUtil.getStringId(host, name));
    }

    /** Waits until every task started so far has reported on the UI thread. */
    private static void settle() {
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

    private static void await(BooleanSupplier condition) {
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

    private static String newPhone() {
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** An account made at the server as the register screen makes it (code request, then register). */
    private static void register(String phone, String password) throws Exception {
        String app = "&appid=1004501&pkg=com.dorlelia.droi_g10045.zy";
        JSONObject sms = post("account/randcode", "phone=" + phone + "&action=userreg" + app);
        JSONObject made = post("account/register", "smstoken=" + sms.getString("token") + "&passwd=" + password
                + "&randcode=" + AccountServer.smsCode(phone) + "&regtype=randreg" + app);
        assertEquals(0, made.getInt("result"));
    }

    private static JSONObject post(String path, String form) throws Exception {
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
