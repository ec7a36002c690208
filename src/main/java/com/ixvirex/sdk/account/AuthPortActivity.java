/*
 * Shows a username and password login screen with optional QQ and WeChat buttons, or, when the
 * launching intent carries an "authorize_intent", only forwards to that activity and relays its
 * outcome. Credential logins go through handleLogin and third-party logins through authLogin; each
 * runs a background task whose successful JSON reply is handed to WrapCallback.result.
 * WrapCallback then chains follow-up screens by request code (limit notice 10007, certificate
 * notice 10005, phone binding 10003), and onActivityResult routes each return back into it.
 * onLoginFinish finally reports success to the DroiAuthorizeResponse and finishes the activity.
 * The static mLoginPassword carries the password of the current attempt across these steps so
 * login() can store it with the result.
 */
package com.ixvirex.sdk.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.account.listener.ZYPlatformLoginListener;
import com.ixvirex.sdk.account.manger.PlatformLoginManger;
import com.ixvirex.sdk.account.task.CheckBindableTask;
import com.ixvirex.sdk.account.task.DroiAuthLoginTask;
import com.ixvirex.sdk.account.task.DroiGetUuidTask;
import com.ixvirex.sdk.account.task.DroiLoginTask;
import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.CustomToast;
import com.ixvirex.sdk.account.util.ResUtil;
import com.ixvirex.sdk.account.util.Utils;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is for user to login.
 *
 */
public class AuthPortActivity extends Activity implements TextWatcher {

    /** 登录成功的结果码 */
    private static final int LOGIN_SUCCESS = 0;
    /** 登录操作请求 */
    private static final int REQUEST_CODE_LOGIN = 1001;

    private ScrollView mSvAll;
    /**
     * Null until setupViews runs, and setupViews is skipped on the forwarding path, so onResume
     * checks both edit fields for null before reading them.
     */
    private AutoCompleteTextView mUserNameEdit;
    /**
     * Read and trimmed by handleLogin; also filled from saved account data in setupViews and from
     * the password-reset result (10004).
     */
    private AutoCompleteTextView mPasswordEdit;
    private TextView mRegisterView;

    /**
     * Built once in initProgressDialog, before the intent branch in onCreate; showProgress and
     * hideProgress toggle it from task callbacks.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Static, so it is shared by every instance of this activity; getUuid cancels a still-running
     * task before replacing it, and the task's own listener sets it back to null when done.
     */
    private static DroiGetUuidTask mUuidTask;
    /**
     * Credential login task; a new login click cancels a previous one that is not yet cancelled,
     * and onDestroy cancels it.
     */
    private DroiLoginTask mAuthTask;
    /**
     * Third-party login task, replaced by authLogin in the same cancel-then-create way.
     */
    private DroiAuthLoginTask mAuthLoginTask;

    /**
     * Enabled only while both fields hold non-empty text; the rule is applied in afterTextChanged
     * and again in onResume.
     */
    private View mDroiLoginBtn;
    private View mDroiAnonymBtn;

    private View mForgetPassword;

    /**
     * Created in onCreate only after a DroiAuthorizeResponse was read from the intent; it receives
     * successful login replies as well as the results of registration (10002) and phone binding
     * (10003).
     */
    private WrapCallback mWrappedCallback;
    /**
     * Latched to true the first time afterTextChanged sees the matching field non-empty; onCreate
     * resets both flags to false after setupViews.
     */
    private boolean hasInputUserName = false;
    private boolean hasInputPasswd = false;

    private AuthInfo authInfo;
    /**
     * Receives the final outcome: onAuthorizeResult for success or failure, onCancel on back press
     * or a cancelled forward. If the intent yields none, onCreate finishes at once.
     */
    private DroiAuthorizeResponse droiAuthorizeResponse;

    /**
     * The same instance is passed to the QQ login call and to Tencent.onActivityResultData, so the
     * forwarded activity result reaches this handler.
     */
    private TencentLogInListener mListener;

    /**
     * Static; set by handleLogin before the task starts, overwritten by the registration,
     * password-reset and bind-phone results, and set to "" by a successful third-party login;
     * WrapCallback.login picks its save call on empty versus non-empty.
     */
    private static String mLoginPassword;//密码，存本地使用

    /**
     * Takes one of two paths: with an "authorize_intent" extra it starts that activity and returns
     * before any view is built; otherwise it builds the login screen, makes sure a UUID is
     * available and logs a page visit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 竖屏时隐藏软键盘并随输入法调整布局
        final boolean vertical = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if(vertical){
            // Only in portrait: the keyboard starts hidden and the window resizes for it;
            // landscape keeps the window's default input mode.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Built before the intent check so the dialog exists on both paths.
        initProgressDialog();
        Intent intent = getIntent();
        if(intent != null) {
            // The response must be parsed before WrapCallback is created, because WrapCallback
            // holds it to report the result.
            droiAuthorizeResponse = DroiAuthorizeResponse.fromIntent(intent);
            if(droiAuthorizeResponse == null) {
                finish();
                return;
            }
            mWrappedCallback = new WrapCallback(this, droiAuthorizeResponse);
            authInfo = AuthInfo.fromIntent(intent);
            // 启动授权Activity
            Intent authIntent = intent.getParcelableExtra("authorize_intent");
            // When present, this activity is only a relay: the result returns under
            // REQUEST_CODE_LOGIN, and the early return leaves every view field null.
            if(authIntent != null) {
                startActivityForResult(authIntent, REQUEST_CODE_LOGIN);
                return;
            }
        }

        // Created before setupViews because the QQ button's click handler passes this listener.
        mListener = new TencentLogInListener();

        setupViews();
        StatisticsModule.getInstance().updateSession(getApplicationContext());
        hasInputUserName = false;
        hasInputPasswd = false;

        // If neither the UUID file nor the stored value has a UUID, one is fetched in the
        // background; if only the file has it, it is copied into the stored value. Example: file
        // "abc" and stored empty gives stored "abc"; both empty starts getUuid, whose callback
        // later fills both, while the second check still sees an empty file and does nothing.
        if (TextUtils.isEmpty(Utils.readUuidFile(this)) && TextUtils.isEmpty(Utils.getUuid(this))) {
            getUuid();
        }
        if (!TextUtils.isEmpty(Utils.readUuidFile(this)) && TextUtils.isEmpty(Utils.getUuid(this))) {
            Utils.setUuid(this, Utils.readUuidFile(this));
        }
        StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "droi_account_sdk_login", "enter login page");
    }

    /**
     * Fetches a UUID in the background; the listener parses the reply as JSON, reads "uuid",
     * writes it both to the file and to the stored value, and then sends the page-entry analytic
     * event again. An empty reply returns quietly; a reply without "uuid" throws JSONException,
     * which is only printed.
     */
    private void getUuid() {
        // Cancels a fetch that is still running before replacing it, so only the newest task
        // writes the UUID.
        if (mUuidTask != null && !mUuidTask.isCancelled()) {
            mUuidTask.cancel(true);
        }
        mUuidTask = new DroiGetUuidTask(new TaskListener<String>() {

            @Override
            public void onTaskPreExecute() {

            }

            @Override
            public void onTaskRunning() {

            }

            @Override
            public void onTaskPostExecute(String result) {
                // Cleared first so a later getUuid does not try to cancel a finished task.
                mUuidTask = null;
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String uuid = jsonObject.getString("uuid");
                    Utils.saveUuidFile(AuthPortActivity.this, uuid);
                    Utils.setUuid(AuthPortActivity.this, uuid);
                    StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "droi_account_sdk_login", "enter login page");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTaskCanceled() {

            }
        });
        mUuidTask.execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 走授权流程时界面未初始化
        if (mUserNameEdit == null || mPasswordEdit == null) {
            return;
        }
        String username = mUserNameEdit.getText().toString();
        String passwd = mPasswordEdit.getText().toString();
        // Same rule as afterTextChanged, applied again when the activity returns to the
        // foreground.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(passwd)) {
            mDroiLoginBtn.setEnabled(true);

        } else {
            mDroiLoginBtn.setEnabled(false);
        }
    }

    /**
     * Inflates the layout and finds every view by resource name through ResUtil, wires each
     * control, prefills saved credentials, chooses initial focus, registers the WeChat result
     * listener and finally shows or hides the third-party buttons. Click handlers read
     * mWrappedCallback, which onCreate sets before calling this.
     */
    private void setupViews() {
        setContentView(ResUtil.getLayoutId(getApplicationContext(), "layout_droi_account_sdk_login"));

        mSvAll = findViewById(ResUtil.getId(getApplicationContext(), "droi_account_sdk_svall"));

        mUserNameEdit = findViewById(ResUtil.getId(getApplicationContext(),
                "droi_account_sdk_username_edit"));
        // Both fields use this activity as their TextWatcher, so an edit to either reruns
        // afterTextChanged.
        mUserNameEdit.addTextChangedListener(this);

        mPasswordEdit = findViewById(ResUtil.getId(getApplicationContext(),
                "droi_account_sdk_password_edit"));
        mPasswordEdit.addTextChangedListener(this);
        // Enter on the password field hides the keyboard and is consumed by returning true; the
        // check looks at keyCode only, so both the down and the up event of Enter are consumed.
        // Other keys return false and go on as usual.
        mPasswordEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(KeyEvent.KEYCODE_ENTER == keyCode) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken() , 0);
                    }
                    return true;
                }
                return false;
            }
        });
        CheckBox pwdSwitch = findViewById(ResUtil.getId(getApplicationContext(), "droi_account_sdk_login_passwd_switch"));
        pwdSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
            if (mPasswordEdit != null) {
                // Checked shows the password as plain text, unchecked masks it; the cursor is then
                // moved to the end after the transformation changes.
                if (check) {
                    mPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                mPasswordEdit.setSelection(mPasswordEdit.length());
            }
            }
        });
        mRegisterView = findViewById(ResUtil.getId(getApplicationContext(), "droi_account_sdk_register"));
        mRegisterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.closeKeyboard(getApplicationContext(), v);
                StatisticsModule.getInstance()
                    .sendAppAnalyticData(getApplicationContext(), "droi_account_sdk_login", "click register btn");

                Intent registerIntent = new Intent(AuthPortActivity.this,
                    RegisterVeriCodeActivity.class);
                // Registration and anonymous registration share request code 10002;
                // onActivityResult feeds their "register_result" straight into mWrappedCallback.
                startActivityForResult(registerIntent, 10002);
            }
        });

        mForgetPassword = findViewById(ResUtil.getId(getApplicationContext(), "droi_account_sdk_forget_password"));
        mForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.closeKeyboard(getApplicationContext(), v);
                StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "droi_account_sdk_login", "click forget passwd btn");

                Intent forgetIntent = new Intent(AuthPortActivity.this,
                    ForgetPasswordActivity.class);


                // Returns under 10004, where the username and new password only prefill the
                // fields; no login is started.
                startActivityForResult(forgetIntent, 10004);
            }
        });


        mDroiLoginBtn = findViewById(ResUtil.getId(getApplicationContext(), "droi_account_sdk_login_btn"));
        mDroiLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.closeKeyboard(getApplicationContext(), v);
                // All field and network checks happen in handleLogin; the click only closes the
                // keyboard first.
                handleLogin(mWrappedCallback);
            }
        });

        // 游客注册功能
        mDroiAnonymBtn = findViewById(ResUtil.getId(getApplicationContext(), "droi_account_sdk_login_anonym_btn"));
        // 默认游客注册功能是暗的
        mDroiAnonymBtn.setVisibility(View.GONE);
        // The anonymous button is hidden just above, so this handler runs only if something else
        // makes it visible.
        mDroiAnonymBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.closeKeyboard(getApplicationContext(), v);
                StatisticsModule.getInstance()
                    .sendAppAnalyticData(getApplicationContext(), "droi_account_sdk_login", "click anonym register btn");

                Intent registerIntent = new Intent(AuthPortActivity.this,
                    AnonymActivity.class);
                startActivityForResult(registerIntent, 10002);
            }
        });

        // 若有account sdk信息保存，则直接填入
        String[] accountInfo = Utils.getAccountInfo(AuthPortActivity.this);
        // Prefill order: slots [2] and [3] of the saved account info, used only when both are
        // non-empty; otherwise the stored map's "username" and "password", again only when both
        // are present. Example: account info with an empty slot [3] falls back to the map. Each
        // setText fires afterTextChanged, which can enable the login button.
        if (null == accountInfo || TextUtils.isEmpty(accountInfo[2])
            || TextUtils.isEmpty(accountInfo[3])) {
            HashMap<String, String> accounts = Utils.getAccountFromStorage(AuthPortActivity.this);
            if (null != accounts) {
                String storedUsername = accounts.get("username");
                String storedPassword = accounts.get("password");
                if (!TextUtils.isEmpty(storedUsername) && !TextUtils.isEmpty(storedPassword)) {
                    mUserNameEdit.setText(storedUsername);
                    mPasswordEdit.setText(storedPassword);
                }
            }
        } else {
            mUserNameEdit.setText(accountInfo[2]);
            mPasswordEdit.setText(accountInfo[3]);
        }

        mUserNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                        StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "droi_account_sdk_login", "username input focus");
                }

            }
        });
        mPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                        StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "droi_account_sdk_login", "password input focus");
                }

            }
        });



        // 竖屏时根据是否已填入账号密码决定焦点
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait, fields that are both filled lose focus so the keyboard stays hidden;
            // otherwise the username field takes focus. Landscape leaves focus as the layout sets
            // it.
            if (!TextUtils.isEmpty(mUserNameEdit.getText().toString()) && !TextUtils.isEmpty(mPasswordEdit.getText().toString())) {
                mUserNameEdit.clearFocus();
                mPasswordEdit.clearFocus();
            } else {
                mUserNameEdit.requestFocus();
            }
        }

        TextView tvOtherLogin = findViewById(ResUtil.getId(getApplicationContext(), "tv_other_login"));
        ImageView btnQQ = findViewById(ResUtil.getId(getApplicationContext(), "btn_QQ"));
        btnQQ.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts QQ authorization with scope "all"; its result comes back through
                // onActivityResult, where request codes 11101 and 10102 are forwarded to the QQ
                // SDK with mListener.
                DroiAccount.mTencent.login(AuthPortActivity.this,"all", mListener);
            }
        });//QQ登录

        ImageView btnWX = findViewById(ResUtil.getId(getApplicationContext(), "btn_wechart"));
        btnWX.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops with a toast when the WeChat app is absent, so no request is sent.
                if (!DroiAccount.mIWXAPI.isWXAppInstalled()) {
                    Toast.makeText(AuthPortActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The reply to this request is expected through the listener registered with
                // PlatformLoginManger below.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "skit_wx_login";
                DroiAccount.mIWXAPI.sendReq(req);
            }
        });//微信登陆

        // Registered through a static call and the listener holds this activity; the WeChat fields
        // are renamed (headimgurl to avatar, sex to gender) into the same JSON shape that
        // getUserInfo builds for QQ, then sent with type "wechat".
        PlatformLoginManger.setPlatformLoginListener(new ZYPlatformLoginListener() {
            @Override
            public void weChartlogin(String openid, String nickname, String headimgurl, String sex) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("openid",openid);
                    jsonObject.put("nickname",nickname);
                    jsonObject.put("avatar",headimgurl);
                    jsonObject.put("gender", sex);
                    authLogin(jsonObject.toString(), "wechat", mWrappedCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Runs last so the buttons' visibility depends only on the configured app ids.
        showAuthLoginView(tvOtherLogin,btnQQ,btnWX);


    }

    /**
     * QQ needs a non-empty app id in slot [0]; WeChat needs both slot [0] and slot [1] non-empty.
     * The "other login" label is hidden only when neither button can show; otherwise it keeps the
     * visibility set by the layout. Example: QQ id "" and WeChat ["id", ""] hides both buttons and
     * the label.
     */
    private void showAuthLoginView(TextView tvOtherLogin,ImageView btnQQ,ImageView btnWX){
        String[] qqAccount = DroiAccount.getAuthAccount("qq");
        String qqAppId = qqAccount[0];
        if (!TextUtils.isEmpty(qqAppId)){
            btnQQ.setVisibility(View.VISIBLE);
        }else {
            btnQQ.setVisibility(View.GONE);
        }

        String[] wechatAccount = DroiAccount.getAuthAccount("wechat");
       String wechatAppId = wechatAccount[0];
        if (!TextUtils.isEmpty(wechatAppId) && !TextUtils.isEmpty(wechatAccount[1])){
            btnWX.setVisibility(View.VISIBLE);
        }else {
            btnWX.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(qqAppId) && (TextUtils.isEmpty(wechatAppId) || TextUtils.isEmpty(wechatAccount[1]))){
            tvOtherLogin.setVisibility(View.GONE);
        }


    }


    /**
     * Called after TencentLogInListener has stored the token and open id; reads the QQ profile and
     * maps nickname, figureurl_qq_2 (as avatar) and gender, together with the open id, into JSON
     * for authLogin with type "qq". A missing profile key throws and is printed, so no login is
     * sent; error and cancel do nothing.
     */
    private void getUserInfo(){

        QQToken qqToken = DroiAccount.mTencent.getQQToken();
        UserInfo info = new UserInfo(this, qqToken);
        info.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                JSONObject profile = (JSONObject) response;
                try {
                    JSONObject params = new JSONObject();
                    params.put("openid", DroiAccount.mTencent.getOpenId());
                    params.put("nickname",profile.getString("nickname"));
                    params.put("avatar",profile.getString("figureurl_qq_2"));
                    params.put("gender",profile.getString("gender"));

                    authLogin(params.toString(), "qq", mWrappedCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        });

    }
    /**
     * Public with a View parameter so a layout onClick can use it; it behaves exactly like the
     * back key.
     */
    public void onClose(View view) {
        onBackPressed();
    }

    /**
     * Logs the click and reports onCancel before super.onBackPressed finishes the activity; on the
     * forwarding path this is the only cancel report besides RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "droi_account_sdk_login", "click back btn");
        if (droiAuthorizeResponse != null) {
            droiAuthorizeResponse.onCancel();
        }
        super.onBackPressed();
    }

    /**
     * 此方法中做的事情：1.将授权页返回的结果回调给三方应用；
     * 2.处理注册、找回密码、绑定手机、证件告知及防沉迷提示页返回的结果；
     * 3.将QQ登录的结果交给Tencent处理
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The forwarded authorization returns here; every other request code comes from screens
        // this activity started itself or from the QQ SDK.
        if(requestCode == REQUEST_CODE_LOGIN) {
            if(resultCode == RESULT_OK) {
                if(data != null && droiAuthorizeResponse != null) {
                    // authorized becomes true only when "auth_result" parses as JSON whose
                    // "result" is 0; a parse error leaves it false but the raw string is still
                    // passed on. Example: {"result":0} gives true, {"result":5} gives false with
                    // that same text.
                    boolean authorized = false;
                    String responseString;
                    Bundle bundle = data.getExtras();
                    if(bundle != null) {
                        responseString = bundle.getString("auth_result");
                        if(!TextUtils.isEmpty(responseString)) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                int authResultCode = jsonObject.getInt("result");
                                if(authResultCode == LOGIN_SUCCESS) {
                                    authorized = true;
                                }
                            } catch (Exception e) {

                            }
                        } else {
                            responseString = "response data is null or empty";
                        }
                    } else {
                        responseString = "no response data error";
                    }
                    droiAuthorizeResponse.onAuthorizeResult(authorized, responseString);
                }
                // Finishes on RESULT_OK even when data or the response is null, in which case
                // nothing is reported.
                finish();
            } else if(resultCode == RESULT_CANCELED) {
                // 取消授权
                if(droiAuthorizeResponse != null) {
                    // On cancel, reports and finishes only when a response exists; any other
                    // result code leaves the activity open.
                    droiAuthorizeResponse.onCancel();
                    finish();
                }
            }
        }else if (requestCode == 10002) {
            // A registration result goes into WrapCallback with a new DroiError, the same way
            // handleLogin hands over a success, so it passes through the same limit, certificate
            // and bind-phone steps.
            if (resultCode == RESULT_OK && data != null) {
                String jsonResult = data
                    .getStringExtra("register_result");
                //记录密码，存本地使用
                mLoginPassword = data.getStringExtra("password");
                //如果注册成功后登录
                mWrappedCallback.result(jsonResult, new DroiError());
            }
        } else if (requestCode == 10004) {
            // Password reset only prefills the fields; the user still has to press login.
            if (resultCode == RESULT_OK && data != null) {
                String username = data.getStringExtra("username");
                //记录密码，存本地使用
                mLoginPassword = data.getStringExtra("password");
                mUserNameEdit.setText(username);
                mPasswordEdit.setText(mLoginPassword);
            }
        } else if (requestCode == 11101 || requestCode == 10102) {
            // These two request codes are handed to the QQ SDK, which delivers the outcome to
            // mListener.
            Tencent.onActivityResultData(requestCode, resultCode, data, mListener);
        } else if (requestCode == 10003) {
            // The bind-phone reply is treated as a fresh login result and goes through
            // WrapCallback.result again.
            if (resultCode == RESULT_OK) {
                String jsonResult = data
                        .getStringExtra("bind_phone_result");
                // An empty reply reports a failed authorization but leaves this activity open.
                if (TextUtils.isEmpty(jsonResult)) {
                    droiAuthorizeResponse.onAuthorizeResult(false, "Error bind phone.");
                    return;
                }
                //记录密码，存本地使用
                mLoginPassword = data.getStringExtra("password");
                mWrappedCallback.result(jsonResult, new DroiError());
            }
        } else if (requestCode == 10005) {
            // 证件告知
            if (resultCode == RESULT_OK ) {
                // Certificate notice accepted: login() saves the result and may still open phone
                // binding.
                mWrappedCallback.login();
            }
        } else if (requestCode == 10007) {
            if (resultCode == RESULT_OK ) {//防沉迷提示页完成后进入证件告知
                // After the limit notice the flow always goes on to the certificate notice,
                // whatever the user info holds.
                mWrappedCallback.goToCertHint();
            }
        }
    }

    /**
     * The dialog can be dismissed with the back key but not by touching outside; no cancel
     * listener is attached, so dismissing it does not stop the running task.
     */
    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(this, ResUtil.getStyleId(getApplicationContext(), "DialogBaseTheme"));
        mProgressDialog.setMessage(getString(ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_on_process")));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
    }

    /**
     * Called from task callbacks, so the show is posted with runOnUiThread; the isShowing check
     * keeps repeated calls from stacking.
     */
    public void showProgress() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        });
    }

    /**
     * Mirror of showProgress; runs on the UI thread and dismisses only a dialog that is showing.
     */
    public void hideProgress() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after an edit to either field. The button is enabled when both untrimmed texts are
     * non-empty. Example: username "  " and password "x" enable it, yet handleLogin trims the
     * username to empty and rejects it.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String username = mUserNameEdit.getText().toString();
        String passwd = mPasswordEdit.getText().toString();
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(passwd)) {
            mDroiLoginBtn.setEnabled(true);
        } else {
            mDroiLoginBtn.setEnabled(false);
        }
        // One-way latches: once set they stay true while this instance lives.
        if (!hasInputUserName) {
            if (!TextUtils.isEmpty(username)) {
                hasInputUserName = true;
            }
        }

        if (!hasInputPasswd) {
            if (!TextUtils.isEmpty(passwd)) {
                hasInputPasswd = true;
            }
        }

    }

    /**
     * 此方法中做的事情： 1.检查登录信息参数正确性以及网络状态的判断；
     * 2.执行登录任务，登录成功后将结果交给回调，失败时提示错误；
     * @param callback 结果的回调接口
     */
    public void handleLogin(final DroiCallback<String> callback) {
        // Both values are trimmed, so input that is only whitespace counts as empty.
        final String username = mUserNameEdit.getText().toString().trim();
        final String password = mPasswordEdit.getText().toString().trim();
        final String appId = DroiAccountSDKCoreHelper.getAppId();
        final String appPackageName = getPackageName();

        // Checks run in order username, password, network; the first that fails shows a toast and
        // returns before the progress dialog appears.
        if (TextUtils.isEmpty(username)) {
            mUserNameEdit.requestFocus();
            CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_username_none"));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            mPasswordEdit.requestFocus();
            CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_password_none"));
            return;
        }

        if (!Utils.isNetworkAvailable(this)) {
            CustomToast.showToast(getApplicationContext(),
                ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_network_error"));
            return;
        }

        StatisticsModule.getInstance()
            .sendAppAnalyticData(getApplicationContext(), "droi_account_sdk_login", "click login btn");
        showProgress();

        // Only one credential login runs at a time; the previous task is cancelled before a new
        // one is built.
        if (mAuthTask != null && !mAuthTask.isCancelled()) {
            mAuthTask.cancel(true);
        }
        // Stored before the task starts so WrapCallback.login can save it together with the reply.
        mLoginPassword = password;//记录密码，存本地使用
        mAuthTask = new DroiLoginTask(this, username, password, appId, appPackageName, Version.SDK_VERSION,
            new TaskListener<String>() {
                @Override
                public void onTaskPreExecute() {

                }

                @Override
                public void onTaskRunning() {

                }

                @Override
                public void onTaskPostExecute(String result) {
                    // Hidden before any branch so every outcome closes the dialog.
                    hideProgress();
                    // Result 0 goes to the callback. For the two specific error codes a field
                    // takes focus and a toast shows. Code 1 with a non-empty "username" shows a
                    // toast with the masked number, and any other code shows the generic toast.
                    // Code 1 without "username", a JSON error or an empty reply falls through to
                    // the generic failure below. Example: {"result":1} with no username reaches
                    // the final toast.
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonResult = new JSONObject(result);
                            int resultCode = jsonResult.getInt("result");
                            if (resultCode == LOGIN_SUCCESS) {// 登录成功!

                                callback.result(result, new DroiError());
                                StatisticsModule.getInstance()
                                    .sendAppAnalyticData(getApplicationContext(),
                                        "droi_account_sdk_login", "login result 0");
                                return;

                            } else {
                                AccountLog.w("Login Failed: " + result);
                                if (resultCode == -10010) {//用户不存在
                                    mUserNameEdit.requestFocus();
                                    CustomToast
                                        .showToast(
                                            getApplicationContext(),
                                            ResUtil.getStringId(getApplicationContext(),
                                                "droi_account_sdk_user_not_exist_error"));
                                    StatisticsModule.getInstance()
                                        .sendAppAnalyticData(getApplicationContext(),
                                            "droi_account_sdk_login",
                                            "login result error account not ewist");
                                    return;
                                } else if (resultCode == -10052) {//密码错误
                                    mPasswordEdit.requestFocus();
                                    CustomToast.showToast(getApplicationContext(),
                                        ResUtil.getStringId(getApplicationContext(),
                                            "droi_account_sdk_passwd_error"));
                                    StatisticsModule.getInstance()
                                        .sendAppAnalyticData(getApplicationContext(),
                                            "droi_account_sdk_login",
                                            "login result error invalid password");
                                    return;
                                } else if (resultCode == 1) {//游客账号已绑定手机号
                                    mUserNameEdit.requestFocus();
                                    String bindPhoneDesc;
                                    // has() guards the read so a reply without "username" falls
                                    // through instead of throwing.
                                    if (jsonResult.has("username")) {
                                        bindPhoneDesc = jsonResult.getString("username");
                                    } else {
                                        bindPhoneDesc = "";
                                    }
                                    if (!TextUtils.isEmpty(bindPhoneDesc)) {
                                        StatisticsModule.getInstance()
                                            .sendAppAnalyticData(getApplicationContext(),
                                                "droi_account_sdk_login",
                                                "login result anonym account already bind phone");
                                        String formatString = getString(ResUtil.getStringId(
                                            getApplicationContext(),
                                            "droi_account_sdk_anonym_bind_phone"));
                                        // The format string from resources gets the "username"
                                        // value as converted by Utils.phoneNumberConvert.
                                        CustomToast.showToast(
                                            getApplicationContext(),
                                            String.format(
                                                formatString,
                                                Utils.phoneNumberConvert(bindPhoneDesc)));
                                        return;
                                    }

                                } else {
                                    CustomToast.showToast(
                                        getApplicationContext(),
                                        ResUtil.getStringId(getApplicationContext(),
                                            "droi_account_sdk_login_fail_error"));
                                    StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "droi_account_sdk_login", "login result;"+resultCode);
                                    return;
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                    // Reached for an empty reply, a JSON exception swallowed above, or code 1
                    // without a username.
                    AccountLog.w("Login Failed: " + result);
                    CustomToast.showToast(getApplicationContext(),
                        ResUtil.getStringId(getApplicationContext(),
                            "droi_account_sdk_login_fail_error"));
                    StatisticsModule.getInstance()
                        .sendAppAnalyticData(getApplicationContext(),
                            "droi_account_sdk_login", "login result unknown error");
                }

                @Override
                public void onTaskCanceled() {
                    // A cancelled task still closes the dialog; no callback or toast follows.
                    hideProgress();
                }
            });

        mAuthTask.execute();
    }

    /**
     * 第三方（QQ、微信）授权登录，上传组装好的第三方用户信息
     * @param thirdjson 第三方用户信息的json
     * @param type 第三方类型
     * @param callback 结果的回调接口
     */
    private void authLogin(String thirdjson,String type,final DroiCallback<String> callback) {
        // Unlike handleLogin there are no field checks, only the network check; the device id is
        // sent along with the third-party JSON.
        final String appId = DroiAccountSDKCoreHelper.getAppId();
        final String appPackageName = getPackageName();
        String deviceId = DroiAccount.getDeviceId(this);//手机设备号，做标识

        if (!Utils.isNetworkAvailable(this)) {
            CustomToast.showToast(getApplicationContext(),
                    ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_network_error"));
            return;
        }
        showProgress();
        // Same single-task rule as handleLogin, with its own task field.
        if (mAuthLoginTask != null && !mAuthLoginTask.isCancelled()) {
            mAuthLoginTask.cancel(true);
        }
        mAuthLoginTask = new DroiAuthLoginTask(thirdjson, type, appId, appPackageName, deviceId,
                new TaskListener<String>() {
                    @Override
                    public void onTaskPreExecute() {

                    }

                    @Override
                    public void onTaskRunning() {

                    }

                    @Override
                    public void onTaskPostExecute(String result) {
                        // Hidden first so each branch below leaves the dialog closed.
                        hideProgress();
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonResult = new JSONObject(result);
                                int resultCode = jsonResult.getInt("result");
                                if (resultCode == LOGIN_SUCCESS) {// 登录成功!
                                    // Cleared so WrapCallback.login stores the reply through
                                    // saveLoginInfoInternal instead of with a password.
                                    mLoginPassword = "";//第三方登录没有密码，清空
                                    callback.result(result, new DroiError());
                                    StatisticsModule.getInstance()
                                            .sendAppAnalyticData(getApplicationContext(),
                                                    "droi_account_sdk_login", "authlogin result 0");
                                    return;

                                } else {
                                    AccountLog.w("Login Failed: " + result);
                                    // For these two codes only focus moves and the method returns;
                                    // unlike handleLogin no toast or analytic event is sent.
                                    if (resultCode == -10010) {//用户不存在
                                        mUserNameEdit.requestFocus();
                                        return;
                                    } else if (resultCode == -10052) {//密码错误
                                        mPasswordEdit.requestFocus();
                                        return;
                                    } else if (resultCode != 1) {
                                        CustomToast.showToast(
                                                getApplicationContext(),
                                                ResUtil.getStringId(getApplicationContext(),
                                                        "droi_account_sdk_login_fail_error") );
                                        StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "droi_account_sdk_login", "authlogin result;"+resultCode);
                                        return;
                                    } else {  //账号已绑定手机号，提示对应手机号
                                        // Code 1 with a non-empty "username" shows the masked
                                        // phone toast; without it, control falls through to the
                                        // generic failure below.
                                        mUserNameEdit.requestFocus();
                                        String bindPhoneDesc;
                                        if (jsonResult.has("username")) {
                                            bindPhoneDesc = jsonResult.getString("username");
                                        } else {
                                            bindPhoneDesc = "";
                                        }
                                        if (!TextUtils.isEmpty(bindPhoneDesc)) {
                                            String formatString = getString(ResUtil.getStringId(
                                                    getApplicationContext(),
                                                    "droi_account_sdk_anonym_bind_phone"));
                                            CustomToast.showToast(
                                                    getApplicationContext(),
                                                    String.format(
                                                            formatString,
                                                            Utils.phoneNumberConvert(bindPhoneDesc)));
                                            return;
                                        }
                                    }
                                }
                            } catch (Exception e) {

                            }

                        }
                        // Reached for an empty reply, a swallowed JSON exception, or code 1
                        // without a username.
                        AccountLog.w("Login Failed: " + result);
                        CustomToast.showToast(getApplicationContext(),
                                ResUtil.getStringId(getApplicationContext(),
                                        "droi_account_sdk_login_fail_error") );
                        StatisticsModule.getInstance()
                                .sendAppAnalyticData(getApplicationContext(),
                                        "droi_account_sdk_login", "authlogin result unknown error");
                    }

                    @Override
                    public void onTaskCanceled() {
                        hideProgress();
                    }
                });

        mAuthLoginTask.execute();
    }

    /**
     * Dismisses a showing dialog, cancels the credential task and lets WrapCallback cancel its own
     * check task.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        if (mWrappedCallback != null) {
            mWrappedCallback.onDestroy();
        }
    }

    /**
     * wrap callback from upper layer
     *
     */
    private class WrapCallback implements DroiCallback<String> {

        /**
         * Application context for saving login info and showing toasts, so these calls do not need
         * the activity.
         */
        private Context mAppContext;

        /**
         * Weak reference so the callback does not keep the activity alive; it starts as an empty
         * reference and is replaced in the constructor.
         */
        private WeakReference<Activity> mActivityReference = new WeakReference<Activity>(null);

        private DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onLoginFinish();
            }
        };

        /**
         * The response handed in by onCreate; login() copies it into the bind-phone intent and
         * onLoginFinish reports success to it.
         */
        DroiAuthorizeResponse mResponse;

        public WrapCallback(Activity activity, DroiAuthorizeResponse response) {
            this.mAppContext = activity.getApplicationContext();
            this.mActivityReference = new WeakReference<Activity>(activity);
            this.mResponse = response;
        }

        private CheckBindableTask mCheckTask;

        /**
         * Set by result() and read later by login() and onLoginFinish, so result() must run before
         * either.
         */
        private DroiError mDroiError;

        private String mLoginResult;

        private JSONObject mJSONObject;

        /**
         * Acts only when the error is OK; a non-OK error returns without any toast. A non-empty
         * reply with result 0 and no "limit_code" calls login() when "bindmobile" is true or
         * userinfo has a non-empty "cardno", otherwise opens the certificate notice. With
         * "limit_code" the limit page opens instead. A non-zero result toasts "desc" or a default
         * text, and an empty reply goes to onLoginFinish. Example:
         * {"result":0,"userinfo":{"cardno":""}} opens the certificate notice.
         */
        @Override
        public void result(String result, DroiError error) {
            mDroiError = error;
            mLoginResult = result;
            if (error.isOk()) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        mJSONObject = new JSONObject(result);
                        int resultCode = mJSONObject.getInt("result");
                        // optBoolean yields false when the key is absent, so a reply without
                        // "bindmobile" never takes the bind path on that flag.
                        boolean isBindable  = mJSONObject.optBoolean("bindmobile");
                        JSONObject userinfoJson = null;
                        if (mJSONObject.has("userinfo")) {
                            userinfoJson = mJSONObject.getJSONObject("userinfo");
                        }
                        if(resultCode == LOGIN_SUCCESS) { // 登录成功
                            //需要绑定手机或者已经有身份证了，就直接登录
                            if (!mJSONObject.has("limit_code")) {
                                if (isBindable || (userinfoJson != null && userinfoJson.has("cardno")
                                    && !TextUtils.isEmpty(userinfoJson.getString("cardno")))) {
                                    login();
                                } else {//没有进行证件告知，去进行认证
                                    goToCertHint();
                                }
                            } else {//有限制的时候，要提示
                                int limitCode = 0;
                                if (mJSONObject.has("limit_code")) {
                                    limitCode = mJSONObject.getInt("limit_code");
                                }
                                String limitDesc = "";
                                if (mJSONObject.has("limit_desc")) {
                                    limitDesc = mJSONObject.getString("limit_desc");
                                }
                                // The limit code and description are passed as extras; the page
                                // returns under 10007, which leads to the certificate notice.
                                Intent intent = new Intent(AuthPortActivity.this,
                                    IndulgeCurrencyActivity.class);
                                intent.putExtra(IndulgeCurrencyActivity.RESULT_CODE, limitCode);
                                intent.putExtra(IndulgeCurrencyActivity.TIP_CONTENT, limitDesc);
                                // Code 2004 adds a TYPE extra to the intent; other codes send only
                                // the code and the text.
                                if (limitCode == 2004) {//首次登录提示
                                    intent.putExtra(IndulgeCurrencyActivity.TYPE, "frist_anonym_login");
                                }
                                startActivityForResult(intent, 10007);
                            }
                        } else { // 登录失败
                            String desc = "登录失败";
                            if (mJSONObject.has("desc")) {
                                desc = mJSONObject.getString("desc");
                            }

                            CustomToast.showToast(getApplicationContext(), desc);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // With an OK error and an empty reply, onLoginFinish hides the dialog and
                    // shows the failure toast.
                    onLoginFinish();
                }
            }
        }

        /**
         * Opens the certificate notice; its RESULT_OK returns under 10005, which calls login().
         */
        private void goToCertHint() {
            Intent certHint = new Intent(AuthPortActivity.this,
                    CertHintPortActivity.class);
            certHint.putExtra(CertHintPortActivity.TYPE,"first_login");
            AuthPortActivity.this.startActivityForResult(certHint, 10005);
        }

        /**
         * Saves the reply, with the password when mLoginPassword is non-empty, then opens phone
         * binding (10003) when "bindmobile" is true, or finishes through onLoginFinish when
         * "openid" is non-empty. getString throws JSONException when "openid" is absent; it is
         * only printed, so no finish step runs then. Relies on mJSONObject set by an earlier
         * result().
         */
        private void login() {
            try {
                if (TextUtils.isEmpty(mLoginPassword)) {
                    Utils.saveLoginInfoInternal(mAppContext, mLoginResult);
                } else {
                    Utils.saveLoginInfo(mAppContext, mLoginResult, mLoginPassword);
                }
                if(mJSONObject.optBoolean("bindmobile")){
                    Intent phoneRegister = new Intent(AuthPortActivity.this,
                            BindPhoneVeriCodeActivity.class);
                    // Carries the open id currently held by the QQ client object, whatever type of
                    // login produced this reply.
                    phoneRegister.putExtra("openid", DroiAccount.mTencent.getOpenId());
                    // fillIntent puts the response into the intent so the bind-phone screen
                    // receives it.
                    mResponse.fillIntent(phoneRegister);
                    phoneRegister.putExtra(BindPhoneVeriCodeActivity.TYPE,"first_login");
                    AuthPortActivity.this.startActivityForResult(phoneRegister, 10003);
                } else if(!TextUtils.isEmpty(mJSONObject.getString("openid"))) {
                    onLoginFinish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * hide progress; on success hand the login result to the response and
         * finish the activity, otherwise show the login failure toast
         */
        public void onLoginFinish() {
            // The dialog is hidden first, whatever the outcome.
            Activity activity = mActivityReference.get();
            if (activity != null) {
                ((AuthPortActivity) activity).hideProgress();
            }
            // A null or failed error is only logged here and then falls through to the failure
            // toast at the end.
            if(mDroiError == null || !mDroiError.isOk()) {//登录失败
                if (mDroiError == null) {
                    AccountLog.w("mDroiError is null...");
                } else {
                    AccountLog.w(mDroiError.getCode() + " : "
                            + mDroiError.getAppendedMessage());
                }
            } else {
                // Success needs the stored reply to parse with result 0; then the response gets
                // it, the activity finishes, and the method returns before the toast. An empty
                // reply, a parse error or a non-zero result all end at the failure toast.
                if (!TextUtils.isEmpty(mLoginResult)) {
                    try {
                        JSONObject jsonResult = new JSONObject(mLoginResult);
                        int resultCode = jsonResult.getInt("result");
                        if(resultCode == LOGIN_SUCCESS) {
                            if(mResponse != null) {
                                mResponse.onAuthorizeResult(true, mLoginResult);
                            }
                            Activity resultActivity = mActivityReference.get();
                            if(resultActivity != null) {
                                resultActivity.finish();
                            }
                            return;
                        }
                    } catch (Exception e) {
                        AccountLog.e(e);
                    }
                }
            }
            CustomToast.showToast(mAppContext, ResUtil.getStringId(mAppContext,
                    "droi_account_sdk_login_fail_error"));
        }

        /**
         * Cancels the check task if one is set and clears the field.
         */
        public void onDestroy() {
            if (mCheckTask != null) {
                mCheckTask.cancel(true);
                mCheckTask = null;
            }
        }
    }
    /**
     * Receives the QQ authorization outcome. On completion it copies open id, access token and
     * expiry into the shared Tencent object and then asks getUserInfo for the profile; error and
     * cancel only show a toast.
     */
    class TencentLogInListener implements IUiListener{

        @Override
        public void onComplete(Object response) {
            // The cast expects the SDK to deliver a JSONObject; a missing key throws
            // JSONException, which is printed, and the login stops.
            JSONObject responseInfo = (JSONObject) response;

            try {
                String openId = responseInfo.getString("openid");
                String accessToken = responseInfo.getString("access_token");
                String expireIn = responseInfo.getString("expires_in");

                // Must happen before getUserInfo, which builds its request from getQQToken on this
                // same object.
                DroiAccount.mTencent.setAccessToken(accessToken, expireIn);
                DroiAccount.mTencent.setOpenId(openId);
                getUserInfo();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onError(UiError e) {
            Toast.makeText(AuthPortActivity.this, "授权失败:" + "错误信息:" + e.toString(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(AuthPortActivity.this, "授权失败", Toast.LENGTH_LONG).show();

        }
    }



}
