/*
 * Drives the pay SDK's screens directly from PayTestBase's activity, without the host app. Tests
 * sign in through the account screens or loginAndInit. They open FullScreenRechargeActivity
 * through ZYGameManager.pay and call its kkgame methods as the page's script would, collecting
 * listener reports in results and game. Robolectric records started activities rather than showing
 * them, so started() and open() take the next recorded intent and build that activity by hand.
 * idle, settle and await move the main looper and background tasks forward in place of real time.
 */
package com.eltavo.pay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.eltavo.pay.sdk.account.AccountCommonDialog;
import com.eltavo.pay.sdk.entity.PayParams;
import com.eltavo.pay.sdk.listener.ZYLoginListener;
import com.eltavo.pay.sdk.listener.ZYRechargeListener;
import com.eltavo.pay.sdk.utils.ZYResourceUtil;
import com.eltavo.pay.sdk.window.HintDialog;
import com.eltavo.pay.sdk.window.ZYFloatWindowView;
import com.eltavo.pay.wx.WxPayHelper;
import com.ixvirex.sdk.account.AuthPortActivity;
import com.ixvirex.sdk.account.BindPhoneActivity;
import com.ixvirex.sdk.account.BindPhoneVeriCodeActivity;
import com.ixvirex.sdk.account.CertHintPortActivity;
import com.ixvirex.sdk.account.CertPortActivity;
import com.ixvirex.sdk.account.ChangePasswordByUserActivity;
import com.ixvirex.sdk.account.WriteOffActivity;
import com.ixvirex.sdk.account.util.Utils;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

import standin.account.AccountServer;

/** The pay SDK's screens: the recharge page and its kkgame calls, the floating window, dialogs, notices. */
@RunWith(RobolectricTestRunner.class)
public class PayScreensTest extends PayTestBase {
    /**
     * One entry per recharge listener call, either "orderId success zyOrderId" or "orderId fail
     * msg". Tests compare the list's toString, so the order of calls matters.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Records "login" and "logout" as the game's login listener hears them. signIn waits for
     * "login" to appear.
     */
    private final List<String> game = new ArrayList<>();
    private final ZYRechargeListener recharge = new ZYRechargeListener() {
        public void success(PayParams p, String zyOrderId) { results.add(p.getOrderId() + " success " + zyOrderId); }
        public void fail(PayParams p, String msg) { results.add(p.getOrderId() + " fail " + msg); }
    };

    private final ZYLoginListener gameLogin = new ZYLoginListener() {
        public void login() { game.add("login"); }
        public void logout() { game.add("logout"); }
    };

    /**
     * The floating window view is held in a static field. Clearing it makes each test create and
     * add a new panel.
     */
    @Before
    public void noFloatingWindowYet() throws Exception {
        set(com.eltavo.pay.sdk.window.ZYWindowManager.class, "mFloatWindowView", null);
    }

    @Test
    public void thePagesPayResultAndTheExitDialogAnswerTheGame() throws Exception {
        loginAndInit();
        // Status 1 reports success with the given id. Status -1 reports the user-cancel message.
        kkgame(payPage("o1")).eltavo_pay_result(1, "ZY1", "");
        kkgame(payPage("o2")).eltavo_pay_result(-1, "", "");
        FullScreenRechargeActivity page = payPage("o3");
        // Status 2 reports "支付失败：" plus the page's message and finishes the page.
        kkgame(page).eltavo_pay_result(2, "", "余额不足");
        idle(0);
        assertTrue(page.isFinishing());
        page = payPage("o4");
        // back_enable after the back press means the page handled back itself, so no exit dialog
        // appears within 200 ms.
        page.onBackPressed();
        kkgame(page).back_enable(); // the page handled iDroiBack itself
        idle(200);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // A back press with no back_enable shows the exit AlertDialog. The negative button keeps
        // the page open.
        page.onBackPressed();
        idle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(page.isFinishing());
        FullScreenRechargeActivity o4 = page;
        // exit_dialog is called from the script thread. Its positive button reports o4 as failed
        // with an empty message.
        fromPage(() -> kkgame(o4).exit_dialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        page = payPage("o5");
        // what AliPayManager sends when Alipay answers paid (9000), which the stand-ins never do
        Handler alipay = (Handler) get(page, "mAlipayHandler");
        Bundle paid = new Bundle();
        paid.putString("orderId", "ZY5");
        android.os.Message message = alipay.obtainMessage(1);
        message.setData(paid);
        // A what=1 message with orderId ZY5 makes the page report o5 as paid. After that,
        // confirming the exit dialog only finishes the page.
        alipay.sendMessage(message);
        page.onBackPressed();
        idle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(page.isFinishing());
        assertEquals("[o1 success ZY1, o2 fail 用户取消支付, o3 fail 支付失败：余额不足, o4 fail , o5 success ZY5]",
                results.toString());
    }

    @Test
    public void alipayFromThePageGetsTheUnpaidAnswer() throws Exception {
        // The uuid comes from the account server and is set on the device, so
        // AccountServer.events(uuid) collects this test's events.
        String uuid = new JSONObject(post("account/uuid", "")).getString("uuid");
        Utils.setUuid(activity, uuid);
        loginAndInit();
        FullScreenRechargeActivity page = payPage("a1");
        String url = shadowOf(webView(page)).getLastLoadedUrl();
        kkgame(page).eltavo_set_title("支付");
        // The argument is the one the served cashier page would pass for its Alipay button.
        kkgame(page).eltavo_pay_by_alipay(pageArgument(url, "eltavo_pay_by_alipay"));
        // The failure is reported as an event to the server, possibly off the main thread, so the
        // test waits for it.
        await(() -> AccountServer.events(uuid).toString().contains("alipay_pay_failed"));
        assertTrue(AccountServer.events(uuid).contains("droi_pay_web: alipay_pay_failed money is;6.0;and result;订单支付失败"));
        // The page is not navigated anywhere after the unpaid answer.
        assertEquals(url, shadowOf(webView(page)).getLastLoadedUrl());
        // The static sAlipayStart flag is back to false once the attempt ends.
        assertFalse((Boolean) get(null, FullScreenRechargeActivity.class, "sAlipayStart"));
        // An unpaid Alipay answer calls neither listener method.
        assertTrue(results.isEmpty());
    }

    @Test
    public void wechatPayFromThePageAsksToInstallWechat() throws Exception {
        loginAndInit();
        FullScreenRechargeActivity page = payPage("w1");
        String argument = pageArgument(shadowOf(webView(page)).getLastLoadedUrl(), "eltavo_pay_by_wx");
        // With no WeChat app in the Robolectric package manager, the page's WeChat call shows an
        // install prompt.
        fromPage(() -> kkgame(page).eltavo_pay_by_wx(argument));
        Dialog install = ShadowDialog.getLatestDialog();
        assertTrue(install instanceof AccountCommonDialog && install.isShowing());
        assertEquals("您还没有安装微信，安装后才能使用微信支付。", text(install, "zy_pay_dialog_content_text"));
        install.findViewById(id("zy_pay_dialog_content_button")).performClick();
        idle(0);
        // The prompt's button opens the install page. started(null) accepts whatever activity was
        // started next.
        assertEquals("http://weixin.qq.com/", started(null).getDataString());
    }

    @Test
    public void aPageOfAnotherSiteThatTheRechargePageGoesToGetsNoAccount() throws Exception {
        loginAndInit();
        FullScreenRechargeActivity page = payPage("s1");
        WebView web = webView(page);
        // The client is told a page of another host has started. From then on get_account_info
        // gives the page an empty object.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://www.example.com/help", null);
        assertEquals("{}", kkgame(page).get_account_info());
    }

    @Test
    public void theRechargePageGivesFilePagesNoUniversalAccessAndSecurePagesNoPlainHttpContent() {
        // The URL only has to be an extra for the activity to build. Nothing is loaded for this
        // check.
        Intent open = new Intent().putExtra("url", "http://127.0.0.1:18602/pay/page/cashier");
        WebSettings settings = webView(Robolectric.buildActivity(FullScreenRechargeActivity.class, open).setup().get()).getSettings();
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
    }

    @Test
    public void thePayPluginApkIsKeptInTheAppsOwnFilesAndReachesTheInstallerThroughItsProvider() throws Exception {
        // update creates the plugin's folder under the app's files directory even when no APK is
        // there yet.
        WxPayHelper.update(activity);
        File apk = new File(activity.getFilesDir(), ".zhuoyi/wx_pay/EltaVoPayService_2.apk");
        assertTrue(apk.getParentFile().isDirectory());
        // One byte is enough, since only the path reaches the installer intent.
        Files.write(apk.toPath(), new byte[] {1});
        assertTrue(WxPayHelper.installNormal(activity, apk.getPath()));
        // The installer gets a content URI from the app's fileProvider under the wx_pay path, not
        // a file path.
        assertEquals("content://" + activity.getPackageName() + ".fileProvider/wx_pay/EltaVoPayService_2.apk",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPartlyCopiedPluginApkIsClearedByTheUpdateCheck() throws Exception {
        File part = new File(activity.getFilesDir(), ".zhuoyi/wx_pay/EltaVoPayService_2.apk");
        part.getParentFile().mkdirs();
        // A file holding only two bytes plays a partly copied APK. update must report NEED_INSTALL
        // and delete it.
        Files.write(part.toPath(), new byte[] {'P', 'K'});
        assertEquals(WxPayHelper.NEED_INSTALL, WxPayHelper.update(activity));
        assertFalse(part.exists());
    }

    @Test
    public void floatingWindowOpensEachPageFromTheServerAndWritesOff() throws Exception {
        // loginAndInit returns the uid and token. The uid must appear in every panel page URL.
        String uid = loginAndInit()[0];
        ZYFloatWindowView panel = panel();
        View cover = panel.getRightCoverLayout().findViewById(id("zy_float_image_btn_right"));
        // A tap is sent as a touch down then up at (10, 10), both at time 0, straight to the cover
        // button's dispatchTouchEvent.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        }
        // The panel is given 500 ms of looper time to open before its content is checked.
        idle(500);
        assertEquals(View.VISIBLE, panel.findViewById(id("zy_float_content")).getVisibility());
        for (String row : new String[] {"gift", "strategy"}) { // the app detail's has_game_gift and has_game_guide
            assertEquals(View.VISIBLE, panel.findViewById(id("zy_float_" + row + "_layout")).getVisibility());
        }
        // The red points must all show before any row is clicked.
        String[] points = {"zy_pay_red_point", "zy_activity_red_point", "zy_gift_red_point"}; // its tips
        for (String point : points) {
            assertEquals(View.VISIBLE, panel.findViewById(id(point)).getVisibility());
        }
        String[][] rows = {{"center", "center"}, {"pay", "recharge"}, {"activity", "activity"}, {"gift", "gift"},
                {"strategy", "strategy"}};
        // Each row starts FullScreenRechargeActivity with a URL whose path is row[1] and whose
        // query starts with the uid. For example, pay opens /pay/page/recharge?uid=<uid>.
        for (String[] row : rows) {
            panel.findViewById(id("zy_float_" + row[0] + "_layout")).performClick();
            String url = started(FullScreenRechargeActivity.class).getStringExtra("url");
            assertTrue(url, url.startsWith("http://127.0.0.1:18602/pay/page/" + row[1] + "?uid=" + uid));
        }
        // After every row has been opened, all three red points are hidden.
        for (String point : points) {
            assertEquals(View.INVISIBLE, panel.findViewById(id(point)).getVisibility());
        }
        // The receiver is registered before the click so the write-off broadcast is not missed.
        List<String> sent = receive("zy.pay.account.writeoff");
        panel.findViewById(id("zy_write_off")).performClick();
        WriteOffActivity off = open(WriteOffActivity.class);
        off.findViewById(id("droi_account_sdk_off_confirm")).performClick();
        // The broadcast may come from a background reply, so the test waits for it.
        await(() -> !sent.isEmpty());
    }

    @Test
    public void thePagesOtherCallsDoWhatTheirCodeSays() throws Exception {
        String[] uidToken = loginAndInit();
        FullScreenRechargeActivity page = payPage("p1");
        FullScreenRechargeActivity kkgame = kkgame(page);
        // The personal-centre title shows the write-off button and uses the centre title view. The
        // pay title below hides it and uses zy_web_title.
        kkgame.eltavo_set_title("个人中心");
        kkgame.eltavo_show_close_button();
        kkgame.eltavo_pay_show_backbtn();
        // The kkgame calls post their view changes to the main looper, which idle(0) runs.
        idle(0);
        assertEquals(View.VISIBLE, page.findViewById(id("zy_write_off")).getVisibility());
        assertEquals("个人中心", text(page, "zy_web_center_title"));
        assertEquals(View.VISIBLE, page.findViewById(id("zy_web_close")).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(id("rl_btn_web_back")).getVisibility());
        kkgame.eltavo_set_title("支付");
        kkgame.eltavo_hide_close_button();
        idle(0);
        assertEquals(View.GONE, page.findViewById(id("zy_write_off")).getVisibility());
        assertEquals("支付", text(page, "zy_web_title"));
        assertEquals(View.INVISIBLE, page.findViewById(id("zy_web_close")).getVisibility());

        kkgame.eltavo_copy_gift_code("GIFT-42");
        assertEquals("GIFT-42", ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        JSONObject account = new JSONObject(kkgame.get_account_info());
        // The userId and accessToken the page receives match the uid and token loginAndInit
        // returned.
        assertEquals(uidToken[0] + " " + uidToken[1], account.getInt("userId") + " " + account.getString("accessToken"));
        String phone = kkgame.get_bindphone();
        // A bound phone is 11 characters long. bind_phone then starts no activity, because the
        // account already has a phone.
        assertEquals(11, phone.length());
        kkgame.bind_phone();
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // Two notice codes are sent. open() skips other started activities until the play-time
        // notice, whose text must contain the under-8 payment rule.
        kkgame.getUserNotice(3000);
        kkgame.getUserNotice(3001);
        IndulgeCurrencyRefreshActivity notice = open(IndulgeCurrencyRefreshActivity.class);
        assertTrue(text(notice, "droi_account_sdk_indulgecurrency_content").contains("不得为8周岁以下用户提供付费业务"));

        kkgame.update_password();
        ChangePasswordByUserActivity change = open(ChangePasswordByUserActivity.class);
        change.findViewById(id("droi_account_sdk_send_vericode")).performClick();
        // settle() lets the code request reach the server before smsCode looks up the code sent to
        // that phone.
        settle();
        setText(change, "droi_account_sdk_vericode_editview", AccountServer.smsCode(phone));
        setText(change, "droi_account_sdk_password_editview", "new_pw34");
        change.findViewById(id("droi_account_sdk_reset_password")).performClick();
        // The reset runs in the background, so the test waits for the success toast.
        await(() -> ShadowToast.showedToast("修改成功"));

        // The overdue call comes from the script thread. Its hint dialog's confirm button closes
        // both the dialog and the page.
        fromPage(kkgame::requestOverdue);
        Dialog overdue = ShadowDialog.getLatestDialog();
        assertTrue(overdue instanceof HintDialog);
        assertEquals("支付过期了哦！", ((TextView) overdue.findViewById(com.ixvirex.account.sdk.R.id.droi_account_sdk_cert_write_off_tip)).getText());
        overdue.findViewById(com.ixvirex.account.sdk.R.id.droi_account_sdk_off_confirm).performClick();
        assertFalse(overdue.isShowing());
        assertTrue(page.isFinishing());
    }

    @Test
    public void logoutFromThePageEndsTheLoginEverywhere() throws Exception {
        String[] uidToken = loginAndInit();
        set(ZYGameManager.class, "sZyLoginListener", gameLogin); // as if the game had logged in with it
        FullScreenRechargeActivity page = payPage("l1");
        kkgame(page).logout();
        idle(0);
        // Logout finishes the page, tells the game, clears the stored token and starts the login
        // screen.
        assertTrue(page.isFinishing());
        assertEquals("[logout]", game.toString());
        assertNull(Utils.getOpenIdToken(activity)[1]);
        started(AuthPortActivity.class);
        // The old uid and token are now refused by the server with 500002.
        ZYGameManager.loginCheck(activity, Integer.parseInt(uidToken[0]), uidToken[1], checkListener);
        await(() -> check[0] != null);
        assertEquals("500002", check[0]);
        panel().findViewById(id("zy_float_center_layout")).performClick();
        // After logout, the panel's centre row cannot build its page and shows an error toast.
        await(() -> ShadowToast.showedToast("请数据出错，请重试"));
    }

    @Test
    public void aGuestWhoPaysIsOfferedTheUpgradeAndBindsAPhone() throws Exception {
        JSONObject guest = new JSONObject(post("account/anonym", ""));
        signIn(guest.getString("anonym"), guest.getString("passwd"));
        ZYGameManager.pay(params("g1"), activity, recharge);
        // A guest's pay shows the upgrade dialog instead of the recharge page. Declining closes
        // it.
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(ZYResourceUtil.getString(activity, "zy_anonymous_show")), text(upgrade, "zy_content"));
        upgrade.findViewById(id("zy_no_update")).performClick();
        assertFalse(upgrade.isShowing());
        ZYGameManager.pay(params("g1"), activity, recharge);
        upgrade = ShadowDialog.getLatestDialog();
        // Choosing upgrade closes the dialog and starts the bind-phone screens that bindPhone()
        // drives.
        upgrade.findViewById(id("zy_update_account")).performClick();
        assertFalse(upgrade.isShowing());
        String phone = bindPhone();
        // The success text masks the middle of the number, keeping 3 digits and the last 4. For
        // example, 13612345678 becomes 136****5678.
        assertEquals("升级成功！您的账号已绑定手机号" + phone.substring(0, 3) + "****" + phone.substring(7)
                + "，以后可用该手机号登录。", text(ShadowDialog.getLatestDialog(), "tv_content"));
        assertEquals(phone, ZYGameManager.getUserName());
        // No pay happens on either attempt, so neither listener method is called.
        assertTrue(results.isEmpty());
    }

    @Test
    public void aGuestBindsAPhoneFromThePersonalCentrePage() throws Exception {
        JSONObject guest = new JSONObject(post("account/anonym", ""));
        signIn(guest.getString("anonym"), guest.getString("passwd"));
        panel().findViewById(id("zy_float_center_layout")).performClick();
        kkgame(open(FullScreenRechargeActivity.class)).bind_phone();
        String phone = bindPhone();
        // After binding from the centre page, the centre page is opened again and the guest's
        // username becomes the phone.
        assertTrue(started(FullScreenRechargeActivity.class).getStringExtra("url").contains("/pay/page/center?uid="));
        assertEquals(phone, ZYGameManager.getUserName());
    }

    @Test
    public void theWelcomeToastAndTheCentrePageShowTheNicknameAndThePageWritesOff() throws Exception {
        signIn(null, null);
        // A QQ login with no name and password shows this resource's nickname in the welcome toast
        // and in get_user_info.
        String nick = activity.getString(ZYResourceUtil.getString(activity, "droi_account_qq_standin_user"));
        TextView welcome = ShadowToast.getLatestToast().getView().findViewById(id("zy_pay_wel_text_id"));
        assertEquals("欢迎回来，" + nick, welcome.getText().toString());
        panel().findViewById(id("zy_float_center_layout")).performClick();
        FullScreenRechargeActivity centre = open(FullScreenRechargeActivity.class);
        assertEquals(nick, new JSONObject(kkgame(centre).get_user_info()).getString("nickName"));

        kkgame(centre).eltavo_set_title("个人中心");
        idle(0);
        List<String> sent = receive("zy.pay.account.writeoff");
        centre.findViewById(id("zy_write_off")).performClick();
        open(WriteOffActivity.class).findViewById(id("droi_account_sdk_off_confirm")).performClick();
        await(() -> !sent.isEmpty());
        // Writing off from the centre page also finishes that page.
        assertTrue(centre.isFinishing());
    }

    // ---- steps ----

    /** Login on the account SDK's login screen (a QQ login when name is null) of an uncertified account, then init. */
    private void signIn(String name, String password) throws Exception {
        // The order is login with the game listener, then the login screen, then settle so its
        // startup requests report before the fields are used.
        ZYGameManager.login(activity, gameLogin, 0);
        AuthPortActivity auth = open(AuthPortActivity.class);
        settle();
        if (name == null) {
            auth.findViewById(id("btn_QQ")).performClick();
        } else {
            setText(auth, "droi_account_sdk_username_edit", name);
            setText(auth, "droi_account_sdk_password_edit", password);
            auth.findViewById(id("droi_account_sdk_login_btn")).performClick();
        }
        // The hint screen's result is delivered as RESULT_OK by hand. Backing out of the cert
        // screen then skips certification so the login completes.
        shadowOf(auth).receiveResult(started(CertHintPortActivity.class), Activity.RESULT_OK, new Intent());
        open(CertPortActivity.class).onBackPressed();
        await(() -> game.contains("login"));
        // init must come after the login is reported, and its listener result is awaited before
        // the test goes on.
        ZYGameManager.init(activity, initListener);
        await(() -> init[0] != null);
    }

    /** Binds a new phone on the bind-phone screens that are open; returns the number. */
    private String bindPhone() throws Exception {
        // A random 11-digit number starting 136, with the draw zero-padded to 8 digits. For
        // example, a draw of 4217 gives 13600004217.
        String phone = "136" + String.format("%08d", new Random().nextInt(100000000));
        BindPhoneActivity bind = open(BindPhoneActivity.class);
        setText(bind, "droi_account_sdk_bind_username_edit", phone);
        bind.findViewById(id("droi_account_sdk_bind_next")).performClick();
        settle();
        // The verification screen is started for a result, so it is built from that intent. Its
        // result is then handed back to the bind screen as the system would.
        Intent request = shadowOf(bind).getNextStartedActivityForResult().intent;
        BindPhoneVeriCodeActivity code = Robolectric.buildActivity(BindPhoneVeriCodeActivity.class, request).setup().get();
        setText(code, "droi_account_sdk_register_vericode_edit", AccountServer.smsCode(phone));
        setText(code, "droi_account_sdk_register_password_edit", "bind_pw1");
        code.findViewById(id("droi_account_sdk_register_btn")).performClick();
        settle();
        shadowOf(bind).receiveResult(request, shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
        // The bind screen's reaction to the result may start tasks, which settle() lets finish
        // before the number is returned.
        settle();
        return phone;
    }

    private PayParams params(String orderId) {
        PayParams p = new PayParams();
        // The amount 6 is what the Alipay event reports as "money is;6.0".
        p.setAmount(6);
        p.setPropsName("60 gems");
        p.setOrderId(orderId);
        return p;
    }

    private FullScreenRechargeActivity payPage(String orderId) throws Exception {
        // pay only starts the recharge page. open() then builds it from the recorded intent.
        ZYGameManager.pay(params(orderId), activity, recharge);
        return open(FullScreenRechargeActivity.class);
    }

    /** The floating window's panel, as added to the activity's window manager. */
    private ZYFloatWindowView panel() {
        // Scans every view the activity's window manager holds and keeps the last
        // ZYFloatWindowView. Returns null when none has been added.
        ZYFloatWindowView panel = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            panel = v instanceof ZYFloatWindowView ? (ZYFloatWindowView) v : panel;
        }
        return panel;
    }

    private static WebView webView(Activity page) {
        return page.findViewById(id("zy_webview"));
    }

    /** The object the page reaches as window.kkgame. */
    private static FullScreenRechargeActivity kkgame(Activity page) {
        // The object registered as kkgame is the activity itself, so the cast gives tests direct
        // calls.
        return (FullScreenRechargeActivity) shadowOf(webView(page)).getJavascriptInterface("kkgame");
    }

    /** The argument the stand-in's page passes to kkgame.method when its button is pressed. */
    private static String pageArgument(String url, String method) throws Exception {
        // The "\\A" delimiter makes next() return the whole response body as one token.
        String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        // The added 8 covers "kkgame." (7 characters) and "(", so start is the argument's first
        // character. The argument ends at ")'>", the end of its single-quoted attribute.
        int start = html.indexOf("kkgame." + method + "(") + method.length() + 8;
        // &amp; is replaced last, so an escaped entity such as "&amp;quot;" becomes "&quot;"
        // rather than a quote.
        String quoted = html.substring(start, html.indexOf(")'>", start)).replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&lt;", "<").replace("&amp;", "&");
        // The argument is a quoted JSON string literal. The tokener reads it and returns its
        // contents, undoing any backslash escapes.
        return (String) new JSONTokener(quoted).nextValue();
    }

    /** The next activity started (of that class, skipping others; any when null). */
    private Intent started(Class<?> screen) throws Exception {
        // Pops recorded starts until one matches; each non-matching intent is dropped, so a later
        // call no longer sees it. An intent without a component never matches a class, and await
        // keeps retrying until a match arrives.
        Intent[] found = {null};
        await(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                found[0] = screen == null || i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private <T extends Activity> T open(Class<T> screen) throws Exception {
        // The activity is built with the intent that started it, so its extras such as the url
        // reach it.
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    private List<String> receive(String action) {
        List<String> got = new ArrayList<>();
        // The receiver adds each matching action to the list it returns, so callers only wait for
        // the list to fill.
        activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { got.add(i.getAction()); }
        }, new IntentFilter(action));
        return got;
    }

    private static int id(String name) {
        // Ids are looked up by resource name, as the SDK itself does, not through a generated R
        // class.
        return ZYResourceUtil.getId(org.robolectric.RuntimeEnvironment.getApplication(), name);
    }

    private static String text(Object window, String name) {
        // window must be a Dialog or an Activity, and the view must be a TextView, or the casts
        // fail.
        View v = window instanceof Dialog ? ((Dialog) window).findViewById(id(name)) : ((Activity) window).findViewById(id(name));
        return ((TextView) v).getText().toString();
    }

    private static void setText(Activity screen, String name, String text) {
        ((TextView) screen.findViewById(id(name))).setText(text);
    }

    private static Object get(Object owner, String field) throws Exception {
        // Uses owner's runtime class, so only fields declared on that exact class are found, not
        // inherited ones.
        return get(owner, owner.getClass(), field);
    }

    /**
     * owner may be null when the field is static.
     */
    private static Object get(Object owner, Class<?> c, String field) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The page's script calling kkgame, on the thread WebView runs it on, then the main looper. */
    private static void fromPage(Runnable call) throws InterruptedException {
        // The call runs on its own thread named JavaBridge and is joined. idle(0) then runs
        // whatever it posted to the main looper.
        Thread script = new Thread(call, "JavaBridge");
        script.start();
        script.join();
        idle(0);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs the tasks that fall due. 0 runs only
        // those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits until the tasks started so far have reported on the main thread. */
    private static void settle() throws Exception {
        // execute() runs AsyncTasks one after another, so this empty task's onPostExecute on the
        // main thread comes after earlier AsyncTasks' background work.
        boolean[] done = {false};
        new android.os.AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... v) { return null; }
            protected void onPostExecute(Void v) { done[0] = true; }
        }.execute();
        await(() -> done[0]);
    }
}
