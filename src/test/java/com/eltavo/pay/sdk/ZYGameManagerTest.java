package com.eltavo.pay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.eltavo.pay.sdk.account.AccountCommonDialog;
import com.eltavo.pay.sdk.entity.PayParams;
import com.eltavo.pay.sdk.listener.ZYRechargeListener;
import com.eltavo.pay.sdk.loaders.CurrencyDetailLoader;
import com.eltavo.pay.sdk.server.ResultCode;
import com.eltavo.pay.sdk.server.request.IdealMoneyPayRequest;
import com.eltavo.pay.sdk.server.response.AppDetailResponse;
import com.eltavo.pay.sdk.server.response.NetResponse;
import com.ixvirex.sdk.account.util.ResUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;

import standin.account.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class ZYGameManagerTest extends PayTestBase {

    @Test
    public void initGetsUidAndTokenAfterLogin() throws Exception {
        String[] uidToken = loginAndInit();
        // The first part is the open id from iniSuccess; it must parse as a positive integer and
        // equal the user id of the app detail that init stored.
        assertTrue(Integer.parseInt(uidToken[0]) > 0);
        assertEquals(32, uidToken[1].length());
        assertEquals(uidToken[0], String.valueOf(ZYGameManager.getAppDetail().getUserId()));
    }

    @Test
    public void initFailsWithAnUnknownAppKey() throws Exception {
        // Resets process state after setUp's initSDK and writes a key the server does not know
        // into the manifest meta-data; init then answers through iniFail, and the null from
        // loginAndInit is ignored.
        newProcess(activity, "otherkey");
        loginAndInit();
        assertEquals("应用还未接入。", init[1]);
    }

    @Test
    public void initTellsTheCurrencyLoadersListenersWhenItEnds() throws Exception {
        login("19900101");
        final boolean[] told = {false};
        CurrencyDetailLoader loader = CurrencyDetailLoader.getCurrencyDetailTask(activity);
        // Registered before init, so the flag shows init told listeners that were already attached
        // when it finished.
        loader.addOnGetCurrencyTaskListener(() -> told[0] = true);
        ZYGameManager.init(activity, initListener);
        await(() -> init[0] != null);
        assertTrue(told[0]);
    }

    @Test
    public void appDetailWithoutEventTipsIsRead() throws Exception {
        // The body holds only app_id, app_name and uin, with no event tips field, and is handed to
        // NetResponse Base64 encoded without line breaks.
        String body = new JSONObject().put("app_id", 1004501).put("app_name", "Security").put("uin", 10001).toString();
        AppDetailResponse detail = new AppDetailResponse(new NetResponse(ResultCode.SUCCESS,
                Base64.encodeToString(body.getBytes("UTF-8"), Base64.NO_WRAP)));
        assertEquals(10001, detail.getAppDetail().getUserId());
    }

    @Test
    public void idealMoneyPaySendsTheAmountAsGiven() throws Exception {
        loginAndInit();
        // builderRequestBody is private, so it is reached by reflection and given an empty
        // JSONObject.
        Method body = IdealMoneyPayRequest.class.getDeclaredMethod("builderRequestBody", JSONObject.class);
        body.setAccessible(true);
        String sent = (String) body.invoke(new IdealMoneyPayRequest("game-order-3", "", "gems", 0.1f), new JSONObject());
        // 0.1f widened to double would print as 0.10000000149011612, so the test requires the
        // literal 0.1 followed by a comma, meaning another key follows amount.
        assertTrue(sent, sent.contains("\"amount\":0.1,"));
    }

    @Test
    public void loginCheckAnswersForTheIssuedPair() throws Exception {
        String[] uidToken = loginAndInit();
        int uid = Integer.parseInt(uidToken[0]);
        ZYGameManager.loginCheck(activity, uid, uidToken[1], checkListener);
        await(() -> check[0] != null);
        assertEquals("0", check[0]);
        check[0] = null;
        // Appending one character spoils the token, and the server answers with 500002.
        ZYGameManager.loginCheck(activity, uid, uidToken[1] + "0", checkListener);
        await(() -> check[0] != null);
        assertEquals("500002", check[0]);
        // check[0] still holds 500002 and there is no await, so the assertion shows an empty token
        // is answered with -2 synchronously, before any request.
        ZYGameManager.loginCheck(activity, uid, "", checkListener);
        assertEquals("-2", check[0]);
    }

    @Test
    public void bindPhoneOffersALoggedInAccountTheBindDialog() throws Exception {
        login("19900101");
        ZYGameManager.bindPhone(activity);
        // The latest dialog must be the account SDK's common dialog and already be showing when
        // bindPhone returns.
        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind instanceof AccountCommonDialog && bind.isShowing());
    }

    @Test
    public void payOpensTheCashierPageOfTheOrder() throws Exception {
        loginAndInit();
        final String[] result = new String[1];
        ZYRechargeListener listener = new ZYRechargeListener() {
            public void success(PayParams p, String zyOrderId) { result[0] = "success " + zyOrderId; }
            public void fail(PayParams p, String msg) { result[0] = msg; }
        };
        PayParams params = new PayParams();
        params.setAmount(6);
        params.setPropsName("60 gems");
        // Without an order id, fail is called synchronously with the parameter error message.
        ZYGameManager.pay(params, activity, listener);
        assertEquals("支付参数不正确", result[0]);
        params.setOrderId("game-order-1");
        ZYGameManager.pay(params, activity, listener);
        // With an order id the page starts only after an asynchronous step, so the started
        // activity is polled for.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenRechargeActivity.class.getName(), page.getComponent().getClassName());
        // The cashier URL carries an order number starting with ZY, and the intent carries the
        // PayParams as a Serializable with the game's own order id.
        assertTrue(page.getStringExtra("url").startsWith("http://127.0.0.1:18602/pay/page/cashier?order=ZY"));
        assertEquals("game-order-1", ((PayParams) page.getSerializableExtra("params")).getOrderId());
    }

    @Test
    public void onlineTimeCheckStopsAMinorOutsideTheAllowedHours() throws Exception {
        AccountServer.clock = Clock.fixed(Instant.parse("2026-12-14T04:00:00Z"), ZoneId.of("Asia/Shanghai"));
        try {
            // This birth date makes a minor, and the SDK then starts its notice screen without
            // being asked, which is awaited.
            login("20150101");
            await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        } finally {
            AccountServer.clock = Clock.system(ZoneId.of("Asia/Shanghai"));
        }
        Intent notice = shadowOf(activity).getNextStartedActivity();
        assertEquals(IndulgeCurrencyRefreshActivity.class.getName(), notice.getComponent().getClassName());
        // A default of 0 makes a missing RESULT_CODE extra fail the check.
        assertEquals(6001, notice.getIntExtra(IndulgeCurrencyRefreshActivity.RESULT_CODE, 0));
        Activity shown = Robolectric.buildActivity(IndulgeCurrencyRefreshActivity.class, notice).setup().get();
        TextView content = shown.findViewById(ResUtil.getId(shown, "droi_account_sdk_indulgecurrency_content"));
        // The notice built from the intent must start with the rule text on when minors may play.
        assertTrue(content.getText().toString().startsWith("根据国家新闻出版署规定，未成年人仅可在周五、周六、周日"));
    }

    @Test
    public void onlineTimeCheckLeavesAnAdultAlone() throws Exception {
        // The direct login reply must report realage 34; after the main looper is idled, no
        // activity has been started for this account.
        assertEquals(34, login("19920101").getJSONObject("userinfo").getInt("realage"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
