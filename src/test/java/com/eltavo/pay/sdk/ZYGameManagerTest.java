package com.eltavo.pay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.eltavo.pay.sdk.account.AccountCommonDialog;
import com.eltavo.pay.sdk.entity.PayParams;
import com.eltavo.pay.sdk.listener.ZYRechargeListener;
import com.ixvirex.sdk.account.util.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;

import standin.account.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class ZYGameManagerTest extends PayTestBase {

    @Test
    public void initGetsUidAndTokenAfterLogin() throws Exception {
        String[] uidToken = loginAndInit();
        assertTrue(Integer.parseInt(uidToken[0]) > 0);
        assertEquals(32, uidToken[1].length());
        assertEquals(uidToken[0], String.valueOf(ZYGameManager.getAppDetail().getUserId()));
    }

    @Test
    public void initFailsWithAnUnknownAppKey() throws Exception {
        newProcess("otherkey");
        loginAndInit();
        assertEquals("应用还未接入。", init[1]);
    }

    @Test
    public void loginCheckAnswersForTheIssuedPair() throws Exception {
        String[] uidToken = loginAndInit();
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
    public void bindPhoneOffersALoggedInAccountTheBindDialog() throws Exception {
        login("19900101");
        ZYGameManager.bindPhone(activity);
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

    @Test
    public void onlineTimeCheckStopsAMinorOutsideTheAllowedHours() throws Exception {
        AccountServer.clock = Clock.fixed(Instant.parse("2026-12-14T04:00:00Z"), ZoneId.of("Asia/Shanghai"));
        try {
            login("20150101");
            await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        } finally {
            AccountServer.clock = Clock.system(ZoneId.of("Asia/Shanghai"));
        }
        Intent notice = shadowOf(activity).getNextStartedActivity();
        assertEquals(IndulgeCurrencyRefreshActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals(6001, notice.getIntExtra(IndulgeCurrencyRefreshActivity.RESULT_CODE, 0));
        Activity shown = Robolectric.buildActivity(IndulgeCurrencyRefreshActivity.class, notice).setup().get();
        TextView content = shown.findViewById(ResUtil.getId(shown, "droi_account_sdk_indulgecurrency_content"));
        assertTrue(content.getText().toString().startsWith("根据国家新闻出版署规定，未成年人仅可在周五、周六、周日"));
    }

    @Test
    public void onlineTimeCheckLeavesAnAdultAlone() throws Exception {
        assertEquals(34, login("19920101").getJSONObject("userinfo").getInt("realage"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
