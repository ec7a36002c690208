package com.dorlelia.droi_g10045.zy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.Harness;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    @Test
    public void getMicroAppInfoAnswersThePageWithTheAppStrings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The WebView needs a real activity context. Attaching it as the content view gives the
        // load calls a live view to act on.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(page);
        page.setContentView(webView);
        MyWebViewClient client = new MyWebViewClient(new Handler(Looper.getMainLooper()), context);

        // The call's arguments travel URL-encoded after the '#'. The _callback_id 7 is echoed as
        // the first argument of the callback the client loads.
        client.shouldInterceptRequest(webView, Harness.request("bzmicrogame://getMicroAppInfo#"
                + URLEncoder.encode("{\"_callback_id\":7}", "UTF-8")));
        // The client posts its answer through the main-looper handler, so nothing is loaded until
        // the looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        String url = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript: window.BZ_MicroGameBridge_Callback && window.BZ_MicroGameBridge_Callback(7,";
        assertTrue(url, url.startsWith(prefix));
        // The loaded URL ends in "...Callback(7,{...})". Dropping the prefix and the closing ")"
        // leaves just the JSON answer.
        JSONObject answer = new JSONObject(url.substring(prefix.length(), url.length() - 1));
        assertEquals(1, answer.getInt("result"));
        JSONObject data = answer.getJSONObject("data");
        assertEquals(context.getString(R.string.channel_name), data.getString("channel"));
        assertEquals(context.getString(R.string.corp_channel), data.getString("corpChannel"));
        assertEquals(context.getString(R.string.app_id), data.getString("appId"));
        assertEquals(context.getString(R.string.game_id), data.getString("gameId"));
        assertEquals("Security", data.getString("gameName"));
        assertTrue(data.getBoolean("login"));
    }

    @Test
    public void linksOutsideThePortalLoadOnceWithTheRefererAndAPayLinkWithoutItsAppIsTaken() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(page);
        MyWebViewClient client = new MyWebViewClient(new Handler(Looper.getMainLooper()), page);

        // A true result means the client handled the URL itself. It reloads it in the same
        // WebView, adding the portal as Referer.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://pay.example/order?id=1"));
        assertEquals("https://pay.example/order?id=1", shadowOf(webView).getLastLoadedUrl());
        assertEquals(Collections.singletonMap("Referer", "https://www.gameportal.example"),
                shadowOf(webView).getLastAdditionalHttpHeaders());

        // With activity checking on, starting an intent that nothing resolves fails instead of
        // being recorded. The pay link therefore has no app to go to.
        shadowOf(page.getApplication()).checkActivities(true); // no WeChat app on this device
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=wx1"));
        // The link is still reported as handled, but no activity was started for it.
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
