package com.dorlelia.droi_g10045.zy;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {

    private static final String LOG_TAG = "bridge";
    private WebView mWebView;
    private Handler handler;
    private Context context;

    public JsBridge() {
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setWebView(WebView webView) {
        this.mWebView = webView;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void bridge(String url, WebView webView) throws JSONException, UnsupportedEncodingException {
        JSONObject data = parseUrl(url);
        String method = data.getString("name");
        JSONObject param = data.getJSONObject("param");

        Log.d(LOG_TAG, url);
        // The param object must hold an integer _callback_id; otherwise getInt throws
        // JSONException and no message is sent.
        int callbackId = param.getInt("_callback_id");
        Message msg = Message.obtain();
        switch (method) {
            case "login":
                msg.what = 1;
                break;
            case "choosePay":
                msg.what = 2;
                break;
            case "getMicroAppInfo":
                getMicroAppInfo(callbackId, webView);
                break;
            case "checkLogin":
                msg.what = 4;
                break;
        }
        msg.obj = data;
        handler.sendMessage(msg);
    }

    private JSONObject parseUrl(String url) throws JSONException, UnsupportedEncodingException {
        url = url.replaceAll("bzmicrogame://", "");
        Log.e(LOG_TAG, url);
        String[] urls = url.split("#");

        JSONObject data = new JSONObject();
        data.put("name", URLDecoder.decode(urls[0], "UTF-8"));
        data.put("param", new JSONObject(URLDecoder.decode(urls[1], "UTF-8")));

        return data;
    }

    private void getMicroAppInfo(int callbackId, final WebView webView) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("result", 1);
        data.put("message", "获取成功");

        JSONObject obdata = new JSONObject();
        obdata.put("channel", context.getString(R.string.channel_name)); // 渠道号
        obdata.put("corpChannel", context.getString(R.string.corp_channel)); // 合作渠道号
        obdata.put("appId", context.getString(R.string.app_id));
        obdata.put("gameId", context.getString(R.string.game_id));
        obdata.put("gameName", context.getString(R.string.app_name));
        obdata.put("logout",true);
        obdata.put("login",true);
        obdata.put("checkLogin",true);
        data.put("data", obdata);

        resultCallback(callbackId, data);
    }

    /**
     * Posting to the WebView makes loadUrl run on its UI thread, since bridge is reached from a
     * request-interception thread. The && guard skips the call when the page defines no callback
     * function.
     */
    private void resultCallback(int callbackId, JSONObject data) {
        String url = "javascript: window.BZ_MicroGameBridge_Callback && window.BZ_MicroGameBridge_Callback(" + callbackId + "," + data + ")";
        mWebView.post(() -> {
            mWebView.loadUrl(url);
        });
    }
}
