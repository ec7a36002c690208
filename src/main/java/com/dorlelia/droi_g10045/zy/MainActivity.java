/*
 * Hosts the web game in a WebView and carries out the native side of its bridge calls through a
 * login and payment SDK. MyWebViewClient and JsBridge turn page requests into Messages for
 * mhandler, which dispatches them to login, choosePay or checkLogin. Each of these finishes later
 * in SDK listeners and answers the page through a JavaScript callback keyed by the call's callback
 * id. Logout, whether from the SDK or from a write-off broadcast, notifies the page and then
 * queues a message that releases the SDK. onCreate initialises the SDK and sets context before the
 * game page loads.
 */
package com.dorlelia.droi_g10045.zy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.eltavo.pay.sdk.ZYGameManager;
import com.eltavo.pay.sdk.account.UserInfo;
import com.eltavo.pay.sdk.entity.PayParams;
import com.eltavo.pay.sdk.listener.IZYLoginCheckListener;
import com.eltavo.pay.sdk.listener.ZYInitListener;
import com.eltavo.pay.sdk.listener.ZYLoginListener;
import com.eltavo.pay.sdk.listener.ZYRechargeListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity  {
    private WebView mWebView;
    private static final String LOG_TAG = "bridge";
    public Context context;
    /**
     * Created while the activity is constructed on the main thread, so the no-arg Handler binds to
     * the main looper and every bridge call runs there. Messages with what 1, 2 and 4 carry the
     * {name, param} JSON built by JsBridge; what 8 carries no object.
     */
    public  Handler  mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            JSONObject data = (JSONObject)msg.obj;
            // The release message has a null obj, so it must return before msg.obj is logged or
            // read.
            if(msg.what == 8){
                ZYGameManager.onDestroy(ZYGameManager.getApplicationContext());
                return;
            }
            Log.d("T",msg.obj.toString());
            try {
                // The value is discarded, but a missing name makes getString throw JSONException,
                // which lands in the catch below and drops the call.
                data.getString ("name");
                JSONObject param = data.getJSONObject("param");
                int callbackId = param.getInt("_callback_id");
                // Every dispatched call needs _callback_id; any other what value matches no case
                // and is ignored.
                switch(msg.what) {
                    case 1:
                        login(callbackId);
                        break;
                    case 2:
                        choosePay(callbackId, param);
                        break;
                    case 4:
                        checkLogin(callbackId);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    } ;

    /**
     * Treats the SDK account write-off broadcast like a logout. It is registered in onCreate and
     * unregistered in onDestroy, so it lives only as long as the activity.
     */
    BroadcastReceiver writeOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("kkk", "zy.pay.account.writeoff" + intent.getAction());
            if (intent.getAction().equals("zy.pay.account.writeoff")) {
                Log.d("kkk", "zy.pay.account.writeoff");
                logoutCallback();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mWebView = findViewById(R.id.activity_main_webview);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        // The client gets mhandler and this activity, so the bridge requests it intercepts end up
        // in handleMessage here.
        mWebView.setWebViewClient(new MyWebViewClient(mhandler,this));
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.d("MainActivity", "newProgress：" + newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.d("MainActivity", "标题：" + title);
            }

            // Shows page alerts as a native dialog that cannot be cancelled, so OK is the only way
            // out; it confirms the JsResult and resumes the page script. Returning true tells the
            // WebView the alert was handled here.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(MainActivity.this);
                b.setTitle("");
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                b.setCancelable(false);
                b.create().show();
                return true;
            }

            // OK confirms and Cancel cancels the JsResult, which gives the page's confirm() true
            // or false.
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(MainActivity.this);
                b.setTitle("");
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                b.create().show();
                return true;
            }

            // Confirms the prompt at once, without showing any input UI.
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                result.confirm();
                return super.onJsPrompt(view, url, message, message, result);
            }

        });


        // MIXED_CONTENT_NEVER_ALLOW stops the HTTPS page from loading plain-HTTP subresources. The
        // setter exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

          // Appends a marker token to the default user agent rather than replacing it.
          settings.setUserAgentString(settings.getUserAgentString() + " BzMicroGame ");

        // Runs before context is set and before the page loads, so bridge calls from the page only
        // arrive once the SDK is initialised and context is non-null.
        ZYGameManager.initSDK(MainActivity.this);
        context = this;
        registerReceiver(writeOffReceiver, new IntentFilter("zy.pay.account.writeoff"));

        String channel = getString(R.string.channel_name);
        String gameId = getString(R.string.game_id);

        // Game id and channel come from string resources and are appended to the query without URL
        // encoding.
        mWebView.loadUrl("https://www.gameportal.example/game?gameId="+gameId+"&channel="+channel);

    }


    @Override
    public void onBackPressed() {
        // Steps back through the WebView history first and leaves the activity only when there is
        // no history left.
        if (mWebView.canGoBack()){
            mWebView.goBack();
        }
        else {
            super.onBackPressed();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ZYGameManager.onConfigurationChanged(MainActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors registerReceiver in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(writeOffReceiver);
        ZYGameManager.onDestroy(MainActivity.this);
    }

    /**
     * Embeds the JSON object as a JavaScript literal after the callback id. The call is posted to
     * the WebView so loadUrl runs on its thread even when an SDK listener fires elsewhere. The &&
     * guard skips the call if the page defines no callback.
     */
    private void resultCallback(int callbackId, JSONObject data) {
        String url = "javascript: window.BZ_MicroGameBridge_Callback && window.BZ_MicroGameBridge_Callback(" + callbackId + "," + data + ")";
        mWebView.post(() -> {
            mWebView.loadUrl(url);
        });
    }


    /**
     * Runs the SDK login in three asynchronous steps: login, then init, which yields a UserInfo,
     * then loginCheck with that user's open id and access token. Only code "0" from the check
     * leads to loginSuccessCallback. Any other code, or an init failure, answers the same callback
     * id with result -1. If the SDK reports a logout, logoutCallback runs instead.
     */
    public void login(int callbackId) {
        Log.d(LOG_TAG, "login");
        ZYGameManager.login(context,new ZYLoginListener() {
            @Override
            public void logout() {
                Log.d(LOG_TAG, "login  ----> " + " logout");
                logoutCallback();
            }

            @Override
            public void login() {
                Log.d(LOG_TAG, "login:  success");
                ZYGameManager.init(context, new ZYInitListener() {
                    @Override
                    public void iniSuccess(UserInfo userInfo) {
                        Log.d(LOG_TAG, "iniSuccess:  " + userInfo.toString());
                        // context was set to this activity in onCreate, so the cast holds.
                        ZYGameManager.loginCheck(((Activity)context),userInfo.getOpenId(),userInfo.getAccessToken(), new IZYLoginCheckListener() {
                            @Override
                            public void checkResult(String code, String msg) {
                                Log.d(LOG_TAG, "checkResult:====> " + code + msg);
                                if (code.equals("0")) {
                                    try {
                                        loginSuccessCallback(callbackId, userInfo);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        loginFailCallback(callbackId, "用户信息校验失败");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void iniFail(String s) {
                        Log.d(LOG_TAG, "initFail:  " + s);
                        try {
                            loginFailCallback(callbackId, "initFail:  "+s);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


            }
        },0);

    }

    /**
     * Replies with result 1 and the user's profile. For an authenticated user, the birthday is
     * split by position into numbers: "19900215" gives year 1990, month 2 and day 15, because
     * parseInt drops the leading zero. A birthday shorter than eight characters would throw
     * StringIndexOutOfBoundsException, which the JSONException catches in login do not handle.
     */
    public void loginSuccessCallback(int callbackId,UserInfo userInfo) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("result", 1);
        data.put("message", "success");
        JSONObject obdata = new JSONObject();
        obdata.put("openId", userInfo.getOpenId());//用户的唯一标识
        obdata.put("nick",userInfo.getNickName());//用户昵称
        obdata.put("avatar",userInfo.getAvatar());//用户头像
        obdata.put("username",userInfo.getUsername());
        obdata.put("realName",userInfo.isAuthenticated());//是否实名
        // yyyyMMdd => 年月日
        String birthday =userInfo.getBirthday();
        if (userInfo.isAuthenticated()) { // a guest who skipped certification has no birth date

            String year = birthday.substring(0,4);  //截取年份
            String month  =birthday.substring(4,6); //截取月份
            String day = birthday.substring(6,8);  //截取日期
            obdata.put("year",Integer.parseInt(year));//出生年月日中的年

            obdata.put("month",Integer.parseInt(month));//出生年月日中的月

            obdata.put("day",Integer.parseInt(day));//出生年月日中的日
        }

        data.put("data",obdata);
        resultCallback(callbackId, data);

    }

    /**
     * Failure replies carry result -1 and the same text twice, at top level and as data.message.
     */
    private void loginFailCallback(int callbackId, String msg) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("result", -1);
        data.put("message", msg);

        JSONObject obdata = new JSONObject();
        obdata.put("message", msg);
        data.put("data", obdata);

        resultCallback(callbackId, data);
    }

    public void logoutCallback() {
        // 通知游戏侧登出，然后释放 SDK
        Log.d(LOG_TAG, " ---------- logoutCallback ----------");
        mWebView.loadUrl("javascript: window.BZ_MicroGameBridge_Callback_logout && window.BZ_MicroGameBridge_Callback_logout()");


        // The release goes through mhandler as what 8, so ZYGameManager.onDestroy runs later on
        // the main thread, outside the SDK or receiver callback that called this method.
        Message msg = Message.obtain();
        msg.what = 8;

        mhandler.sendMessage(msg);


    }

    /**
     * orderId, propsName and amount are all required. A missing one throws JSONException back to
     * handleMessage, and no payment starts.
     */
    public void choosePay(int callbackId,JSONObject param) throws JSONException {
        Log.d(LOG_TAG, "choosePay: "+ param.toString());
        String orderId = param.getString("orderId");
        String propsName = param.getString("propsName");
        int amount = param.getInt("amount");

        final PayParams payParams = new PayParams();

        // Integer division truncates: an amount of 1999 becomes 19, and anything under 100 becomes
        // 0.
        payParams.setAmount(amount/100);
        payParams.setPropsName(propsName);
        payParams.setOrderId(orderId);
        Log.d(LOG_TAG, "choosePay params getAmount :"+payParams.getAmount());
        // Success and failure both answer the page's callback id through payCallback, with result
        // 1 or -1.
        ZYGameManager.pay(payParams, (Activity)context, new ZYRechargeListener() {
            @Override
            public void success(PayParams payParams, String msg) {
                Log.d(LOG_TAG, "ZYGameManager.pay [success]: "+msg);
                try {
                    payCallback(callbackId, 1, "pay success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(PayParams payParams, String msg) {
                Log.d(LOG_TAG, "ZYGameManager.pay [fail]: "+msg);
                try {
                    payCallback(callbackId, -1, "pay error : " + msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

    }


    /**
     * Payment replies carry only result and message, with no data object.
     */
    public void payCallback(int callbackId, int result, String message) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("result", result);
        data.put("message", message);

        resultCallback(callbackId, data);
    }

    /**
     * Repeats the same login, init and loginCheck chain as login, but reports through
     * checkLoginCallback. It returns only the check outcome and message, not the user's profile;
     * an init failure also yields -1.
     */
    private void checkLogin(int callbackId) {
        Log.d(LOG_TAG, "checkLogin");
        ZYGameManager.login(context,new ZYLoginListener() {
            @Override
            public void logout() {
                Log.d(LOG_TAG, "checkLogin  ---> " + " logout");
                logoutCallback();
            }

            @Override
            public void login() {
                Log.d(LOG_TAG, "login:  success");

                ZYGameManager.init(context, new ZYInitListener() {
                    @Override
                    public void iniSuccess(UserInfo userInfo) {
                        Log.d(LOG_TAG, "iniSuccess:  " + userInfo.toString());
                        ZYGameManager.loginCheck(((Activity)context),userInfo.getOpenId(),userInfo.getAccessToken(), new IZYLoginCheckListener() {
                            @Override
                            public void checkResult(String code, String msg) {
                                Log.d(LOG_TAG, "checkResult:====> " + code + msg);
                                if (code.equals("0")) {
                                    try {
                                        checkLoginCallback(callbackId, 1, "checkResult : " + msg);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        checkLoginCallback(callbackId, -1, "checkResult : " + msg);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void iniFail(String s) {
                        try {
                            checkLoginCallback(callbackId, -1, "iniFail : " + s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        },0);

    }
    /**
     * Here data holds the same message string, not an object as in the other replies.
     */
    public void checkLoginCallback(int callbackId, int result, String message) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("result", result);
        data.put("message", message);
        data.put("data", message);
        resultCallback(callbackId, data);
    }
}
