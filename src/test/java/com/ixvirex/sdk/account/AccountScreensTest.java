/*
 * Drives each account screen end to end under Robolectric. A job is started through DroiAccount or
 * DroiAuthenticator from a host activity, the started intent is opened as a real activity, fields
 * are filled and buttons tapped by resource name, and settle() waits for the screen's background
 * tasks. Results come back through the answer and error fields that the inherited callback sets,
 * and are checked against the local AccountServer through direct HTTP posts such as serverLogin.
 * Each test begins from a running server, a cleared DroiAuthenticator singleton and a fresh
 * DroiAccount.initialize. Many tests sign in first with signIn, which also clears answer and
 * error.
 */
package com.ixvirex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvirex.sdk.account.util.Utils;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.account.AccountServer;

/**
 * The account screens' jobs (certification, bind phone, change password, write-off, notices,
 * statistics), each started by its DroiAccount / DroiAuthenticator starter, against the stand-in
 * account server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends AccountTestSupport {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The server must be up before signIn, register and post reach it over HTTP.
        AccountServer.start();
        app = RuntimeEnvironment.getApplication();
        // one application per process on a device, a new one per test here: the singleton is made again
        java.lang.reflect.Field instance = DroiAuthenticator.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        DroiAccount.initialize(app);
        // Starters launch from this host, so shadowOf(host).getNextStartedActivity picks up the
        // screen each job opens.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void certificationTakesNameIdAndCaptchaAndGivesBirthAndAge() throws Exception {
        String phone = newPhone();
        JSONObject login = signIn(phone, "cert_pw1");
        // Collects the mCertResult extra of every cert broadcast this application receives, so the
        // test can count them.
        final ArrayList<String> broadcasts = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getStringExtra("mCertResult"));
            }
        }, new IntentFilter("com.ixvirex.pay.action.cert"));

        DroiAccount.certRequest(host, login.toString(), callback);
        CertPortActivity cert = open(shadowOf(host).getNextStartedActivity(), CertPortActivity.class);
        settle();
        // The captcha image loads during setup and settle, and the baffle over it is hidden once
        // it has.
        assertNotNull(((ImageView) view(cert, "droi_account_sdk_vcode_image")).getDrawable());
        assertEquals(View.GONE, view(cert, "droi_account_sdk_vcode_view_baffle").getVisibility());
        String id = idNumber("2008-02-29");
        text(cert, "droi_account_sdk_cert_name_edit", "张三");
        text(cert, "droi_account_sdk_cert_num_edit", id);
        // The leading "x" makes the captcha wrong on purpose, while the name and ID number are
        // valid.
        text(cert, "droi_account_sdk_verify_code_edit", "x" + AccountServer.captchaCode(login.getString("token")));
        click(cert, "droi_account_sdk_cert_btn");
        settle();
        assertEquals("图片验证码错误", ShadowToast.getTextOfLatestToast());
        // A rejected captcha only shows a toast; the callback is not called and the screen stays
        // open.
        assertNull(error);

        // Tapping the image fetches a new captcha, so the code is read again from the server by
        // the same login token before retrying.
        click(cert, "droi_account_sdk_vcode_image");
        settle();
        text(cert, "droi_account_sdk_verify_code_edit", AccountServer.captchaCode(login.getString("token")));
        click(cert, "droi_account_sdk_cert_btn");
        settle();
        assertTrue(error.isOk());
        JSONObject result = new JSONObject(answer);
        assertEquals("20080229", result.getString("realbirth"));
        // Age is worked out as whole years from the leap-day birth to today, the same rule the
        // server's realage must follow.
        assertEquals(Period.between(LocalDate.of(2008, 2, 29), LocalDate.now()).getYears(), result.getInt("realage"));
        // The mask keeps the first 6 and last 4 characters and hides the eight-digit birth date at
        // indices 6 to 13 behind eight stars.
        assertEquals(id.substring(0, 6) + "********" + id.substring(14), result.getString("cardno"));
        assertEquals(phone, result.getString("username"));
        // Exactly one broadcast, carrying the same JSON the callback got.
        assertEquals(1, broadcasts.size());
        assertEquals(answer, broadcasts.get(0));
        assertTrue(cert.isFinishing());
    }

    @Test
    public void landscapeCertificationRefusesABadIdNumberBeforeAsking() throws Exception {
        String login = signIn(newPhone(), "cert_pw2").toString();
        // Orientation 1 makes certRequest open CertLandActivity instead of the portrait screen.
        Constants.SCREEN_ORIENTATION = 1;
        DroiAccount.certRequest(host, login, callback);
        CertLandActivity cert = open(shadowOf(host).getNextStartedActivity(), CertLandActivity.class);
        text(cert, "droi_account_sdk_cert_name_edit", "李四");
        String id = idNumber("1990-01-01");
        // Only the check digit is changed. For 1990-01-01 idNumber yields a check digit of 2, so
        // the 18th character becomes "1" and the checksum fails.
        text(cert, "droi_account_sdk_cert_num_edit", id.substring(0, 17) + (id.charAt(17) == '1' ? "2" : "1"));
        // Any captcha works here, because the ID number is refused locally before any request is
        // sent.
        text(cert, "droi_account_sdk_verify_code_edit", "1234");
        click(cert, "droi_account_sdk_cert_btn");
        settle();
        assertEquals(string("droi_account_sdk_cert_num_lenght_error"), ShadowToast.getTextOfLatestToast());
        cert.onBackPressed();
        // Backing out of the screen answers the callback with ERROR_CANCELED.
        assertEquals(DroiAccount.ERROR_CANCELED, error.getCode());
    }

    @Test
    public void landscapeCertificationBroadcastsItsResultToThisAppOnly() throws Exception {
        JSONObject login = signIn(newPhone(), "cert_pw3");
        Constants.SCREEN_ORIENTATION = 1;
        DroiAccount.certRequest(host, login.toString(), callback);
        CertLandActivity cert = open(shadowOf(host).getNextStartedActivity(), CertLandActivity.class);
        settle();
        text(cert, "droi_account_sdk_cert_name_edit", "王五");
        text(cert, "droi_account_sdk_cert_num_edit", idNumber("1990-01-01"));
        text(cert, "droi_account_sdk_verify_code_edit", AccountServer.captchaCode(login.getString("token")));
        click(cert, "droi_account_sdk_cert_btn");
        settle();
        assertTrue(error.isOk());
        Intent sent = null;
        // Keeps the last cert broadcast sent, which is the one this job produced.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if ("com.ixvirex.pay.action.cert".equals(broadcast.getAction())) {
                sent = broadcast;
            }
        }
        assertEquals(answer, sent.getStringExtra("mCertResult"));
        // The broadcast is limited to this application's own package.
        assertEquals(app.getPackageName(), sent.getPackage());
    }

    @Test
    public void certificationOpenedWithAnAuthorizeIntentHandsItsAnswerOnAndCloses() throws Exception {
        // Both orientations behave the same; error is reset each round so the second screen's
        // answer is not confused with the first.
        for (Class<? extends Activity> screen : Arrays.asList(CertPortActivity.class, CertLandActivity.class)) {
            error = null;
            Activity cert = open(authorizing(screen), screen);
            settle();
            // With an authorize_intent extra, the screen starts that intent for result with
            // request code 1001 before doing anything else.
            ShadowActivity.IntentForResult started = shadowOf(cert).getNextStartedActivityForResult();
            assertEquals(1001, started.requestCode);
            // The auth_result extra of an OK result is passed to the callback unchanged, and the
            // screen closes.
            shadowOf(cert).receiveResult(started.intent, Activity.RESULT_OK,
                    new Intent().putExtra("auth_result", "{\"result\":0}"));
            assertTrue(cert.isFinishing());
            assertTrue(error.isOk());
            assertEquals("{\"result\":0}", answer);
        }
    }

    @Test
    public void writeOffOpenedWithAnAuthorizeIntentWaitsForItsAnswer() {
        WriteOffActivity off = open(authorizing(WriteOffActivity.class), WriteOffActivity.class);
        settle();
        ShadowActivity.IntentForResult started = shadowOf(off).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        // A canceled authorize result closes the write-off screen and reports ERROR_CANCELED.
        shadowOf(off).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(off.isFinishing());
        assertEquals(DroiAccount.ERROR_CANCELED, error.getCode());
    }

    @Test
    public void enterOnThePhoneFieldOfBindPhoneAsksForOneCode() throws Exception {
        // substring(1) drops APP's leading "&", so the form begins with appid.
        JSONObject guest = post("account/anonym", APP.substring(1));
        signIn(guest.getString("anonym"), guest.getString("passwd"));
        DroiAccount.bindMobileForAnonymAccount(host, callback);
        BindPhoneActivity bind = open(shadowOf(host).getNextStartedActivity(), BindPhoneActivity.class);
        text(bind, "droi_account_sdk_bind_username_edit", newPhone());
        View field = view(bind, "droi_account_sdk_bind_username_edit");
        // Enter arrives as a down event and an up event; the code screen must open once for the
        // pair, not once per event.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        settle();
        // starts drains every started intent, so any second start of the code screen would be
        // counted.
        assertEquals(1, starts(bind, BindPhoneVeriCodeActivity.class));
    }

    @Test
    public void guestBindsAPhoneBySmsAndTheCallbackGetsTheNewUsername() throws Exception {
        JSONObject guest = post("account/anonym", APP.substring(1));
        signIn(guest.getString("anonym"), guest.getString("passwd"));
        assertTrue(DroiAccount.checkAnonymAccount());

        DroiAccount.bindMobileForAnonymAccount(host, callback);
        BindPhoneActivity bind = open(shadowOf(host).getNextStartedActivity(), BindPhoneActivity.class);
        String phone = newPhone();
        text(bind, "droi_account_sdk_bind_username_edit", phone);
        click(bind, "droi_account_sdk_bind_next");
        settle();
        // peek leaves the started intent queued so returnResult can take it later and send the
        // code screen's result back.
        BindPhoneVeriCodeActivity code = open(shadowOf(bind).peekNextStartedActivityForResult().intent,
                BindPhoneVeriCodeActivity.class);

        // Backing out of the code screen shows BindPhoneHintDialog rather than closing.
        code.onBackPressed();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof BindPhoneHintDialog && hint.isShowing());
        assertEquals("现在绑定", ((TextView) hint.findViewById(R.id.droi_account_sdk_off_cancel)).getText().toString());
        // This button dismisses the hint and keeps the code screen open.
        hint.findViewById(R.id.droi_account_sdk_off_cancel).performClick();
        assertFalse(hint.isShowing());
        assertFalse(code.isFinishing());

        // The title masks the middle of the phone; for example 13912345678 reads as 139****5678.
        assertEquals("验证码已发送至 " + phone.substring(0, 3) + "****" + phone.substring(7),
                text(code, "droi_account_sdk_register_vericode_title"));
        registerWith(code, AccountServer.smsCode(phone), "bind_pw1"); // the first screen's SMS
        // BindPhoneActivity gets the code screen's result and answers the callback with the bound
        // account's login JSON.
        returnResult(bind, code);
        assertTrue(error.isOk());
        assertEquals(phone, new JSONObject(answer).getJSONObject("userinfo").getString("username"));
        // After binding, the signed-in account no longer counts as a guest.
        assertFalse(DroiAccount.checkAnonymAccount());
        assertEquals(0, serverLogin(phone, "bind_pw1"));
    }

    @Test
    public void changePasswordBySmsAndTheNewPasswordLogsIn() throws Exception {
        String phone = newPhone();
        signIn(phone, "old_pw12");
        DroiAccount.resetPasswordByUser(host, phone, callback);
        ChangePasswordByUserActivity change = open(shadowOf(host).getNextStartedActivity(), ChangePasswordByUserActivity.class);
        // The screen opens with the phone passed to resetPasswordByUser already filled in.
        assertEquals(phone, text(change, "droi_account_sdk_bind_username_edit"));
        resetBySms(change, phone, "new_pw34");
        assertTrue(error.isOk());
        assertTrue(change.isFinishing());
        // The server now refuses the old password with -10052 and accepts the new one.
        assertEquals(-10052, serverLogin(phone, "old_pw12"));
        assertEquals(0, serverLogin(phone, "new_pw34"));
    }

    @Test
    public void writeOffListsTheAppsThenDeletesTheAccount() throws Exception {
        String phone = newPhone();
        signIn(phone, "gone_pw1");
        DroiAccount.userWriteOff(app, callback);
        // userWriteOff starts from the application context, so the started intent is taken from
        // the application's shadow.
        WriteOffActivity off = open(shadowOf(app).getNextStartedActivity(), WriteOffActivity.class);
        settle();
        LinearLayout list = (LinearLayout) view(off, "droi_account_sdk_app_list");
        // Only the one signed-in app is listed, shown by its package name.
        assertEquals(1, list.getChildCount());
        assertEquals(app.getPackageName(), ((TextView) list.getChildAt(0)).getText().toString());

        click(off, "droi_account_sdk_off_confirm");
        settle();
        assertTrue(error.isOk());
        assertEquals("success", answer);
        assertTrue(off.isFinishing());
        // Once the account is deleted, the same login gets -10010 from the server.
        assertEquals(-10010, serverLogin(phone, "gone_pw1"));
    }

    @Test
    public void certCloseShowsTheNoticeForItsCodeAndItsExitLeavesCertification() throws Exception {
        JSONObject login = signIn(newPhone(), "note_pw1");
        DroiAccount.certRequest(host, login.toString(), callback);
        CertPortActivity cert = open(shadowOf(host).getNextStartedActivity(), CertPortActivity.class);
        ArrayList<View> close = new ArrayList<>();
        // The close control is found by its text, since the test looks it up by visible string
        // rather than by id.
        cert.getWindow().getDecorView().findViewsWithText(close, string("droi_account_sdk_cert_close_text"), View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(cert).getNextStartedActivityForResult();
        // Closing opens the notice screen for result with request code 10005.
        assertEquals(10005, started.requestCode);
        IndulgeCurrencyActivity notice = open(started.intent, IndulgeCurrencyActivity.class);
        assertTrue(text(notice, "droi_account_sdk_indulgecurrency_content").contains("有效身份证进行实名制注册"));
        // For this notice only the exit button is shown.
        assertEquals(View.GONE, view(notice, "droi_account_sdk_indulgecurrency_btn").getVisibility());
        assertEquals("退出游戏", text(notice, "droi_account_sdk_exitgame_btn"));

        click(notice, "droi_account_sdk_exitgame_btn");
        assertEquals(Activity.RESULT_OK, shadowOf(notice).getResultCode());
        // An OK result from the notice finishes certification and leaves no second entry in
        // Utils.getOpenIdToken.
        shadowOf(cert).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        assertTrue(cert.isFinishing());
        assertNull(Utils.getOpenIdToken(app)[1]);
    }

    @Test
    public void noticesShowTheTextOfTheirCodeAndAnswerThroughTheirButtons() {
        // Codes 2001 to 2003 show their own fixed text, while 6001 shows the tip passed in.
        assertTrue(notice(2001, null, null).contains("1.5小时"));
        assertTrue(notice(2002, null, null).contains("节假日"));
        assertTrue(notice(2003, null, null).contains("22时至次日8时"));
        assertEquals("今日时长已用完", notice(6001, null, "今日时长已用完"));

        IndulgeCurrencyActivity first = open(indulge(2004, "frist_anonym_login", null), IndulgeCurrencyActivity.class);
        click(first, "droi_account_sdk_certhint_btn");
        // The cert-hint button answers RESULT_OK; the exit button finishes the screen with
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        IndulgeCurrencyActivity exit = open(indulge(2004, "frist_anonym_login", null), IndulgeCurrencyActivity.class);
        click(exit, "droi_account_sdk_exitgame_btn");
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exit).getResultCode());
        IndulgeCurrencyActivity guest = open(indulge(2005, null, null), IndulgeCurrencyActivity.class);
        // Code 2005 with no type relabels the exit button.
        assertEquals("继续游戏", text(guest, "droi_account_sdk_exitgame_btn"));
    }

    @Test
    public void certHintCloseLeadsWhereItsTypeSends() throws Exception {
        // A first_login hint only answers RESULT_OK when closed.
        Intent firstLogin = new Intent(host, CertHintLandActivity.class).putExtra(CertHintLandActivity.TYPE, "first_login");
        CertHintLandActivity first = open(firstLogin, CertHintLandActivity.class);
        click(first, "droi_account_sdk_certhint_close");
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());

        JSONObject guest = post("account/anonym", APP.substring(1));
        signIn(guest.getString("anonym"), guest.getString("passwd"));
        DroiAuthenticator.getInstance(host).goToCertHint();
        // For a signed-in guest, goToCertHint starts the portrait hint from the application
        // context.
        CertHintPortActivity hint = open(shadowOf(app).getNextStartedActivity(), CertHintPortActivity.class);
        click(hint, "droi_account_sdk_certhint_close");
        Intent bind = shadowOf(hint).getNextStartedActivity();
        // The guest's close leads to binding a phone, marked with type anonym_login.
        assertEquals("anonym_login", bind.getStringExtra(BindPhoneVeriCodeActivity.TYPE));
        BindPhoneVeriCodeActivity code = open(bind, BindPhoneVeriCodeActivity.class);
        String phone = newPhone();
        registerWith(code, askCode(code, phone), "bind_pw2");
        Intent certAfterBind = shadowOf(code).getNextStartedActivity();
        // Once the phone is bound, certification opens with the new login JSON, whose username is
        // the bound phone.
        assertEquals(CertPortActivity.class.getName(), certAfterBind.getComponent().getClassName());
        assertEquals(phone, new JSONObject(certAfterBind.getStringExtra(CertPortActivity.LOGIN_RESULT))
                .getJSONObject("userinfo").getString("username"));

        signIn(newPhone(), "hint_pw1");
        DroiAuthenticator.getInstance(host).goToCertHint();
        hint = open(shadowOf(app).getNextStartedActivity(), CertHintPortActivity.class);
        click(hint, "droi_account_sdk_certhint_close");
        // For a phone account, closing the hint goes straight to certification and the hint
        // finishes.
        Intent cert = shadowOf(app).getNextStartedActivity();
        assertEquals(CertPortActivity.class.getName(), cert.getComponent().getClassName());
        assertTrue(hint.isFinishing());
    }

    @Test
    public void statisticsEventsReachTheServer() throws Exception {
        String uuid = post("account/uuid", "").getString("uuid");
        // The server files events by uuid, so a uuid is fetched and stored before sending.
        Utils.setUuid(app, uuid);
        StatisticsModule.getInstance().sendAppAnalyticData(app, "droi_account_sdk_login", "click login btn");
        settle();
        // The server records each event as "name: detail".
        assertEquals("droi_account_sdk_login: click login btn", AccountServer.events(uuid).get(0));
    }

    /** A screen's intent as a caller hands it an authorize activity to run first. */
    private Intent authorizing(Class<? extends Activity> screen) {
        // The authorize intent only needs to be an intent; the test answers its result by hand.
        Intent intent = new Intent(host, screen).putExtra("authorize_intent", new Intent(host, Activity.class));
        // fillIntent puts the wrapped callback into the intent, so the screen can answer the
        // callback after it is opened from a bare intent.
        new DroiAuthorizeResponse(DroiAccount.wrap(callback)).fillIntent(intent);
        return intent;
    }

    private String notice(int code, String type, String tip) {
        return text(open(indulge(code, type, tip), IndulgeCurrencyActivity.class), "droi_account_sdk_indulgecurrency_content");
    }

    private Intent indulge(int code, String type, String tip) {
        // Type and tip may be null; the notice then falls back to the text for its code.
        return new Intent(host, IndulgeCurrencyActivity.class).putExtra(IndulgeCurrencyActivity.RESULT_CODE, code)
                .putExtra(IndulgeCurrencyActivity.TYPE, type).putExtra(IndulgeCurrencyActivity.TIP_CONTENT, tip);
    }

    /** An 18-digit ID number born on a date, with its check digit. */
    private static String idNumber(String birth) {
        // The 17-digit body is a 6-digit area, the 8-digit birth date and a 3-digit sequence; each
        // digit is multiplied by its weight and the products summed.
        String body = "110105" + birth.replace("-", "") + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        // The sum mod 11 indexes the check characters. For 1990-01-01 the sum is 142, 142 % 11 is
        // 10, and index 10 is "2".
        return body + "10X98765432".charAt(sum % 11);
    }
}
