/*
 * Shows a payment or recharge web page full screen in portrait, loaded from the "url" extra, and
 * links page script to native payment and account code. The activity registers itself as the
 * "kkgame" JavaScript object, so the page can call the @JavascriptInterface methods to set the
 * title, show buttons, start WeChat Pay or Alipay, read or refresh account data, and report a
 * result. Native results go back into the page by loading javascript: URLs such as
 * iWechatPaymentResult and droiLoginNoticeCallback. A back press first lets the page claim it
 * through iDroiBack and back_enable, then falls back to history or an exit dialog. The exit dialog
 * and eltavo_pay_result report the outcome to ZYGameManager's ZYRechargeListener using
 * isRecharegSuccess and mZYOrderId.
 */
package com.eltavo.pay.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvirex.account.sdk.R;
import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.account.DroiAccount;
import com.eltavo.pay.sdk.account.DroidAccountManager;
import com.eltavo.pay.sdk.account.EventStatistics;
import com.eltavo.pay.sdk.account.UserInfo;
import com.eltavo.pay.sdk.alipay.AliPayManager;
import com.eltavo.pay.sdk.crypt.AES;
import com.eltavo.pay.sdk.db.DBHelper;
import com.eltavo.pay.sdk.entity.PayParams;
import com.eltavo.pay.sdk.listener.ZYInitListener;
import com.eltavo.pay.sdk.listener.ZYLoginListener;
import com.eltavo.pay.sdk.listener.ZYRechargeListener;
import com.eltavo.pay.sdk.server.response.RechargeUrlResponse;
import com.eltavo.pay.sdk.utils.KKUtils;
import com.eltavo.pay.sdk.utils.NetworkUtils;
import com.eltavo.pay.sdk.utils.UrlUtil;
import com.eltavo.pay.sdk.utils.ZYResourceUtil;
import com.eltavo.pay.sdk.utils.async.BaseTask;
import com.eltavo.pay.sdk.utils.async.GetPayResultTask;
import com.eltavo.pay.sdk.utils.async.LoginoutClearTask;
import com.eltavo.pay.sdk.utils.async.PersonCenterTask;
import com.eltavo.pay.sdk.utils.threadpool.FormatOpenIdUtils;
import com.eltavo.pay.sdk.window.HintDialog;
import com.eltavo.pay.wx.WxPayManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenRechargeActivity extends Activity {
    
    /**
     * Host substring checked in onPageStarted; once a page containing it starts loading,
     * BaseTask.mIsFromFloatView is cleared, so backPressed no longer steps back through WebView
     * history.
     */
    private static final String UNNION_URL = "gateway.95516.com";
    public static final int ACCOUNT_LOGUT_OUT = 4;
    public static final int INTENT_RECHARGE = 5;
    //是否充值成功标记
    private boolean isRecharegSuccess = false;
    /**
     * Result codes the page passes to eltavo_pay_result: -1 cancel, 0 no payment, 1 success, 2
     * failure; ZY_PAY_SUCCESS and ZY_PAY_FAIL are built from ZY_PAY_NO_PAY, so shifting it shifts
     * both.
     */
    private final int ZY_PAY_CANCEL = -1;
    private final int ZY_PAY_NO_PAY = 0;
    private final int ZY_PAY_SUCCESS = ZY_PAY_NO_PAY + 1;
    private final int ZY_PAY_FAIL = ZY_PAY_SUCCESS + 1;
    public static final int REQUEST_CODE_MODIFY_PWD = 1;
    public static final int REQUEST_CODE_USER_INFO = 3;
    private String url;
    private Intent intent;
    public static boolean mIsH5PayReslutBack;
    private RelativeLayout mBackBtn;
    private TextView mTitleTv;
    private TextView mCenterTitle;
    private TextView mTvWriteOff;
    private ProgressBar bar;
    private WebView webView;
    private Handler mHandler;
    private String mWxPayPrice;

    /**
     * Cleared before each iDroiBack call and set by back_enable; if the page calls back_enable
     * within the 200 ms window, the native back handling is skipped.
     */
    private boolean mBackFlag = false;
    protected RechargeUrlResponse response;
    /**
     * Built lazily on first showHintDialog and then reused for later calls.
     */
    HintDialog mHintDialog;
    /**
     * Kept so a second permission warning replaces the one on screen instead of stacking.
     */
    private AlertDialog mPermissionWarningDialog = null;

    /**
     * Script name under which this activity is exposed; page code calls these methods as
     * properties of this object.
     */
    private static final String JS_KKGAME = "kkgame";
    private ImageView mCloseBtn;
    /**
     * Return URL handed over by getWxH5RetrunUrl; loaded in onResume after the WeChat app comes
     * back, then the flag guarding it is cleared.
     */
    private String mPayResultUrl;
    private String mRefreshUrl;
    /**
     * Updated on every page start, so isPayServerPage judges the page now loading, not the one
     * from the intent.
     */
    private String mPageUrl;
    private PayParams payParams;
    /**
     * Order id last sent to the page by callBackToWeb; the exit dialog passes it to the success
     * callback.
     */
    private String mZYOrderId;
    /**
     * Cached account values returned by get_account_info; they keep their last values when the
     * login check there fails, start as 0 and null, and are reset to 0 and "" on logout.
     */
    private int mOpenId;
    private String mToken;

    @SuppressLint({"SetJavaScriptEnabled", "HandlerLeak" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces portrait only when another orientation is requested, so an already portrait
        // activity is not asked again.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(ZYResourceUtil.getLayout(this, "zy_pay_web_full_layout"));
        intent = getIntent();
        // url, mRefreshUrl and mPageUrl all start from the same extra; mRefreshUrl stays fixed and
        // is reloaded after an INTENT_RECHARGE activity result.
        if (intent != null) {
            url = intent.getStringExtra("url");
            mRefreshUrl = url;
            mPageUrl = url;
            payParams = (PayParams) intent.getSerializableExtra("params");
        }
        // Created on the main thread here; JavaScript interface calls arrive on a WebView thread,
        // so the methods below post any view work through this handler.
        mHandler = new Handler();
        // initView must come first: webViewSetting uses webView and bar, and registerWxPayReceiver
        // creates mWxPayManager, which onResume dereferences.
        initView();
        webViewSetting();
        webView.loadUrl(url);
        registerWxPayReceiver();
    }

    @SuppressLint("NewApi")
    private void webViewSetting(){
        try {
            // Turns off universal file URL access through reflection on JELLY_BEAN and later; any
            // reflection failure is only printed and the remaining settings still apply.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                Class<?> clazz = webView.getSettings().getClass();
                Method method = clazz.getMethod(
                        "setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(webView.getSettings(), false);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On LOLLIPOP and later a secure page may not load insecure subresources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        
        webView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                
                switch(action){

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_DOWN:
                    // Requests focus on touch down and up only when the view lacks it; returning
                    // false leaves the touch for the WebView's own handling.
                    if(!v.hasFocus()){
                        v.requestFocus();
                        v.requestFocusFromTouch();
                    }
                    break;
                }
                return false;
            }
            
        });
        
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Wallet app schemes are opened with an ACTION_VIEW intent when the app's package
                // is installed, otherwise a toast is shown; both branches return true so the
                // WebView never tries to load the scheme itself. Other URLs use the default
                // behaviour, and any exception, such as no activity for the intent, returns false
                // so the WebView handles the URL.
                try {
                    // 支付宝支付
                    if(url.startsWith("alipays:") || url.startsWith("alipay")){
                        if(KKUtils.isSoftwareInstalled(FullScreenRechargeActivity.this, "com.eg.android.AlipayGphone")){
                            intent(url);
                        } else {
                            Toast.makeText(FullScreenRechargeActivity.this, "支付宝客户端未安装", Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    } else if (url.startsWith("weixin://wap/pay?")) {
                        if(KKUtils.isSoftwareInstalled(FullScreenRechargeActivity.this, "com.tencent.mm")){
                            // Set before launching so that onResume, after the user returns from
                            // the WeChat app, loads the result page.
                            mIsH5PayReslutBack = true;
                            intent(url);
                        } else {
                            Toast.makeText(FullScreenRechargeActivity.this, "微信客户端未安装", Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }else{
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Records each page start so that the JavaScript bridge can tell which origin is
                // calling.
                mPageUrl = url;
                if (url.contains(UNNION_URL)) {
                    BaseTask.mIsFromFloatView = false;
                }
            }
            
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A load error resets the back claim so the next back press falls through to
                // native handling.
                mBackFlag = false;
            }
        });
        
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is filled and hidden 250 ms later so the full bar is visible
                // briefly; any lower value shows it with that progress.
                if (newProgress == 100) {
                    bar.setProgress(newProgress);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bar.setVisibility(View.GONE);
                        }
                    }, 250);//进度条等待动画
                } else {
                    bar.setVisibility(View.VISIBLE);
                    bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not saved here; the URL is passed to whatever app handles
                // ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        
        // Registering the activity itself exposes every @JavascriptInterface method in this class
        // to script on any page this WebView loads; the account methods check the origin
        // themselves through isPayServerPage.
        webView.addJavascriptInterface(this, JS_KKGAME);
    }

    /**
     * Uses FLAG_ACTIVITY_NEW_TASK so the external app starts in its own task; a failure to resolve
     * the intent surfaces in shouldOverrideUrlLoading's catch.
     */
    private void intent(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        webView = findViewById(ZYResourceUtil.getId(this, "zy_webview"));
        bar = findViewById(ZYResourceUtil.getId(this, "zy_probar_web"));
        mTitleTv = findViewById(ZYResourceUtil.getId(this, "zy_web_title"));
        mCenterTitle = findViewById(ZYResourceUtil.getId(this, "zy_web_center_title"));
        mTvWriteOff = findViewById(ZYResourceUtil.getId(this, "zy_write_off"));
        mBackBtn = findViewById(ZYResourceUtil.getId(this, "rl_btn_web_back"));
        mCloseBtn = findViewById(ZYResourceUtil.getId(this, "zy_web_close"));
        // Hidden until the page calls eltavo_show_close_button.
        mCloseBtn.setVisibility(View.GONE);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this way finishes without calling the recharge listener, unlike the exit
                // dialog and eltavo_pay_result.
                BaseTask.mIsFromFloatView = false;
                NetworkUtils.closeGprs(FullScreenRechargeActivity.this);
                finish();
            }
        });
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
        mTvWriteOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DroiAccount.sendAppAnalyticData(FullScreenRechargeActivity.this, "droi_pay_sdk_center",
                        "droi_center_write_click");
                // Only a successful write-off broadcasts "zy.pay.account.writeoff" and finishes;
                // on error the page stays open with no message.
                DroiAccount.userWriteOff(FullScreenRechargeActivity.this, new DroiCallback<String>() {
                    @Override
                    public void result(String s, DroiError droiError) {
                        if(droiError.isOk()){
                            Intent intent = new Intent("zy.pay.account.writeoff");
                            sendBroadcast(intent);
                            finish();
                        }
                    }
                });

            }
        });

        initReceiver();
    }
    private BroadcastReceiver mReceiver;

    /**
     * Lets other components close this page by broadcasting the finish action; unregistered with
     * the other receivers in onDestroy.
     */
    private void initReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.ixvirex.pay.action.webview.finish".equals(action)) {
                    finish();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvirex.pay.action.webview.finish");
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    /**
     * Clears the claim flag and asks the page's iDroiBack to handle the press. After 200 ms, if
     * back_enable was not called, it steps back in history only when an H5 payment went out,
     * BaseTask.mIsFromFloatView is set and history exists; every other unclaimed case shows the
     * exit dialog. closeGprs runs on every unclaimed press, even if the dialog is then cancelled.
     */
    public void backPressed() {
        mBackFlag = false;
        webView.loadUrl("javascript:iDroiBack()");
        // 延迟200毫秒，网页未处理返回时统一退出
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (!mBackFlag) {// 统一退出
                    if (mIsH5PayReslutBack) {
                        if (webView.canGoBack() && BaseTask.mIsFromFloatView) {
                            webView.goBack();// 返回前一个页面
                        } else {
                            exit_dialog();
                        }
                    } else {
                        exit_dialog();
                    }
                    NetworkUtils.closeGprs(FullScreenRechargeActivity.this);
                }
            }
        }, 200);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mIsPayBack is set from outside through setIsPayBack; on return the pending WeChat dialog
        // is dismissed and payment stopped before the flag is cleared.
        if (mIsPayBack) {
            mWxPayManager.dismissDialog();
            mWxPayManager.stopPay();
            mIsPayBack = false;
        }
        // Re-runs preparePay with the credentials kept from the last eltavo_pay_by_wx call when
        // the manager reports a pending start; skipped if no WeChat payment was requested.
        if(mWxPayManager.ismShouldStartPay()){
            if(mWxCallBackListener != null){
                mWxPayManager.preparePay(this, mPrePayId, mWxApikey, mMchId, mWxCallBackListener);
            }
        }
        // Loads the merchant return page only once per H5 payment, because the flag is cleared
        // right after.
        if (mIsH5PayReslutBack && !TextUtils.isEmpty(mPayResultUrl)) {
            webView.loadUrl(mPayResultUrl);
            mIsH5PayReslutBack = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @JavascriptInterface
    public void requestOverdue() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showHintDialog();
            }
        });
    }

    /**
     * 显示提示框
     */
    private void showHintDialog() {
        // Not cancellable by back or outside touch, so the user must press a dialog button.
        if (null == mHintDialog) {
            mHintDialog = new HintDialog(this, new HintListener());
            mHintDialog.setCanceledOnTouchOutside(false);
            mHintDialog.setCancelable(false);
        }
        mHintDialog.show();
    }

    /**
     * 提示框的按钮监听器
     */
    private class HintListener implements HintDialog.HintDialogListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Only the confirm button does anything: the activity finishes and the dialog is
            // dismissed; other button ids are ignored.
            if (id == R.id.droi_account_sdk_off_confirm) {
                finish();
                mHintDialog.dismiss();
            }

        }
    }

    @JavascriptInterface
    public void getUserNotice(int retcode){
        // Only codes 3001 to 3005 open IndulgeCurrencyRefreshActivity with type "consumption_tip"
        // and the code; for example 3003 opens it and 3006 is ignored.
        if(retcode == 3001
                || retcode == 3002
                || retcode == 3003
                || retcode == 3004
                || retcode == 3005){
            Intent intent = new Intent(this, IndulgeCurrencyRefreshActivity.class);
            intent.putExtra(IndulgeCurrencyRefreshActivity.TYPE, "consumption_tip");
            intent.putExtra(IndulgeCurrencyRefreshActivity.RESULT_CODE, retcode);
            startActivity(intent);
        }
    }

    @JavascriptInterface
    public void getH5SellingPoints(String tagName, String content) {//统计h5活动上面的操作
        // Passes the page's tag and content unchanged to analytics.
        DroiAccount.sendAppAnalyticData(this, tagName, content);
    }

    /* 点击支付完成之后返回商户页面的地址 */
    @JavascriptInterface
    public void getWxH5RetrunUrl(String url) {
        // The page sends the URL encoded; it is decoded here and stored until onResume loads it.
        mPayResultUrl = UrlUtil.toURLDecoder(url);
    }

    @JavascriptInterface
    public void eltavo_copy_gift_code(String giftCode) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Places the gift code text on the system clipboard, replacing whatever was there.
        cmb.setText(giftCode);
    }

    @JavascriptInterface
    public void eltavo_back() {
        // Finishes without calling the recharge listener; the float-view flag is cleared first so
        // a later page does not inherit it.
        BaseTask.mIsFromFloatView = false;
        finish();
        NetworkUtils.closeGprs(this);
    }

    @JavascriptInterface
    public void eltavo_pay_result(final int result, final String zyOrderId, final String resMsg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                payCallBack(result, zyOrderId, resMsg);
            }
        });
    }

    /**
     * Maps the page's code to the listener: -1 calls fail with a cancel message, 1 calls success
     * with the order id or, with no listener, inserts item "013" through DBHelper, 2 calls fail
     * with resMsg appended, 0 does nothing. Any code, including an unknown one such as 5, still
     * finishes the activity and calls closeGprs.
     */
    private void payCallBack(final int result, final String zyOrderId, final String resMsg) {
        ZYRechargeListener payListener = ZYGameManager.getZYRechargeListener();
        switch(result) {
            case ZY_PAY_CANCEL:
                if(payListener != null){
                    payListener.fail(payParams, "用户取消支付");
                }
                break;
            case ZY_PAY_SUCCESS:
                if(payListener != null){
                    payListener.success(payParams, zyOrderId);
                } else {
                    DBHelper.getInstance(this).insertItem("013", "");
                }
                break;
            case ZY_PAY_FAIL:
                if(payListener != null){
                    payListener.fail(payParams, "支付失败：" + resMsg);
                }
                break;
            case ZY_PAY_NO_PAY:
                break;
        }
        finish();
        NetworkUtils.closeGprs(this);
    }

    @JavascriptInterface
    public void eltavo_pay_hide_backbtn() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @JavascriptInterface
    public void eltavo_pay_show_backbtn() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mBackBtn.setVisibility(View.VISIBLE);
            }
        });
    }

    @JavascriptInterface
    public void eltavo_set_title(final String titleText) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(titleText)) {
                    if (TextUtils.equals(titleText, "个人中心")) {
                        mTvWriteOff.setVisibility(View.VISIBLE);
                    } else {
                        mTvWriteOff.setVisibility(View.GONE);
                    }
                    if(TextUtils.equals(titleText, "支付")) {
                        mTitleTv.setVisibility(View.VISIBLE);
                        mCenterTitle.setVisibility(View.GONE);
                        mTitleTv.setText(titleText);
                    } else {
                        mTitleTv.setVisibility(View.GONE);
                        mCenterTitle.setVisibility(View.VISIBLE);
                        mCenterTitle.setText(titleText);
                    }
                    EventStatistics.WEBVIEW_TITLE = titleText;
                } else {
                    mTitleTv.setText("支付");
                }
            }
        });
    }

    @JavascriptInterface
    public void eltavo_show_close_button() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCloseBtn.setVisibility(View.VISIBLE);
            }
        });
    }

    @JavascriptInterface
    public void eltavo_hide_close_button() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE keeps the button's layout space, unlike the GONE set in initView.
                mCloseBtn.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receivers from registerWxPayReceiver and the finish receiver from
        // initReceiver.
        unRegisterWxPayReceiver();
    }
    
    /**
     * WeChat credentials from the last eltavo_pay_by_wx call, reused by onResume and by the
     * permission result to restart preparePay.
     */
    private String mPrePayId;
    private String mWxApikey;
    private String mMchId;
    
    private WxPayManager mWxPayManager;
    private WxPayManager.WxPayReceiver mWxPayReceiver;
    private WxPayManager.InstallReceiver mInstallReceiver;
    private AccountUpdateReceiver accountUpdateReceiver;
    private WxCallBackListener mWxCallBackListener;
    
    /**
     * Static, so a value set through setIsPayBack is seen by whichever instance resumes next.
     */
    private static boolean mIsPayBack;
    

    @JavascriptInterface
    public void eltavo_pay_by_wx(String parames) {
        try {
            mIsPayBack = false;

            JSONObject jsonObject = new JSONObject(parames);
            String responseCode = jsonObject.getString("code");

            // The price is kept only for the analytics text sent by WxCallBackListener.
            if (!TextUtils.isEmpty(jsonObject.getString("wx_price"))) {
                mWxPayPrice = jsonObject.getString("wx_price");
            }

            if (!TextUtils.isEmpty(responseCode) && responseCode.equals("SUCCESS")) {
                if(TextUtils.equals(EventStatistics.WEBVIEW_TITLE, "支付")){
                    DroiAccount.sendAppAnalyticData(this, "droi_pay_web", "droi_pay_wx");
                }else{
                    DroiAccount.sendAppAnalyticData(this, "droi_pay_web_recharge", "droi_pay_wx");
                }
                mPrePayId = jsonObject.getString("prepay_id");
                String encodeKey = jsonObject.getString("key");
                mWxApikey = AES.decrypt(Base64.decode(encodeKey, Base64.NO_WRAP));
                String encodeId = jsonObject.getString("id");
                mMchId = AES.decrypt(Base64.decode(encodeId, Base64.NO_WRAP));
                String orderId = jsonObject.getString("orderId");
                mWxCallBackListener = new WxCallBackListener(orderId);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWxPayManager.preparePay(FullScreenRechargeActivity.this, mPrePayId, mWxApikey, mMchId, mWxCallBackListener);
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 支付宝回调函数 */
    private static final int mAlipayTest = 2;
    /**
     * Created during construction on the main thread, so messages are handled there. msg.what 0
     * queries the server for the order, 1 records success and informs the page, 2 records failure,
     * and ACCOUNT_LOGUT_OUT (sent by logout) updates login state. Data keys read are "orderId",
     * "price" and "failed_message"; a message without data gives an empty bundle here, so each
     * value is null.
     */
    private Handler mAlipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int status = msg.what;
            String orderNum = msg.getData().getString("orderId");
            String amount = msg.getData().getString("price");
            String result = msg.getData().getString("failed_message");
            switch (status) {
                case 0:
                    GetWxPayResult getPayResultListener = new GetWxPayResult(orderNum);
                    // Reuses the WeChat result listener, so the answer reaches the page through
                    // the same GetWxPayResult path and retry count.
                    new GetPayResultTask(FullScreenRechargeActivity.this, orderNum,
                            getPayResultListener).execute();
                    break;
                case 1:
                    // Stored so the exit dialog reports success to the recharge listener.
                    isRecharegSuccess = true;
                    callBackToWeb(orderNum, status);
                    if(TextUtils.equals(EventStatistics.WEBVIEW_TITLE, "支付")){
                        DroiAccount.sendAppAnalyticData(FullScreenRechargeActivity.this, "droi_pay_web", "alipay_pay_succeed money is;" + amount);
                    }else{
                        DroiAccount.sendAppAnalyticData(FullScreenRechargeActivity.this, "droi_pay_web_recharge", "alipay_recharge_succeed money is;" + amount);
                    }
                    break;
                case 2:
                    isRecharegSuccess = false;
                    callBackToWeb(orderNum, mAlipayTest);
                    if(TextUtils.equals(EventStatistics.WEBVIEW_TITLE, "支付")){
                        DroiAccount.sendAppAnalyticData(FullScreenRechargeActivity.this, "droi_pay_web", "alipay_pay_failed money is;" + amount + ";and result;" + result);
                    }else{
                        DroiAccount.sendAppAnalyticData(FullScreenRechargeActivity.this, "droi_pay_web_recharge", "alipay_recharge_failed money is;" + amount + ";and result;" + result);
                    }
                    break;
                case ACCOUNT_LOGUT_OUT:
                    // 更新后台登录检测状态
                    if (ZYGameManager.SDK_STAUTS == 2) {
                        accountUpdate(INTENT_RECHARGE);
                        ZYGameManager.sLoginCheckForPay = false;
                        if (ZYGameManager.getApplicationContext() != null) {
                            // 删除缓存中用户数据
                            ZYDataManager.getInstance().removeAppDetailInfo(FullScreenRechargeActivity.this);
                        }
                    }
                default:
                    break;
            }
        }
    };

    /* 拉起支付宝支付 */
    private static boolean sAlipayStart;
    @JavascriptInterface
    public void eltavo_pay_by_alipay(String parames) {
        // Static guard against launching Alipay twice; set before parsing and cleared by
        // callBackToWeb or by a JSON error.
        if (sAlipayStart) {// 支付宝支付进行中，防止重复拉起
            return;
        }
        if(TextUtils.equals(EventStatistics.WEBVIEW_TITLE, "支付")){
            DroiAccount.sendAppAnalyticData(this, "droi_pay_web", "droi_pay_alipay");
        }else{
            DroiAccount.sendAppAnalyticData(this, "droi_pay_web_recharge", "droi_pay_alipay");
        }
        sAlipayStart = true;
        try {
            JSONObject jsonObject = new JSONObject(parames);
            int result = jsonObject.getInt("result");
            // Only result 1 starts AliPayManager.aliPay, which reports back through
            // mAlipayHandler.
            if (result == 1) {
                String orderNumber = jsonObject.getString("orderNumber");
                String propsName = jsonObject.getString("propsName");
                String amount = jsonObject.getString("amount");
                AliPayManager.aliPay(FullScreenRechargeActivity.this, orderNumber,
                        propsName, amount, mAlipayHandler);
            }
        } catch (JSONException e) {
            sAlipayStart = false;
            e.printStackTrace();
        }
    }

    /**
     * Sends the status as an empty message to ZYGameManager's handler; nothing happens when no
     * handler is set.
     */
    private void accountUpdate(int status) {
        if (ZYGameManager.getHandler() != null) {
            ZYGameManager.getHandler().sendEmptyMessage(status);
        }
    }

    /* 支付结果查询回调 */
    class GetWxPayResult implements GetPayResultTask.OnGetPayResultListener {

        private String orderId;

        public GetWxPayResult(String orderNum) {
            this.orderId = orderNum;
        }

        @Override
        public void onPayResultListener(String orderNum, int status) {
            mWxPayManager.dismissDialog();
            if (status == 1) {
                isRecharegSuccess = true;
            }
            callBackToWeb(orderNum, status);
        }

        @Override
        public void onGetResultFailed() {
            // 重新查询
            if (mCurrentTime < MAX_QUERY_TIME) {
                mCurrentTime++;
                new GetPayResultTask(FullScreenRechargeActivity.this, orderId,
                        this).execute();
            } else {
                // 处理掉查询问题
                mWxPayManager.dismissDialog();
                isRecharegSuccess = false;
                callBackToWeb(orderId, 2);
            }
        }

    }
    /**
     * Retry limit and counter shared by every GetWxPayResult instance; the counter is reset in
     * WxCallBackListener.paySuccess.
     */
    private int MAX_QUERY_TIME = 3;
    private int mCurrentTime = 0;


    /**
     * Creates mWxPayManager, which onResume and the payment paths need, then registers three
     * receivers. The install filter needs the "package" data scheme, because package broadcasts
     * carry package: URIs and a filter without that scheme would not match them.
     */
    private void registerWxPayReceiver() {
        // 安装广播
        mWxPayManager = new WxPayManager(this);
        mInstallReceiver = mWxPayManager.new InstallReceiver();
        IntentFilter filterI = new IntentFilter();
        filterI.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filterI.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filterI.addAction(Intent.ACTION_PACKAGE_ADDED);
        filterI.addDataScheme("package");
        registerReceiver(mInstallReceiver, filterI);
        // 支付广播
        mWxPayReceiver = mWxPayManager.new WxPayReceiver();
        IntentFilter filterW = new IntentFilter();
        filterW.addAction("com.eltavo.pay.sdk.WX_PAY_RESULT");
        registerReceiver(mWxPayReceiver, filterW);
        // 账号更新监听广播
        accountUpdateReceiver = new AccountUpdateReceiver();
        IntentFilter filteraAccount = new IntentFilter();
        filteraAccount.addAction("com.scott.sayhi");
        registerReceiver(accountUpdateReceiver, filteraAccount);
    }

    /**
     * Each receiver registered in registerWxPayReceiver and initReceiver is removed here; both
     * must have run, since unregistering an unknown receiver throws.
     */
    private void unRegisterWxPayReceiver() {
        unregisterReceiver(mWxPayReceiver);
        unregisterReceiver(mInstallReceiver);
        unregisterReceiver(accountUpdateReceiver);
        unregisterReceiver(mReceiver);
    }

    /**
     * Lets other code mark that WeChat Pay has returned; the next onResume then dismisses the
     * dialog and stops the payment.
     */
    public static void setIsPayBack(boolean paybackFlag) {
        mIsPayBack = paybackFlag;
    }

    /**
     * Result callback for one WeChat order. A reported success is confirmed through
     * GetPayResultTask, with the retry counter reset first; a failure goes to the page as FAILED
     * and closes the dialog. Both send analytics with the stored price.
     */
    class WxCallBackListener implements WxPayManager.PayResultListener {

        private static final int HANDLE = 0;
        private static final int SUCCESS = 1;
        private static final int FAILED = 2;
        private static final int PAY_QUERY_FAILED = 3;
        private String orderId;

        public WxCallBackListener(String orderId) {
            this.orderId = orderId;
        }

        @Override
        public void paySuccess() {
            mCurrentTime = 0;
            mIsPayBack = false;
            GetWxPayResult getPayResultListener = new GetWxPayResult(orderId);
            new GetPayResultTask(FullScreenRechargeActivity.this, orderId,
                    getPayResultListener).execute();
            DroiAccount.sendAppAnalyticData(FullScreenRechargeActivity.this, "droi_pay_web", "wx_pay_succeed money is;" + mWxPayPrice);
        }

        @Override
        public void payFailed(int errorCode) {
            mIsPayBack = false;
            isRecharegSuccess = false;
            callBackToWeb(orderId, FAILED);
            mWxPayManager.dismissDialog();
            DroiAccount.sendAppAnalyticData(FullScreenRechargeActivity.this, "droi_pay_web", "wx_pay_failed money is;" + mWxPayPrice + ";and result;" + errorCode);
        }
    }

    /**
     * Always clears the Alipay guard first. Status 2 returns before the page is called. Otherwise
     * it stores the order id for the exit dialog and calls iWechatPaymentResult, for example with
     * {"status":1,"orderId":"A1","outOrderId":prepay id,"apiVersion":32}. org.json's put with a
     * null value removes the key, so outOrderId is left out when no WeChat prepay id was set.
     */
    private void callBackToWeb(String orderId, int status) {
        sAlipayStart = false;
        if (webView != null) {
            JSONObject jsonObject = new JSONObject();
            if (status == 2) {
                return;
            }
            try {
                mZYOrderId = orderId;
                jsonObject.put("status", status);
                jsonObject.put("orderId", orderId);
                jsonObject.put("outOrderId", mPrePayId);
                jsonObject.put("apiVersion", 32);
                webView.loadUrl("javascript:iWechatPaymentResult(" + jsonObject.toString() + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    @JavascriptInterface
    public boolean isAnonymousLogin() {
        // Returns the anonymous-account check straight to page script.
        return DroiAccount.checkAnonymAccount();
    }
    
    /* 当前页面是否来自支付服务器（与 zy_pay_server_url 同源） */
    private boolean isPayServerPage() {
        Uri server = Uri.parse(getString(ZYResourceUtil.getString(this, "zy_pay_server_url")));
        Uri page = Uri.parse(mPageUrl == null ? "" : mPageUrl);
        return TextUtils.equals(server.getScheme(), page.getScheme())
                && TextUtils.equals(server.getHost(), page.getHost()) && server.getPort() == page.getPort();
    }

    @JavascriptInterface
    public String get_account_info() {
        if (!isPayServerPage()) {// 账号信息只给支付服务器的页面
            return new JSONObject().toString();
        }
        DroiAccount.getOpenIdToken();

        if ((ZYGameManager.isLoginInit() && ZYGameManager.SDK_STAUTS == 1)
                || (ZYGameManager.SDK_STAUTS == 2 && ZYGameManager.getAppDetail().getUserId() != 0)) {// 判断sdk当前的登录状态
            mOpenId = ZYGameManager.getAppDetail().getUserId();// 获取登录后用户的userId
            mToken = ZYGameManager.getAppDetail().getAccessToken();// 获取登录后用户的token

        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", mOpenId);
            jsonObject.put("accessToken", mToken != null ? mToken : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @JavascriptInterface
    public void login() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ZYGameManager.login(FullScreenRechargeActivity.this, new ZYLoginListener() {

                    @Override
                    public void logout() {
                        mOpenId = 0;
                        mToken = "";
                    }

                    @Override
                    public void login() {
                        ZYGameManager.sLoginCheckForPay = true;
                        ZYGameManager.init(FullScreenRechargeActivity.this,
                                new ZYInitListener() {

                                    @Override
                                    public void iniSuccess(UserInfo userInfo) {
                                        mOpenId = userInfo.getOpenId();
                                        mToken = userInfo.getAccessToken();
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("userId", mOpenId);
                                            jsonObject.put("accessToken", mToken);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if (isPayServerPage()) {
                                            webView.loadUrl("javascript:droiLoginNoticeCallback('"
                                                    + jsonObject.toString() + "')");
                                        }
                                    }

                                    @Override
                                    public void iniFail(String msg) {
                                        Log.e("login_fail", msg);
                                    }
                                }, false);
                    }
                }, ZYGameManager.getLoginType());
            }
        });
    }
    
    @JavascriptInterface
    public void bind_phone() {
        // Binding is offered only to anonymous accounts; otherwise the call does nothing.
        if(ZYGameManager.isAnonymysLogin()) {
            DroiAccount.sendAppAnalyticData(this, "droi_pay_sdk_center", "droi_center_bindphone_click");
            popupBindAnonymousPhone();
        }
    }

    @JavascriptInterface
    public void popupBindAnonymousPhone() {
        // On a non-empty reply the JSON must hold openid, token, userinfo, nickname and username;
        // any missing key throws and skips the rest. The username becomes ZYGameManager's user
        // name, and PersonCenterTask starts on the thread pool with the formatted open id from
        // getOpenIdToken.
        DroiAccount.bindMobileForAnonymAccount(this, new DroiCallback<String>() {
            @Override
            public void result(String s, DroiError droiError) {
                if (!TextUtils.isEmpty(s.toString())) {
                    try {
                        JSONObject json = new JSONObject(s.toString());
                        json.getString("openid");
                        json.getString("token");
                        JSONObject userInfo = json.getJSONObject("userinfo");
                        String[] openIdToken = DroiAccount.getOpenIdToken();
                        userInfo.getString("nickname");
                        String name = userInfo.getString("username");
                        ZYGameManager.setUserName(name);
                        UserInfo user = new UserInfo();
                        user.setUsername(name);
                        new PersonCenterTask(FullScreenRechargeActivity.this, FormatOpenIdUtils.getOpenid(openIdToken[0])).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void back_enable() {
        mBackFlag = true;
    }

    @JavascriptInterface
    public String get_bindphone() {
        String userName = ZYGameManager.getUserName();
        if(!TextUtils.isEmpty(userName) && userName.length() == 11) {
            return userName;
        }
        return null;
    }
    
    @JavascriptInterface
    public void update_password() {
        DroiAccount.sendAppAnalyticData(this, "droi_pay_sdk_center", "droi_center_repassword_click");
        if(ZYGameManager.isAnonymysLogin()) {
            popupBindAnonymousPhone();
        } else  {
            String userName = ZYGameManager.getUserName();
            if (!TextUtils.isEmpty(userName)) {
                DroiAccount.resetPasswordByUser(this, userName, new DroiCallback<String>() {
                    @Override
                    public void result(String s, DroiError droiError) {
                        if (droiError.isOk()) {
                            Toast.makeText(FullScreenRechargeActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_MODIFY_PWD:
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_CODE_USER_INFO:
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(getApplicationContext(), "登出帐号", Toast.LENGTH_SHORT).show();
                }
                break;
            case INTENT_RECHARGE:
                if (resultCode == Activity.RESULT_OK) {
                    if(webView != null) {
                        webView.loadUrl(mRefreshUrl);
                    }
                }
                break;
        }

    }

    @JavascriptInterface
    public String get_user_info() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nickName", DroidAccountManager.getSharedInfo().getNickName());
            jsonObject.put("avatar", "file://" + DroidAccountManager.getSharedInfo().getAvatar());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @JavascriptInterface
    public void logout() {
        new LoginoutClearTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        DroiAccount.onAccountQuit();
        Message msg = Message.obtain();
        msg.what = ACCOUNT_LOGUT_OUT;
        mAlipayHandler.sendMessage(msg);
        finish();
    }


    @JavascriptInterface
    public void exit_dialog() {
        if(TextUtils.equals(EventStatistics.WEBVIEW_TITLE, "支付")){
            DroiAccount.sendAppAnalyticData(this, "droi_pay_web", "droi_show_logout_dialog");
        }else{
            DroiAccount.sendAppAnalyticData(this, "droi_pay_web_recharge", "droi_show_logout_dialog");
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, ZYResourceUtil.getStyle(this, "Pay_DialogBaseTheme"));
        builder.setTitle("提示");
        builder.setMessage("是否退出？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(TextUtils.equals(EventStatistics.WEBVIEW_TITLE, "支付")){
                    DroiAccount.sendAppAnalyticData(FullScreenRechargeActivity.this, "droi_pay_web", "droi_recharage_dialog_ok");
                }else{
                    DroiAccount.sendAppAnalyticData(FullScreenRechargeActivity.this, "droi_pay_web_recharge", "droi_recharage_dialog_ok");
                }
                dialog.dismiss();
                ZYRechargeListener recharegeListener = ZYGameManager.getZYRechargeListener();
                if (recharegeListener != null) {
                    if (!isRecharegSuccess) {
                        recharegeListener.fail(payParams, "");
                    } else {
                        recharegeListener.success(payParams, mZYOrderId);
                    }
                }
                finish();
                NetworkUtils.closeGprs(FullScreenRechargeActivity.this);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(TextUtils.equals(EventStatistics.WEBVIEW_TITLE, "支付")){
                    DroiAccount.sendAppAnalyticData(FullScreenRechargeActivity.this, "droi_pay_web", "droi_recharage_dialog_cancel");
                }else{
                    DroiAccount.sendAppAnalyticData(FullScreenRechargeActivity.this, "droi_pay_web_recharge", "droi_recharage_dialog_cancel");
                }
                dialog.dismiss();
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                builder.create().show();
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode != 104477 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        StringBuilder permissionNames = new StringBuilder();
        PackageManager pm = this.getPackageManager();
        for (int i = 0, size = grantResults.length; i < size; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                String permission = permissions[i];
                try {
                    PermissionInfo permissionInfo = pm.getPermissionInfo(permission,0);
                    String permissionName = getString(permissionInfo.labelRes);
                    permissionNames.append(permissionName);
                } catch (Exception e) {
                }
                if (i != size - 1) {
                    permissionNames.append("\r\n");
                }
            }
        }
        String refusedPermissionNames = permissionNames.toString();
        if(!TextUtils.isEmpty(refusedPermissionNames)) {
            showDialogTipUserGoToAppSettting(refusedPermissionNames);//用户未同意权限
        }else {
            mWxPayManager.preparePay(this, mPrePayId, mWxApikey, mMchId, mWxCallBackListener);//同意权限
        }
    }

    /**
     * Dismisses a warning already on screen, then shows a non-cancellable one whose grant button
     * opens app settings and whose ignore button only closes it.
     */
    private void showDialogTipUserGoToAppSettting(String refusedPermissionNames) {
        String content = getString(R.string.request_pay_permission_failed_content,
                refusedPermissionNames);
        if(mPermissionWarningDialog != null && mPermissionWarningDialog.isShowing()){
            mPermissionWarningDialog.dismiss();
        }
        mPermissionWarningDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.request_pay_permission_failed_title)
                .setMessage(content)
                .setPositiveButton(R.string.pay_grant_permission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToAppSetting();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.pay_ignore_permission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false).show();
    }

    /**
     * Opens the system details page for this app, built from a package: URI of the package name.
     */
    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
}
