/*
 * Runs a login screen that signs a user in by username and password, QQ or WeChat, and reports the
 * outcome to the DroiAuthorizeResponse carried by the launching intent. If that intent also holds
 * a launchable "authorize_intent", no screen is built: that intent is started and its result is
 * relayed to the response. Each login task hands its JSON reply to one shared WrapCallback.
 * WrapCallback picks the next screen (limit notice, cert hint, bind phone) or finishes, and those
 * screens return through onActivityResult by request code, which calls back into WrapCallback. The
 * static mLoginPassword carries the typed password across these steps so the reply can be saved
 * with it.
 */
package com.ixvirex.sdk.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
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
 * The activity is its own TextWatcher, so both edit fields share afterTextChanged, which
 * recomputes the login button state from both fields whichever one changed.
 */
public class AuthLandActivity extends Activity implements TextWatcher {
    private AutoCompleteTextView mUserNameEdit;
    private AutoCompleteTextView mPasswordEdit;
    private View mDroiLoginBtn;
    private View mDroiAnonymBtn;
    private ProgressDialog mProgressDialog = null;
    /**
     * Created in onCreate only after a response is found. It is reused by password login, QQ,
     * WeChat and register replies, and onActivityResult calls back into it for the follow-up
     * screens.
     */
    private WrapCallback mWrappedCallback;
    private DroiLoginTask mAuthTask;
    private ScrollView mSvAll;
    private TextView mRegisterView;
    private View mForgetPassword;
    /**
     * Receives the final success, failure or cancel; when it cannot be read from the intent,
     * onCreate finishes at once.
     */
    private DroiAuthorizeResponse mResponse;
    private AuthInfo authInfo;
    /**
     * Static, so it is shared by every instance; a new getUuid call cancels a task that an earlier
     * instance may still be running.
     */
    private static DroiGetUuidTask mUuidTask;
    /**
     * Both flags start false, are reset in onCreate, and are set to true the first time their
     * field holds text.
     */
    private boolean hasInputUserName = false;
    private boolean hasInputPasswd = false;
    /**
     * Static password of the latest password login, register, bind-phone or reset result;
     * authLogin empties it, and WrapCallback.login uses that emptiness to choose how the reply is
     * saved.
     */
    private static String mLoginPassword;
    private DroiAuthLoginTask mAuthLoginTask;
    /**
     * Built before setupViews so the QQ button and the forwarding in onActivityResult use the same
     * listener instance.
     */
    private TencentLogInListener mListener;

    /**
     * Turns a login reply into the next step: a limit notice, the cert hint screen, the bind-phone
     * screen, or a finished login. Screens it starts come back through the enclosing activity's
     * onActivityResult, which calls login() or goToCertHint() on this same instance, so its fields
     * must still hold the last reply when that happens.
     */
    private class WrapCallback implements DroiCallback<String> {
        DroiAuthorizeResponse mResponse;
        private Context mAppContext;
        private DroiError mDroiError;
        private String mLoginResult;
        private JSONObject mJSONObject;
        /**
         * Cancelled and cleared by onDestroy.
         */
        private CheckBindableTask mCheckTask;
        /**
         * Starts as a reference to null so get() returns null instead of failing; the constructor
         * swaps in the real activity, held weakly so this callback does not keep a destroyed
         * activity alive.
         */
        private WeakReference<Activity> mActivityReference = new WeakReference<Activity>(null);
        private DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onLoginFinish();
            }
        };

        public WrapCallback(Activity activity, DroiAuthorizeResponse response) {
            mAppContext = activity.getApplicationContext();
            mActivityReference = new WeakReference<Activity>(activity);
            mResponse = response;
        }

        @Override
        public void result(String result, DroiError droiError) {
            mDroiError = droiError;
            mLoginResult = result;

            if (mDroiError.isOk()) {
                // An empty reply goes straight to onLoginFinish, which then shows the failure
                // toast because there is nothing to parse.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        mJSONObject = new JSONObject(mLoginResult);
                        // getInt throws when "result" is missing; the catch below then only logs
                        // and returns, so no next step is taken.
                        int resultCode = mJSONObject.getInt("result");
                        JSONObject userInfo = null;
                        if (mJSONObject.has("userinfo")) {
                            userInfo = mJSONObject.getJSONObject("userinfo");
                        }
                        // optBoolean gives false when "bindmobile" is absent, so a reply without
                        // it depends on the cardno check.
                        boolean bindMobile = mJSONObject.optBoolean("bindmobile");
                        if (resultCode == 0) {
                            // A "limit_code" in a successful reply takes priority over the bind
                            // and cardno checks.
                            if (mJSONObject.has("limit_code")) {
                                int limitCode = (mJSONObject.has("limit_code")) ? mJSONObject.getInt("limit_code") : 0;
                                String limitDesc = (mJSONObject.has("limit_desc"))
                                        ? mJSONObject.getString("limit_desc")
                                        : "";
                                // The limit screen gets the code and description; code 2004 adds a
                                // TYPE extra. An OK result comes back on request 10008 and leads
                                // to goToCertHint.
                                Intent intent = new Intent(AuthLandActivity.this,
                                        IndulgeCurrencyActivity.class);
                                intent.putExtra(IndulgeCurrencyActivity.RESULT_CODE, limitCode);
                                intent.putExtra(IndulgeCurrencyActivity.TIP_CONTENT, limitDesc);
                                if (limitCode == 2004) {
                                    intent.putExtra(IndulgeCurrencyActivity.TYPE,
                                            "frist_anonym_login");
                                }
                                startActivityForResult(intent, 10008);

                            } else {
                                // Example:
                                // {"result":0,"bindmobile":false,"userinfo":{"cardno":""}} fails
                                // both tests and opens the cert hint screen; a non-empty "cardno"
                                // or "bindmobile":true goes to login().
                                if (bindMobile || (userInfo != null && userInfo.has("cardno")
                                        && !TextUtils.isEmpty(userInfo.getString("cardno")))) {
                                    login();
                                } else {
                                    goToCertHint();
                                }
                            }
                        } else {
                            // A non-zero result shows the server's "desc", or a fixed fallback
                            // text when the reply has none.
                            String description = (mJSONObject.has("desc"))
                                    ? mJSONObject.getString("desc")
                                    : "登录失败";
                            CustomToast.showToast(getApplicationContext(), description);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    onLoginFinish();
                }
            }

        }

        /**
         * Reached directly from result() or after the limit screen returns OK. An OK result from
         * the cert hint screen comes back as request 10006 and calls login().
         */
        private void goToCertHint() {
            Intent intent = new Intent(AuthLandActivity.this, CertHintLandActivity.class);
            intent.putExtra(CertHintLandActivity.TYPE, "first_login");
            startActivityForResult(intent, 10006);

        }

        /**
         * Saves the reply, then either starts the bind-phone screen or finishes the login. An
         * empty mLoginPassword (authLogin sets it to "") selects the save routine that takes no
         * password.
         */
        private void login() {
            try {

                if (TextUtils.isEmpty(mLoginPassword)) {
                    Utils.saveLoginInfoInternal(mAppContext, mLoginResult);
                } else {
                    Utils.saveLoginInfo(mAppContext, mLoginResult, mLoginPassword);
                }

                // Bind-phone screen gets the QQ SDK's current open id and the response's extras;
                // its result comes back on 10003 and is passed into result() again.
                if (mJSONObject.optBoolean("bindmobile")) {
                    Intent intent = new Intent(AuthLandActivity.this,
                            BindPhoneVeriCodeActivity.class);
                    intent.putExtra("openid", DroiAccount.mTencent.getOpenId());
                    mResponse.fillIntent(intent);
                    intent.putExtra(BindPhoneVeriCodeActivity.TYPE, "first_login");
                    startActivityForResult(intent, 10003);
                } else {
                    // getString throws when "openid" is missing, and the catch below only logs;
                    // login then finishes only when the reply has a non-empty openid.
                    if (!TextUtils.isEmpty(mJSONObject.getString("openid"))) {
                        onLoginFinish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Hides the progress dialog through the weakly held activity, then parses the stored reply
         * again. Success is reported only when the error is ok and "result" is 0: the response
         * gets true plus the raw JSON, the activity finishes and the method returns. Every other
         * path, including a parse exception or a null error, logs what it can and ends at the
         * failure toast.
         */
        public void onLoginFinish() {
            Activity activity = mActivityReference.get();
            if (activity != null) {
                ((AuthLandActivity) activity).hideProgress();
            }

            if (mDroiError != null && mDroiError.isOk()) {
                if (!TextUtils.isEmpty(mLoginResult)) {
                    try {
                        JSONObject json = new JSONObject(mLoginResult);
                        int result = json.getInt("result");
                        if (result == 0) {
                            if (mResponse != null) {
                                mResponse.onAuthorizeResult(true, mLoginResult);
                            }
                            Activity resultActivity = mActivityReference.get();
                            if (resultActivity != null)
                                resultActivity.finish();
                            return;
                        }
                    } catch (Exception e) {
                        AccountLog.e(e);
                    }
                }
            } else if (mDroiError == null) {
                AccountLog.w("mDroiError is null...");
            } else {
                AccountLog.w(mDroiError.getCode() + " : " + mDroiError.getAppendedMessage());
            }
            CustomToast.showToast(mAppContext,
                    ResUtil.getStringId(mAppContext, "droi_account_sdk_login_fail_error"));
        }

        /**
         * Called from the activity's onDestroy so a pending check task does not outlive the
         * screen.
         */
        public void onDestroy() {
            if (mCheckTask != null) {
                mCheckTask.cancel(true);
                mCheckTask = null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hidden keyboard and resize mode are set only in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        initProgressDialog();

        Intent intent = getIntent();
        if (intent != null) {
            // Without a response object no one can receive a result, so the activity closes
            // without showing anything.
            mResponse = DroiAuthorizeResponse.fromIntent(intent);
            if (mResponse == null) {
                finish();
                return;
            }

            mWrappedCallback = new WrapCallback(this, mResponse);
            authInfo = AuthInfo.fromIntent(intent);
            Intent authIntent = intent.getParcelableExtra("authorize_intent");
            if (authIntent != null) {
                // Clears the four URI-grant flags on the forwarded intent, so starting it hands on
                // no URI read, write, persistable or prefix grants from this activity.
                authIntent.setFlags(authIntent.getFlags()
                        & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                // When the check fails the code falls through and shows the normal login UI; when
                // it passes, the result arrives in onActivityResult as request 1001.
                if (isLaunchableAuthorizeIntent(authIntent)) {
                    startActivityForResult(authIntent, 1001);
                    // Returning here skips setupViews, so the edit fields stay null; onResume
                    // checks for that.
                    return;
                }
            }
        }
        mListener = new TencentLogInListener();
        setupViews();

        StatisticsModule.getInstance().updateSession(getApplicationContext());
        hasInputUserName = false;
        hasInputPasswd = false;

        // The UUID is fetched from the server only when both the file and the stored value are
        // empty. When the file has one but the store does not, it is copied over; for example,
        // file "u1" with an empty store gives setUuid("u1"). getUuid runs asynchronously, so the
        // second check never sees its result.
        String savedUuid = Utils.readUuidFile(this);
        if (TextUtils.isEmpty(savedUuid) && TextUtils.isEmpty(Utils.getUuid(this))) {
            getUuid();
        }
        if (!TextUtils.isEmpty(Utils.readUuidFile(this)) && TextUtils.isEmpty(Utils.getUuid(this))) {
            Utils.setUuid(this, Utils.readUuidFile(this));
        }
        StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),
                "droi_account_sdk_login", "enter login page");
    }


    /**
     * True when some activity resolves the intent and it is either exported or in another package.
     * Example: an unexported activity of this same package gives false; any activity of another
     * package gives true; no match gives false.
     */
    private boolean isLaunchableAuthorizeIntent(Intent target) {
        ActivityInfo info = target.resolveActivityInfo(getPackageManager(), 0);
        if (info == null) {
            return false;
        }
        return info.exported || !getPackageName().equals(info.packageName);
    }

    /**
     * Cancels a still-running previous task (static, so possibly from another instance) before
     * starting a new one. On success the uuid is written to both the file and the store. A JSON
     * error is only logged, leaving both empty, so the next onCreate fetches again.
     */
    private void getUuid() {
        if (mUuidTask != null && !mUuidTask.isCancelled()) {
            mUuidTask.cancel(true);
        }
        mUuidTask = new DroiGetUuidTask(new TaskListener<String>() {

            @Override
            public void onTaskPreExecute() {

            }

            @Override
            public void onTaskPostExecute(String responseJson) {
                // Cleared first so a later getUuid does not try to cancel a finished task.
                mUuidTask = null;
                try {
                    JSONObject jsonObj = new JSONObject(responseJson);
                    String uuid = jsonObj.getString("uuid");
                    Utils.saveUuidFile(AuthLandActivity.this, uuid);
                    Utils.setUuid(AuthLandActivity.this, uuid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTaskRunning() {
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
        String userName = mUserNameEdit.getText().toString();
        String passwd = mPasswordEdit.getText().toString();

        // Applies the same enabled rule as afterTextChanged, so the button matches the fields when
        // the screen comes back.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passwd)) {
            mDroiLoginBtn.setEnabled(true);
        } else {
            mDroiLoginBtn.setEnabled(false);
        }
    }


    /**
     * Layout and view ids are looked up by resource name through ResUtil rather than through R
     * constants. This method also installs the platform-login listener and decides which
     * third-party buttons show.
     */
    private void setupViews() {
        setContentView(
                ResUtil.getLayoutId(getApplicationContext(), "layout_droi_account_sdk_login"));

        mSvAll = findViewById(
                ResUtil.getId(getApplicationContext(), "droi_account_sdk_svall"));

        mUserNameEdit = findViewById(
                ResUtil.getId(getApplicationContext(), "droi_account_sdk_username_edit"));
        mUserNameEdit.addTextChangedListener(this);

        mPasswordEdit = findViewById(
                ResUtil.getId(getApplicationContext(), "droi_account_sdk_password_edit"));
        mPasswordEdit.addTextChangedListener(this);
        // Any Enter key event on the password field, down or up, hides the soft keyboard and is
        // consumed; it does not submit the login.
        mPasswordEdit.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
        final CheckBox checkBox = findViewById(
                ResUtil.getId(getApplicationContext(), "droi_account_sdk_login_passwd_switch"));
        // Checked shows the password as plain text, unchecked masks it; the selection is then
        // moved to the end so the cursor stays after the text.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean open) {
                if (mPasswordEdit != null) {
                    TransformationMethod method = HideReturnsTransformationMethod.getInstance();
                    if (open) {
                        mPasswordEdit.setTransformationMethod(method);
                    } else {
                        method = PasswordTransformationMethod.getInstance();
                        mPasswordEdit.setTransformationMethod(method);
                    }
                    mPasswordEdit.setSelection(mPasswordEdit.length());
                }
            }
        });
        mRegisterView = findViewById(
                ResUtil.getId(getApplicationContext(), "droi_account_sdk_register"));
        // The register screen returns on request 10002, and onActivityResult passes its
        // "register_result" into WrapCallback.result.
        mRegisterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.closeKeyboard(getApplicationContext(), view);
                StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),
                        "droi_account_sdk_login", "click register btn");
                Intent intent = new Intent(AuthLandActivity.this, RegisterVeriCodeActivity.class);
                startActivityForResult(intent, 10002);
            }
        });

        mForgetPassword = findViewById(
                ResUtil.getId(getApplicationContext(), "droi_account_sdk_forget_password"));
        // An OK result on request 10004 refills both fields and sets mLoginPassword, but does not
        // log in by itself.
        mForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.closeKeyboard(getApplicationContext(), view);
                StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),
                        "droi_account_sdk_login", "click forget passwd btn");
                Intent intent = new Intent(AuthLandActivity.this, ForgetPasswordActivity.class);
                startActivityForResult(intent, 10004);
            }
        });

        mDroiLoginBtn =
                findViewById(ResUtil.getId(getApplicationContext(), "droi_account_sdk_login_btn"));
        mDroiLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.closeKeyboard(getApplicationContext(), v);
                handleLogin(mWrappedCallback);
            }
        });

        mDroiAnonymBtn = findViewById(
                ResUtil.getId(getApplicationContext(), "droi_account_sdk_login_anonym_btn"));
        // The anonymous button is hidden yet still wired; it uses request 10002 as register does,
        // so its result is handled the same way.
        mDroiAnonymBtn.setVisibility(View.GONE);
        mDroiAnonymBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.closeKeyboard(getApplicationContext(), view);
                StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),
                        "droi_account_sdk_login", "click anonym register btn");
                Intent intent = new Intent(AuthLandActivity.this, AnonymActivity.class);
                startActivityForResult(intent, 10002);
            }
        });

        // Indices 2 and 3 of the stored account info are taken as username and password. If the
        // array is null or either entry is empty, the storage map is tried, and fields are filled
        // only when both its "username" and "password" are non-empty.
        String[] accountInfos = Utils.getAccountInfo(this);
        if (accountInfos == null || TextUtils.isEmpty(accountInfos[2])
                || TextUtils.isEmpty(accountInfos[3])) {

            HashMap<String, String> accountMap = Utils.getAccountFromStorage(this);
            if (accountMap != null) {
                String username = accountMap.get("username");
                String password = accountMap.get("password");
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                    mUserNameEdit.setText(username);
                    mPasswordEdit.setText(password);
                }
            }

        } else {
            mUserNameEdit.setText(accountInfos[2]);
            mPasswordEdit.setText(accountInfos[3]);
        }

        mUserNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),
                            "droi_account_sdk_login", "username input focus");
                }
            }
        });

        mPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),
                            "droi_account_sdk_login", "password input focus");
                }
            }
        });

        // In portrait, focus goes to the username field only when a credential is missing; with
        // both prefilled, focus is cleared so the keyboard stays down.
        if (getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_PORTRAIT) {
            String username = mUserNameEdit.getText().toString();
            String password = mPasswordEdit.getText().toString();
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                mUserNameEdit.requestFocus();
            } else {
                mUserNameEdit.clearFocus();
                mPasswordEdit.clearFocus();
            }
        }

        TextView tvOtherLogin = findViewById(ResUtil.getId(getApplicationContext(), "tv_other_login"));
        ImageView btnQQ = findViewById(ResUtil.getId(getApplicationContext(), "btn_QQ"));

        btnQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),
                        "droi_account_sdk_login", "click qq_login btn");
                // QQ login with scope "all"; its result reaches mListener through the request
                // codes forwarded in onActivityResult.
                DroiAccount.mTencent.login(AuthLandActivity.this, "all", mListener);
            }
        });

        ImageView btnWX = findViewById(ResUtil.getId(getApplicationContext(), "btn_wechart"));

        btnWX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),
                        "droi_account_sdk_login", "click _login btn");
                // When WeChat is not installed a toast is shown and nothing is sent. Otherwise the
                // auth request goes to WeChat, and its answer arrives through the listener
                // registered with PlatformLoginManger below, not through onActivityResult.
                if (!DroiAccount.mIWXAPI.isWXAppInstalled()) {
                    Toast.makeText(AuthLandActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                    return;
                }
                /* 请求 */
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "skit_wx_login";
                DroiAccount.mIWXAPI.sendReq(req);
            }
        });

        // The listener is static in the manager and replaced on each setupViews; it captures this
        // instance and turns the WeChat profile into an authLogin call of type "wechat".
        PlatformLoginManger.setPlatformLoginListener(new ZYPlatformLoginListener() {
            @Override
            public void weChartlogin(String openId, String nickName, String iconURL, String gender) {
                try {
                    JSONObject params = new JSONObject();
                    params.put("openid", openId);
                    params.put("nickname", nickName);
                    params.put("avatar", iconURL);
                    params.put("gender", gender);
                    authLogin(params.toString(), "wechat", mWrappedCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        showAuthLoginView(tvOtherLogin, btnQQ, btnWX);
    }

    /**
     * QQ needs only its app id (index 0), while WeChat needs both app id and secret (indices 0 and
     * 1); the heading is hidden only when both buttons are hidden. Example: QQ id set and WeChat
     * secret empty gives a visible QQ button, a hidden WeChat button and a visible heading.
     */
    private void showAuthLoginView(TextView tvOtherLogin, ImageView btnQQ, ImageView btnWX) {
        String[] qqAccount = DroiAccount.getAuthAccount("qq");
        String qqAppId = qqAccount[0];
        if (!TextUtils.isEmpty(qqAppId)) {
            btnQQ.setVisibility(View.VISIBLE);
        } else {
            btnQQ.setVisibility(View.GONE);
        }

        String[] wechatAccount = DroiAccount.getAuthAccount("wechat");
        String wechatAppId = wechatAccount[0];
        String wechatAppSecret = wechatAccount[1];

        if (TextUtils.isEmpty(wechatAppId) || TextUtils.isEmpty(wechatAppSecret)) {
            btnWX.setVisibility(View.GONE);
        } else {
            btnWX.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(qqAccount[0]) && (TextUtils.isEmpty(wechatAppId) ||
                TextUtils.isEmpty(wechatAppSecret))) {
            tvOtherLogin.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the QQ SDK login reply. It stores the token and open id on the shared Tencent
     * instance before getUserInfo runs, because that method builds its QQToken from that instance.
     */
    class TencentLogInListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // A missing "openid", "access_token" or "expires_in" throws; the catch only logs, so
            // the login stops without a toast.
            JSONObject obj = (JSONObject) response;
            try {
                String openID = obj.getString("openid");
                String accessToken = obj.getString("access_token");
                String expires = obj.getString("expires_in");
                DroiAccount.mTencent.setAccessToken(accessToken, expires);
                DroiAccount.mTencent.setOpenId(openID);
                getUserInfo();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(AuthLandActivity.this,
                    "授权失败" + ":" + "错误信息:" + uiError.toString(),
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(AuthLandActivity.this, "授权失败",
                    Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Fetches the QQ profile with the token stored by TencentLogInListener and sends open id,
     * nickname, the "figureurl_qq_2" avatar and gender to authLogin as type "qq". A profile
     * missing one of these keys is only logged.
     */
    private void getUserInfo() {

        QQToken qqToken = DroiAccount.mTencent.getQQToken();
        UserInfo info = new UserInfo(this, qqToken);
        info.getUserInfo(new IUiListener() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete(Object response) {
                JSONObject profile = (JSONObject) response;
                try {
                    JSONObject params = new JSONObject();
                    params.put("openid", DroiAccount.mTencent.getOpenId());
                    params.put("nickname", profile.getString("nickname"));
                    params.put("avatar", profile.getString("figureurl_qq_2"));
                    params.put("gender", profile.getString("gender"));
                    authLogin(params.toString(), "qq", mWrappedCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(UiError e) {
            }
        });
    }

    /**
     * Lets the close view share the cancel path of the back key.
     */
    public void onClose(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),
                "droi_account_sdk_login", "click back btn");

        if (mResponse != null) {
            mResponse.onCancel();
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For 1001 with RESULT_OK, success requires an "auth_result" extra whose JSON has result
        // 0. With no extras the message stays "no response data error"; an unparsable string is
        // passed on unchanged with false. The activity finishes for any RESULT_OK, while
        // RESULT_CANCELED reports a cancel only when a response exists.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && mResponse != null) {
                    boolean result = false;
                    String message = "no response data error";
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        message = bundle.getString("auth_result");
                        if (!TextUtils.isEmpty(message)) {
                            try {
                                JSONObject jsonObject = new JSONObject(message);
                                int code = jsonObject.getInt("result");
                                if (code == 0) {
                                    result = true;
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            message = "response data is null or empty";
                        }
                    }
                    mResponse.onAuthorizeResult(result, message);
                }
                finish();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (mResponse != null) {
                    mResponse.onCancel();
                    finish();
                }
            }
        } else if (requestCode == 10002) {
            // Register and anonymous screens: the returned password is kept so WrapCallback.login
            // can save the reply with it.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String result = data.getStringExtra("register_result");
                mLoginPassword = data.getStringExtra("password");
                mWrappedCallback.result(result, new DroiError());
            }
        } else if (requestCode == 10004) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String username = data.getStringExtra("username");
                mLoginPassword = data.getStringExtra("password");
                mUserNameEdit.setText(username);
                mPasswordEdit.setText(mLoginPassword);
            }
        } else if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mListener);
        } else if (requestCode == 10003) {
            // Bind phone returning OK with an empty result is reported as a failure; otherwise its
            // reply and password go through WrapCallback.result again.
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("bind_phone_result");
                if (TextUtils.isEmpty(result)) {
                    mResponse.onAuthorizeResult(false, "Error bind phone.");
                } else {
                    mLoginPassword = data.getStringExtra("password");
                    mWrappedCallback.result(result, new DroiError());
                }
            }
        } else if (requestCode == 10006) {
            // The cert hint screen returning OK continues to save and finish via login(), using
            // the reply WrapCallback still holds.
            if (resultCode == Activity.RESULT_OK) {
                mWrappedCallback.login();
            }
        } else if (requestCode == 10008) {
            if (resultCode == Activity.RESULT_OK) {
                mWrappedCallback.goToCertHint();
            }
        }
    }

    /**
     * Back cancels the dialog while a touch outside does not; no cancel listener is attached here,
     * so cancelling only hides it.
     */
    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(this,
                ResUtil.getStyleId(getApplicationContext(), "DialogBaseTheme"));
        mProgressDialog
                .setMessage(getString(ResUtil.getStringId(getApplicationContext(),
                        "droi_account_sdk_on_process")));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
    }

    /**
     * Posted with runOnUiThread so task callbacks may call it from any thread; the isShowing check
     * keeps a second call from reshowing.
     */
    public void showProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        });
    }

    public void hideProgress() {
        runOnUiThread(new Runnable() {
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

    @Override
    public void afterTextChanged(Editable s) {
        String username = mUserNameEdit.getText().toString();
        String password = mPasswordEdit.getText().toString();
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            mDroiLoginBtn.setEnabled(true);
        } else {
            mDroiLoginBtn.setEnabled(false);
        }

        if (!hasInputUserName && !TextUtils.isEmpty(username)) {
            hasInputUserName = true;
        }
        if (!hasInputPasswd && !TextUtils.isEmpty(password)) {
            hasInputPasswd = true;
        }
    }

    /**
     * Checks run in order: empty username, empty password, then network; each shows its toast and
     * returns before the progress dialog appears. Both values are trimmed. A running login task is
     * cancelled before the new one starts.
     */
    public void handleLogin(final DroiCallback<String> callback) {
        final String username = mUserNameEdit.getText().toString().trim();
        final String password = mPasswordEdit.getText().toString().trim();
        final String appId = DroiAccountSDKCoreHelper.getAppId();
        final String packageName = getPackageName();
        if (TextUtils.isEmpty(username)) {
            mUserNameEdit.requestFocus();
            CustomToast.showToast(getApplicationContext(), ResUtil
                    .getStringId(getApplicationContext(), "droi_account_sdk_username_none"));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            mPasswordEdit.requestFocus();
            CustomToast.showToast(getApplicationContext(),
                    ResUtil.getStringId(getApplicationContext(),
                            "droi_account_sdk_password_none"));
            return;
        }

        if (!Utils.isNetworkAvailable(this)) {
            CustomToast.showToast(getApplicationContext(), ResUtil
                    .getStringId(getApplicationContext(), "droi_account_sdk_network_error"));
            return;
        }
        StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),
                "droi_account_sdk_login", "click login btn");

        showProgress();

        if (mAuthTask != null && !mAuthTask.isCancelled()) {
            mAuthTask.cancel(true);
        }
        // Set before the task runs, so WrapCallback.login later saves the reply together with this
        // password.
        mLoginPassword = password;
        mAuthTask = new DroiLoginTask(this, username, password, appId, packageName, Version.SDK_VERSION,
                new TaskListener<String>() {
                    @Override
                    public void onTaskPreExecute() {
                    }

                    @Override
                    public void onTaskPostExecute(String responseJson) {
                        hideProgress();
                        if (!TextUtils.isEmpty(responseJson)) {
                            try {
                                JSONObject json = new JSONObject(responseJson);
                                int result = json.getInt("result");
                                // Only result 0 reaches the callback. -10010 focuses the username
                                // with the not-exist toast, and -10052 focuses the password with
                                // the password toast.
                                if (result == 0) {
                                    callback.result(responseJson, new DroiError());
                                    StatisticsModule.getInstance().sendAppAnalyticData(
                                            getApplicationContext(), "droi_account_sdk_login",
                                            "login result 0");
                                    return;
                                } else {
                                    AccountLog.w("Login Failed: " + responseJson);
                                    if (result == -10010) {
                                        mUserNameEdit.requestFocus();
                                        CustomToast.showToast(getApplicationContext(),
                                                ResUtil.getStringId(getApplicationContext(),
                                                        "droi_account_sdk_user_not_exist_error"));
                                        StatisticsModule.getInstance().sendAppAnalyticData(
                                                getApplicationContext(),
                                                "droi_account_sdk_login",
                                                "login result error account not ewist");
                                        return;
                                    }
                                    if (result == -10052) {
                                        mPasswordEdit.requestFocus();
                                        CustomToast.showToast(getApplicationContext(),
                                                ResUtil.getStringId(getApplicationContext(),
                                                        "droi_account_sdk_passwd_error"));
                                        StatisticsModule.getInstance().sendAppAnalyticData(
                                                getApplicationContext(),
                                                "droi_account_sdk_login",
                                                "login result error invalid password");
                                        return;
                                    }
                                    // Result 1 with a "username" shows that account, passed
                                    // through Utils.phoneNumberConvert, in the formatted message.
                                    // Result 1 without it falls through to the generic failure
                                    // below, as do a parse exception and an empty reply.
                                    if (result == 1) {
                                        mUserNameEdit.requestFocus();
                                        String anonymAccount = "";
                                        if (json.has("username")) {
                                            anonymAccount = json.getString("username");
                                        }
                                        if (!TextUtils.isEmpty(anonymAccount)) {
                                            StatisticsModule.getInstance().sendAppAnalyticData(
                                                    getApplicationContext(),
                                                    "droi_account_sdk_login",
                                                    "login result anonym account already bind phone");
                                            String formatString = getString(ResUtil.getStringId(
                                                    getApplicationContext(),
                                                    "droi_account_sdk_anonym_bind_phone"));
                                            CustomToast.showToast(getApplicationContext(),
                                                    String.format(formatString, Utils.phoneNumberConvert(
                                                            anonymAccount)));
                                            return;
                                        }
                                    } else {
                                        CustomToast.showToast(getApplicationContext(),
                                                ResUtil.getStringId(getApplicationContext(),
                                                        "droi_account_sdk_login_fail_error"));
                                        StatisticsModule.getInstance().sendAppAnalyticData(
                                                getApplicationContext(),
                                                "droi_account_sdk_login", "login result;" + result);
                                        return;

                                    }
                                }
                            } catch (Exception e) {
                                ;
                            }
                        }
                        AccountLog.w("Login Failed: " + responseJson);
                        CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(
                                getApplicationContext(), "droi_account_sdk_login_fail_error"));
                        StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),
                                "droi_account_sdk_login", "login result unknown error");
                    }

                    @Override
                    public void onTaskRunning() {
                    }

                    @Override
                    public void onTaskCanceled() {
                        hideProgress();
                    }
                });
        mAuthTask.execute();
    }

    /**
     * Third-party counterpart of handleLogin: no field checks, only the network check, then a
     * DroiAuthLoginTask built from the profile JSON, the type, the app id, the package name and
     * the device id.
     */
    private void authLogin(String params, String type, final DroiCallback<String> callback) {
        final String appId = DroiAccountSDKCoreHelper.getAppId();
        final String packageName = getPackageName();
        String deviceId = DroiAccount.getDeviceId(AuthLandActivity.this);
        if (!Utils.isNetworkAvailable(this)) {
            CustomToast.showToast(getApplicationContext(), ResUtil
                    .getStringId(getApplicationContext(), "droi_account_sdk_network_error"));
            return;
        }

        showProgress();
        if (mAuthLoginTask != null && !mAuthLoginTask.isCancelled()) {
            mAuthLoginTask.cancel(true);
        }
        mAuthLoginTask = new DroiAuthLoginTask(params, type, appId, packageName, deviceId,
                new TaskListener<String>() {
                    @Override
                    public void onTaskPreExecute() {
                    }

                    @Override
                    public void onTaskPostExecute(String responseJson) {
                        hideProgress();
                        if (!TextUtils.isEmpty(responseJson)) {
                            try {
                                JSONObject json = new JSONObject(responseJson);
                                int result = json.getInt("result");
                                if (result == 0) {
                                    // Emptied so WrapCallback.login later uses the save routine
                                    // that takes no password for this reply.
                                    mLoginPassword = "";
                                    callback.result(responseJson, new DroiError());
                                    StatisticsModule.getInstance().sendAppAnalyticData(
                                            getApplicationContext(), "droi_account_sdk_login",
                                            "authlogin result 0");
                                    return;
                                } else {
                                    AccountLog.w("Login Failed: " + responseJson);
                                    // Unlike handleLogin, -10010 and -10052 only move focus and
                                    // show no toast; result 1 without a username falls through to
                                    // the generic failure.
                                    if (result == -10010) {
                                        mUserNameEdit.requestFocus();
                                        return;
                                    }
                                    if (result == -10052) {
                                        mPasswordEdit.requestFocus();
                                        return;
                                    } else if (result == 1) {
                                        mUserNameEdit.requestFocus();
                                        String anonymAccount = "";
                                        if (json.has("username")) {
                                            anonymAccount = json.getString("username");
                                        }
                                        if (!TextUtils.isEmpty(anonymAccount)) {
                                            String formatString = getString(ResUtil.getStringId(
                                                    getApplicationContext(),
                                                    "droi_account_sdk_anonym_bind_phone"));
                                            CustomToast.showToast(getApplicationContext(),
                                                    String.format(formatString, Utils.phoneNumberConvert(
                                                            anonymAccount)));
                                            return;
                                        }

                                    } else {
                                        CustomToast.showToast(getApplicationContext(),
                                                ResUtil.getStringId(getApplicationContext(),
                                                        "droi_account_sdk_login_fail_error"));
                                        StatisticsModule.getInstance().sendAppAnalyticData(
                                                getApplicationContext(),
                                                "droi_account_sdk_login", "authlogin result;" + result);
                                        return;
                                    }

                                }
                            } catch (Exception e) {

                            }
                        }
                        AccountLog.w("Login Failed: " + responseJson);
                        CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(
                                getApplicationContext(), "droi_account_sdk_login_fail_error"));
                        StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),
                                "droi_account_sdk_login", "authlogin result unknown error");
                    }

                    @Override
                    public void onTaskRunning() {
                    }

                    @Override
                    public void onTaskCanceled() {
                        hideProgress();
                    }
                });
        mAuthLoginTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        if (mWrappedCallback != null) {
            mWrappedCallback.onDestroy();
        }
    }
}
