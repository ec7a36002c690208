/*
 * Drives the whole app from its launch, much as the page and a user would. Before each test the
 * account, pay and APM servers are started, the static floating window is cleared and the Harness
 * launches MainActivity. Tests then issue text commands (bridge, type, click, confirm, alert,
 * kkgame). They read the results from the javascript: URLs the page received, listed by pageCalls,
 * or from the harness output copied into printed. The harness is closed after every test.
 */
package com.dorlelia.droi_g10045.zy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.eltavo.pay.sdk.FullScreenRechargeActivity;
import com.eltavo.pay.sdk.IndulgeCurrencyRefreshActivity;
import com.eltavo.pay.sdk.PayTestBase;
import com.eltavo.pay.sdk.window.ZYWindowManager;
import com.ixvirex.sdk.account.AccountTestSupport;
import com.ixvirex.sdk.account.AuthPortActivity;
import com.ixvirex.sdk.account.DroiAccount;
import com.ixvirex.sdk.core.priv.SkvStore;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Clock;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.account.AccountServer;
import standin.apm.ApmServer;
import standin.pay.PayServer;
import start.Harness;
import start.PageWebView;

/**
 * The app's jobs from its real start: MainActivity opened as Android opens it, driven by the
 * start's harness as the portal page and a person would, against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class MainActivityTest {
    /**
     * Prefix of every callback answer. answer() appends the callback id and a comma to it to pick
     * one call.
     */
    private static final String CALLBACK = "javascript: window.BZ_MicroGameBridge_Callback && window.BZ_MicroGameBridge_Callback(";
    private Harness start;
    /** What the start prints, kept as well as shown. */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /**
     * The servers are started before launchApp, so the app already finds them when it launches.
     */
    @Before
    public void setUp() throws Exception {
        AccountServer.start();
        PayServer.start();
        ApmServer.start();
        // a new process has no floating window; Robolectric keeps the static one an earlier test showed
        ReflectionHelpers.setStaticField(ZYWindowManager.class, "mFloatWindowView", null);
        // Each byte goes both to System.out and to printed. Autoflush is on, and UTF-8 encoding
        // lets printed.toString("UTF-8") recover the Chinese dialog text.
        start = new Harness(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                System.out.write(b);
                printed.write(b);
            }
        }, true, "UTF-8"));
        start.launchApp();
    }

    @After
    public void tearDown() {
        start.close();
    }

    /**
     * Returns the first page call answering this callback id, scanning in the order received. The
     * substring skips the prefix, the id's digits and the comma, and drops the closing ")". For id
     * 12 it skips CALLBACK.length() + 3 characters. If no call matches, the error lists every call
     * seen.
     */
    private JSONObject answer(int id) throws Exception {
        for (String call : start.pageCalls()) {
            if (call.startsWith(CALLBACK + id + ",")) {
                return new JSONObject(call.substring(CALLBACK.length() + String.valueOf(id).length() + 1, call.length() - 1));
            }
        }
        throw new AssertionError("no answer " + id + " in " + start.pageCalls());
    }

    /**
     * Commands run in the order given, each as the harness would read it from a line.
     */
    private void run(String... commands) {
        start.run(Arrays.asList(commands));
    }

    /** A new phone account with a password, made on the account server as the register screen makes one. */
    private static String newAccount(String password) throws Exception {
        // The account is registered directly on the account server, so only the login screens
        // remain for the app to drive.
        String phone = AccountTestSupport.newPhone();
        AccountTestSupport.register(phone, password);
        return phone;
    }

    /** login from the page: the password, then the real-name screen (name, ID number, captcha). */
    private String login(int id) throws Exception {
        // The steps are split over two run calls. The captcha lookup needs the open-id token,
        // which exists only once the first batch has logged in. The argument is built before the
        // second run starts.
        String phone = newAccount("secret_1");
        run("bridge login {\"_callback_id\":" + id + "}", "type droi_account_sdk_username_edit " + phone,
                "type droi_account_sdk_password_edit secret_1", "click droi_account_sdk_login_btn",
                "click droi_account_sdk_certhint_close", "type droi_account_sdk_cert_name_edit 张三",
                "type droi_account_sdk_cert_num_edit 11010519491231002X");
        run("type droi_account_sdk_verify_code_edit " + AccountServer.captchaCode(DroiAccount.getOpenIdToken()[1]),
                "click droi_account_sdk_cert_btn");
        return phone;
    }

    @Test
    public void startLoadsThePortalOfTheAppsGameAndChannelAfterInitSdk() throws Exception {
        // front() is the activity currently on top of the harness's task.
        Activity main = start.front();
        assertTrue(main instanceof MainActivity);
        WebView web = main.findViewById(R.id.activity_main_webview);
        // The portal URL is built from the game_id and channel_name string resources.
        assertEquals("https://www.gameportal.example/game?gameId=" + main.getString(R.string.game_id) + "&channel="
                + main.getString(R.string.channel_name), shadowOf(web).getLastLoadedUrl());
        assertEquals("10045Security", SkvStore.getInstance().toJson().getString("Channel"));
        assertNotNull(DroiAccount.mTencent);
        // The main WebView refuses plain-http content on https pages.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    @Test
    public void getMicroAppInfoAnswersWithTheAppsChannelIdsAndName() throws Exception {
        // answer(1) rescans the page calls on each use, so calling it twice reads the same answer.
        run("bridge getMicroAppInfo {\"_callback_id\":1}");
        JSONObject data = answer(1).getJSONObject("data");
        assertEquals(1, answer(1).getInt("result"));
        // These literals pin the values this app's channel, corp channel and game id resources
        // must hold.
        assertEquals("droi", data.getString("channel"));
        assertEquals("g10045", data.getString("corpChannel"));
        assertEquals("10045", data.getString("gameId"));
        assertEquals("Security", data.getString("gameName"));
    }

    @Test
    public void loginAfterTheRealNameScreenAnswersTheUserAndAWrongPasswordKeepsTheLoginScreen() throws Exception {
        String phone = newAccount("secret_1");
        // The wrong password comes first. The app must stay on AuthPortActivity and show the
        // password-error toast.
        run("bridge login {\"_callback_id\":2}", "type droi_account_sdk_username_edit " + phone,
                "type droi_account_sdk_password_edit wrong_22", "click droi_account_sdk_login_btn");
        assertTrue(start.front() instanceof AuthPortActivity);
        assertEquals(start.front().getString(R.string.droi_account_sdk_passwd_error), ShadowToast.getTextOfLatestToast());
        // The correct password then goes through certification: close the hint, then enter name
        // and ID number. The captcha follows once the token exists.
        run("type droi_account_sdk_password_edit secret_1", "click droi_account_sdk_login_btn",
                "click droi_account_sdk_certhint_close", "type droi_account_sdk_cert_name_edit 张三",
                "type droi_account_sdk_cert_num_edit 11010519491231002X");
        run("type droi_account_sdk_verify_code_edit " + AccountServer.captchaCode(DroiAccount.getOpenIdToken()[1]),
                "click droi_account_sdk_cert_btn");
        JSONObject answer = answer(2);
        JSONObject user = answer.getJSONObject("data");
        assertEquals(1, answer.getInt("result"));
        assertTrue(user.getInt("openId") > 0);
        // An account made only with a phone has an empty nickname, and the phone number is its
        // username.
        assertEquals("", user.getString("nick"));
        assertEquals(phone, user.getString("username"));
        assertTrue(user.getBoolean("realName"));
        assertEquals(Arrays.asList(1949, 12, 31), Arrays.asList(user.getInt("year"), user.getInt("month"), user.getInt("day")));
        // Once certification ends, the app returns to MainActivity.
        assertTrue(start.front() instanceof MainActivity);
    }

    @Test
    public void aLoginThatThePaySdkRefusesIsAnsweredAsAFailure() throws Exception {
        // The real app key is read from manifest meta-data so the finally block can restore it.
        Bundle meta = start.front().getPackageManager().getApplicationInfo(start.front().getPackageName(),
                PackageManager.GET_META_DATA).metaData;
        String appKey = meta.getString("zy_app_key");
        PayTestBase.newProcess(start.front(), "otherkey"); // an app key the pay server doesn't know
        try {
            login(2);
            // The whole answer is compared as a string, including the pay SDK's init failure
            // message repeated under data.
            assertEquals("{\"result\":-1,\"message\":\"initFail:  应用还未接入。\",\"data\":{\"message\":\"initFail:  应用还未接入。\"}}",
                    answer(2).toString());
        } finally {
            // The original key is put back even when the assertion fails.
            PayTestBase.newProcess(start.front(), appKey);
        }
    }

    @Test
    public void thePagesConfirmAndAlertAreAnsweredByTheButtonTappedOnTheirDialogs() throws Exception {
        // button2 and button1 are the negative and positive buttons of the dialogs the page's
        // confirm and alert raise.
        run("confirm 离开游戏？", "click button2", "alert 你好", "click button1");
        // The check relies on the harness echoing each command as "> command" and then printing
        // what the page's dialog returned.
        assertTrue(printed.toString("UTF-8").contains("> click button2\npage's confirm() <- cancel\n"
                + "> alert 你好\n> click button1\npage's alert() <- confirm\n"));
    }

    @Test
    public void checkLoginAnswersOneForALoggedInAccountAndOffersTheLoginVoucherOnlyAtTheFirst() throws Exception {
        login(2);
        // The second click opens the voucher offer shown at this first check. The voucher entry
        // then opens the promotions page.
        run("bridge checkLogin {\"_callback_id\":3}", "click droi_account_sdk_login_btn", "click zy_voucher_entry");
        assertEquals(1, answer(3).getInt("result"));
        // After the voucher click the front activity holds the pay page's zy_webview.
        WebView page = start.front().findViewById(R.id.zy_webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/pay/page/promotions?uid="));
        // A second checkLogin also answers 1, but the voucher offer must not appear again.
        run("bridge checkLogin {\"_callback_id\":4}", "click droi_account_sdk_login_btn");
        assertEquals(1, answer(4).getInt("result"));
        // Counts every dialog shown during the test that holds a voucher entry, so more than one
        // offer fails the test.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.zy_voucher_entry) != null).count());
    }

    @Test
    public void choosePayAnswersWhatTheRechargePageReportsAndRefusesAnEmptyOrder() throws Exception {
        login(2);
        // An empty orderId is refused at once with result -1, without opening the recharge page.
        run("bridge choosePay {\"_callback_id\":4,\"orderId\":\"\",\"propsName\":\"gem\",\"amount\":600}");
        assertEquals("{\"result\":-1,\"message\":\"pay error : 支付参数不正确\"}", answer(4).toString());
        run("bridge choosePay {\"_callback_id\":5,\"orderId\":\"o5\",\"propsName\":\"gem\",\"amount\":600}");
        assertTrue(start.front() instanceof FullScreenRechargeActivity);
        // The kkgame command calls eltavo_pay_result with status 2, order o5 and a message. The
        // answer carries that message after "支付失败：".
        run("kkgame eltavo_pay_result 2 o5 余额不足");
        assertEquals("{\"result\":-1,\"message\":\"pay error : 支付失败：余额不足\"}", answer(5).toString());
        // Status 1 reports success, and the recharge page closes back to MainActivity.
        run("bridge choosePay {\"_callback_id\":6,\"orderId\":\"o6\",\"propsName\":\"gem\",\"amount\":600}",
                "kkgame eltavo_pay_result 1 ZY6 ok");
        assertEquals("{\"result\":1,\"message\":\"pay success\"}", answer(6).toString());
        assertTrue(start.front() instanceof MainActivity);
    }

    /**
     * Only the latest page call is checked, so the logout callback must be the last thing the page
     * received.
     */
    private void assertLoggedOut() {
        assertEquals("javascript: window.BZ_MicroGameBridge_Callback_logout && window.BZ_MicroGameBridge_Callback_logout()",
                start.pageCalls().get(start.pageCalls().size() - 1));
    }

    @Test
    public void deletingTheAccountFromTheFloatingWindowLogsThePageOut() throws Exception {
        login(2);
        // The right-hand float button opens the panel. Write-off then asks for confirmation on a
        // separate screen.
        run("click zy_float_image_btn_right", "click zy_write_off", "click droi_account_sdk_off_confirm");
        assertLoggedOut();
    }

    @Test
    public void deletingTheAccountFromTheRechargePagesCentreLogsThePageOut() throws Exception {
        login(2);
        // Setting the title to the personal-centre text is what makes the recharge page show its
        // zy_write_off button.
        run("click zy_float_image_btn_right", "click zy_float_center_layout", "kkgame eltavo_set_title 个人中心",
                "click zy_write_off", "click droi_account_sdk_off_confirm");
        assertLoggedOut();
        assertTrue(start.front() instanceof MainActivity);
    }

    @Test
    public void aGuestClosingCertificationAfterItsHourOfPlayLogsThePageOut() throws Exception {
        // a guest account, made as the guest screen makes one (the login screen keeps its button hidden)
        JSONObject guest = AccountTestSupport.post("account/anonym", AccountTestSupport.APP.substring(1));
        run("bridge login {\"_callback_id\":2}", "type droi_account_sdk_username_edit " + guest.getString("anonym"),
                "type droi_account_sdk_password_edit " + guest.getString("passwd"), "click droi_account_sdk_login_btn",
                "click droi_account_sdk_certhint_close", "click droi_account_sdk_cert_close", "click droi_account_sdk_exitgame_btn");
        assertFalse(answer(2).getJSONObject("data").getBoolean("realName"));
        Clock clock = AccountServer.clock;
        // AccountServer.clock is static and shared. Moving it 61 minutes ahead makes the server
        // count more than an hour of guest play, and the finally block restores it.
        AccountServer.clock = Clock.offset(clock, Duration.ofMinutes(61));
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5)); // the SDK checks the online time every 5 minutes
            // settle() lets the online-time check's background request report before the front
            // screen is read.
            start.settle();
            // After the hour, the SDK opens its play-time notice.
            assertTrue(start.front() instanceof IndulgeCurrencyRefreshActivity);
            // Closing certification once more leads to the page's logout callback.
            run("click droi_account_sdk_certhint_btn", "click droi_account_sdk_cert_close", "click droi_account_sdk_exitgame_btn");
        } finally {
            AccountServer.clock = clock;
        }
        assertLoggedOut();
    }
}
