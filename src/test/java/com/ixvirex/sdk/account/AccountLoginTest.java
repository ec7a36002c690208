package com.ixvirex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.dorlelia.droi_g10045.zy.MainActivity;
import com.ixvirex.sdk.account.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.account.AccountServer;

/**
 * The login jobs of the account SDK, each started as the pay SDK starts it:
 * DroiAccount.initAccount(activity, 0, callback), against the stand-in account server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest extends AccountTestSupport {

    @Before
    public void setUp() {
        // Only the account server is needed here; pay SDK state is not reset.
        AccountServer.start();
        // initAccount is called on this activity, and the screens it starts are read from it.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void passwordLoginRefusesAWrongPasswordThenLogsIn() throws Exception {
        String phone = newPhone();
        register(phone, "secret_1");
        AuthPortActivity auth = openLogin();

        login(auth, phone, "wrong_22");
        // A wrong password shows the password error toast, leaves the screen open and reports
        // nothing to the caller.
        assertEquals(string("droi_account_sdk_passwd_error"), ShadowToast.getTextOfLatestToast());
        assertFalse(auth.isFinishing());
        assertNull(error);

        login(auth, phone, "secret_1");
        JSONObject login = finishLogin(auth);
        assertEquals(phone, login.getJSONObject("userinfo").getString("username"));
        assertFalse(login.getString("openid").isEmpty());
        // The token in the login JSON is the one the SDK then returns as the second element of
        // getOpenIdToken.
        assertEquals(login.getString("token"), DroiAccount.getOpenIdToken()[1]);
        assertFalse(DroiAccount.checkAnonymAccount());
    }

    @Test
    public void registerFromTheRegisterLinkCreatesAndLogsIn() throws Exception {
        AuthPortActivity auth = openLogin();
        RegisterVeriCodeActivity register = openFrom(auth, "droi_account_sdk_register", RegisterVeriCodeActivity.class);
        String phone = newPhone();
        registerWith(register, askCode(register, phone), "abc_123");
        // A successful register finishes the register screen, but its result must still be passed
        // back before the login screen completes.
        assertTrue(register.isFinishing());

        returnResult(auth, register);
        JSONObject login = finishLogin(auth);
        assertEquals(phone, login.getJSONObject("userinfo").getString("username"));
        // The saved account info keeps the password at index 3.
        assertEquals("abc_123", Utils.getAccountInfo(auth)[3]);
    }

    @Test
    public void unknownAccountAndWrongSmsCodeAreRefusedOnScreen() throws Exception {
        AuthPortActivity auth = openLogin();
        // A phone that was never registered gets the user-not-exist toast.
        login(auth, newPhone(), "any_pass1");
        assertEquals(string("droi_account_sdk_user_not_exist_error"), ShadowToast.getTextOfLatestToast());

        RegisterVeriCodeActivity register = openFrom(auth, "droi_account_sdk_register", RegisterVeriCodeActivity.class);
        String phone = newPhone();
        String code = askCode(register, phone);
        // Picks a code that differs from the one issued: 000001 if the issued code is 000000,
        // otherwise 000000, so the register is always refused.
        registerWith(register, code.equals("000000") ? "000001" : "000000", "abc_123");
        assertEquals(string("droi_account_sdk_register_vericode_error"), ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        // The error stays null, so neither refusal ends the flow for the caller.
        assertNull(error);
    }

    @Test
    public void forgotPasswordResetsBySmsAndOnlyTheNewPasswordLogsIn() throws Exception {
        String phone = newPhone();
        register(phone, "old_pass1");
        AuthPortActivity auth = openLogin();
        ForgetPasswordActivity forget = openFrom(auth, "droi_account_sdk_forget_password", ForgetPasswordActivity.class);
        text(forget, "droi_account_sdk_bind_username_edit", phone);
        resetBySms(forget, phone, "new_pass2");
        returnResult(auth, forget);
        // The reset result, once returned, fills the new password into the login screen.
        assertEquals("new_pass2", text(auth, "droi_account_sdk_password_edit"));

        // After the reset the old password gets the password error toast.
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
        // Lets the guest screen fill in its generated name before the name is read.
        settle();
        String name = text(guest, "droi_account_sdk_anonym_username_edit");
        assertTrue(name, Utils.isAnonymAccount(name));
        click(guest, "droi_account_sdk_anonym_login_btn");
        settle();

        returnResult(auth, guest);
        JSONObject login = finishLogin(auth);
        assertEquals(name, login.getJSONObject("userinfo").getString("anonym"));
        // Guest state lasts until onAccountQuit clears it.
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
        // The page loads the app's asset file, and the asset itself must contain the privacy
        // policy heading.
        assertEquals("file:///android_asset/droi_account_sdk_privacy_policy.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream asset = policy.getAssets().open("droi_account_sdk_privacy_policy.html")) {
            assertTrue(new Scanner(asset, "UTF-8").useDelimiter("\\A").next().contains("隐私政策"));
        }
    }

    @Test
    public void loginScreenOffersTheSavedAccountAgain() throws Exception {
        String phone = newPhone();
        signIn(phone, "saved_pw1");

        AuthPortActivity again = openLogin();
        // The username field must match index 2 of the saved account info, and the saved password
        // fills the password field.
        assertEquals(Utils.getAccountInfo(again)[2], text(again, "droi_account_sdk_username_edit"));
        assertEquals(phone, text(again, "droi_account_sdk_username_edit"));
        assertEquals("saved_pw1", text(again, "droi_account_sdk_password_edit"));
    }

    @Test
    public void theSavedAccountFileStaysInTheAppsOwnFolderAndIsOfferedFromThere() throws Exception {
        String phone = newPhone();
        signIn(phone, "saved_pw2");
        // Signing in leaves no hidden account file in external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".droi_account.txt").exists());

        // With the shared-preference copy removed, the screen still fills both fields, so the
        // account is kept in another copy as well.
        Utils.removeAccountFromSP(host);
        AuthPortActivity again = openLogin();
        assertEquals(phone, text(again, "droi_account_sdk_username_edit"));
        assertEquals("saved_pw2", text(again, "droi_account_sdk_password_edit"));
    }

    @Test
    public void backOnTheLoginScreenTellsTheCaller() {
        AuthPortActivity auth = openLogin();
        // Back cancels the flow, and the callback receives ERROR_CANCELED.
        auth.onBackPressed();
        assertNotNull(error);
        assertEquals(DroiAccount.ERROR_CANCELED, error.getCode());
    }

    @Test
    public void weChatLoginEndsAtTheMissingWeChatApp() {
        AuthPortActivity auth = openLogin();
        assertEquals(View.VISIBLE, view(auth, "btn_wechart").getVisibility());
        click(auth, "btn_wechart");
        // The test environment has no WeChat app, so the click ends with the not-installed toast.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void landscapeThemeOpensTheLandscapeScreen() {
        // Theme 1 opens the landscape screen and stores 1 as the screen orientation; no callback
        // is passed.
        DroiAccount.initAccount(host, 1, null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AuthLandActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, Constants.SCREEN_ORIENTATION);
    }

    @Test
    public void landscapeLoginOpenedWithAnAuthorizeIntentWaitsForIt() {
        Intent intent = new Intent(host, AuthLandActivity.class)
                .putExtra("authorize_intent", new Intent(host, MainActivity.class));
        // Puts the response wrapping the callback into the intent, so the screen can report to the
        // test's callback.
        new DroiAuthorizeResponse(DroiAccount.wrap(callback)).fillIntent(intent);
        AuthLandActivity auth = Robolectric.buildActivity(AuthLandActivity.class, intent).setup().get();
        // With an authorize intent the landscape screen starts that intent for a result with
        // request code 1001 and stays open to wait for it.
        assertEquals(1001, shadowOf(auth).getNextStartedActivityForResult().requestCode);
        assertFalse(auth.isFinishing());
    }

    @Test
    public void enterOnThePhoneFieldOfRegisterAsksForOneCode() {
        Intent intent = new Intent(host, RegisterActivity.class);
        new DroiAuthorizeResponse(DroiAccount.wrap(callback)).fillIntent(intent);
        RegisterActivity register = open(intent, RegisterActivity.class);
        text(register, "droi_account_sdk_register_username_edit", newPhone());
        View field = view(register, "droi_account_sdk_register_username_edit");
        // Down and up are sent separately, with the looper settled after each, so a listener
        // acting on both would start the code screen twice; exactly one start is required.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        settle();
        assertEquals(1, starts(register, RegisterVeriCodeActivity.class));
    }

    /**
     * Peeking leaves the started intent in the queue, so it is still there for later checks.
     */
    private static <T extends Activity> T openFrom(Activity from, String viewName, Class<T> screen) {
        click(from, viewName);
        return open(shadowOf(from).peekNextStartedActivityForResult().intent, screen);
    }
}
