package com.dorlelia.droi_g10045.zy;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;

class MyWebViewClient extends WebViewClient {

    Handler handler;
    Context context;

    public MyWebViewClient(Handler handler,Context context){
        this.handler = handler;
        this.context = context;

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        Uri uri = Uri.parse(url);
        // file: URLs and hosts ending in gameportal.example load normally; returning false lets
        // the WebView proceed.
        if(url.startsWith("file:") || (uri.getHost() != null && uri.getHost().endsWith("gameportal.example"))){
            return false;
        } else if(url.startsWith("weixin://wap/pay?") || url.startsWith("alipay")) {
            // Payment schemes open in an external app. True is returned even when no app handles
            // the intent, so the WebView never tries to load these URLs itself.
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        } else if(url.startsWith("https")) {
            // Any other HTTPS URL is reloaded by hand so it carries a Referer header; returning
            // true cancels the original load.
            HashMap<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", "https://www.gameportal.example");
            view.loadUrl(url, extraHeaders);
            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // 拦截页面通过 bzmicrogame:// 发起的桥接调用
        String url = request.getUrl().toString();

        // This runs on a WebView background thread, so JsBridge only hands work back: messages go
        // to the handler, and replies reach the WebView via post. A fresh bridge is built per
        // request, and parse failures are printed and the call dropped.
        if(url.startsWith("bzmicrogame://")) {
            try {
                JsBridge bridge = new JsBridge();
                bridge.setHandler(handler);
                bridge.setWebView(view);
                bridge.setContext(context);


                bridge.bridge(url, view);
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Returns the default response in every case, so a bridge call takes effect only through
        // its side effects.
        return super.shouldInterceptRequest(view, request);
    }
}
