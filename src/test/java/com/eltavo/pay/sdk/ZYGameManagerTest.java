package com.eltavo.pay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.eltavo.pay.sdk.entity.PayParams;
import com.eltavo.pay.sdk.listener.ZYRechargeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZYGameManagerTest extends PayTestBase {

    @Test
    public void initGetsUidAndTokenAfterLogin() throws Exception {
        String[] uidToken = loginAndInit("a1b2c3d4e5f60718", 30);
        assertTrue(Integer.parseInt(uidToken[0]) > 0);
        assertEquals(32, uidToken[1].length());
        assertEquals(uidToken[0], String.valueOf(ZYGameManager.getAppDetail().getUserId()));
    }

    @Test
    public void initFailsWithAnUnknownAppKey() throws Exception {
        newProcess("otherkey");
        loginAndInit("a1b2c3d4e5f60719", 30);
        assertEquals("应用还未接入。", init[1]);
    }

    @Test
    public void loginCheckAnswersForTheIssuedPair() throws Exception {
        String[] uidToken = loginAndInit("a1b2c3d4e5f60720", 30);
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
        loginAndInit("a1b2c3d4e5f60721", 30);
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
