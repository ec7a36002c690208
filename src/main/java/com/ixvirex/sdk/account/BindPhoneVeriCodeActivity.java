/*
 * Binds a phone number to an account through SMS verification: the number comes prefilled from the
 * launch intent, a code is requested with RequireRandCodeTask, and the number, password, code and
 * returned token are submitted with BindPhoneTask. The token from a successful code request is
 * kept in mVerifyCodeToken, which submission requires to be non-empty and which survives
 * recreation through the saved-instance bundle. A 60-second TimeCounter locks the resend button
 * while a code is pending, and a failed request ends it early. On a zero bind result, the raw JSON
 * and the trimmed password go back to the caller through setResult, login info may be saved, and
 * the screen closes. A broadcast or the back-confirm dialog can also close it, and onDestroy
 * cancels both tasks and unregisters the receiver.
 */
package com.ixvirex.sdk.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixvirex.sdk.account.task.BindPhoneTask;
import com.ixvirex.sdk.account.task.RequireRandCodeTask;
import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.CustomToast;
import com.ixvirex.sdk.account.util.ResUtil;
import com.ixvirex.sdk.account.util.Utils;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TextWatcher itself, so the one afterTextChanged callback serves the number, password
 * and code fields alike.
 */
public class BindPhoneVeriCodeActivity extends Activity implements TextWatcher {

    /**
     * Request code for the privacy page; onActivityResult ignores whatever that page returns.
     */
    private static final int CHECK_PRIVACY_POLICY = 1;
    private ProgressDialog mProgressDialog;

    private AutoCompleteTextView mUserNameEdit;
    private AutoCompleteTextView mPasswordEdit;
    private AutoCompleteTextView mVeriCodeEdit;

    private TextView mPrivacyPolicy;
    private CheckBox mPasswdVisibleSwitch;
    private View mRegisterBtn;

    private TextView mSendVeriCodeBtn;

    private TextView mAccountTitle;
    private TextView mRegisterTitle;

    /**
     * Both task fields hold the running request, so a new request can cancel the previous one and
     * onDestroy can cancel whatever is still running.
     */
    private AsyncTask<Void, Void, String> mSendRandCodeTask;
    private AsyncTask<Void, Void, String> mBindPhoneTask;

    /**
     * Created in onCreate with 60000 ms in total and 1000 ms ticks, so the resend button counts
     * down from 59 seconds.
     */
    private TimeCounter mCountDownTimer;

    private String mAppId;
    /**
     * Replaced in onCreate by the "verify_code" extra, which may be null; every emptiness check
     * uses TextUtils.isEmpty, so null and "" both count as no token.
     */
    private String mVerifyCodeToken = "";

    // 是否有输入过密码
    private boolean hasInputPasswd = false;

    // 是否有输入验证码
    private boolean hasInputVeriCode = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Built from the launch intent and used only when a result for request code 10003 arrives.
     */
    private DroiAuthorizeResponse mResponse;

    /**
     * The "openid" extra; it is passed to the code request, and when it is non-empty a successful
     * bind skips saving login info.
     */
    private String mThirdPartAccountOpenId;

    /**
     * Intent extra key; a value of "anonym_login" enables the notification check after a
     * successful bind.
     */
    public static String TYPE = "type";

    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is applied before the layout is inflated; the soft-input mode is set only in
        // portrait, where it keeps the keyboard hidden at start and resizes the window when it
        // opens.
        Utils.setScreenOrientation(this);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        setContentView(ResUtil.getLayoutId(getApplicationContext(), "layout_droi_account_sdk_register_vericode"));
        mCountDownTimer = new TimeCounter(60 * 1000, 1000);

        // setupViews also reads "account_name" straight from getIntent(), so both places depend on
        // the same launch intent.
        Intent intent = getIntent();
        if (intent != null) {
            mResponse = DroiAuthorizeResponse.fromIntent(intent);
            mThirdPartAccountOpenId = intent.getStringExtra("openid");
            mType = intent.getStringExtra(TYPE);
            mVerifyCodeToken = intent.getStringExtra("verify_code");
        }

        setupViews();
        initProgressDialog();


        // Resets both input flags to false on every creation, recreations included.
        hasInputPasswd = hasInputVeriCode = false;
        StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "droi_account_sdk_bind_phone_vericode", "enter bind phone vericode page");

        // Must run on every onCreate, because onDestroy unregisters mReceiver without checking
        // whether it was registered.
        initReceiver();
    }

    private void initReceiver(){
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Any component that sends this action closes the screen without setting a result.
                if ("com.ixvirex.pay.action.bindPhone.finish".equals(intent.getAction())) {
                    finish();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvirex.pay.action.bindPhone.finish");
        registerReceiver(mReceiver, filter);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with onRestoreInstanceState; the code token would otherwise be lost on rotation
        // and the user would have to request a new code.
        outState.putString("randcode_token", mVerifyCodeToken);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so a restored token overrides the "verify_code" intent extra read
        // there.
        mVerifyCodeToken = savedInstanceState.getString("randcode_token");
    }

    private void setupViews() {

        final Context context = getApplicationContext();

        mAppId = DroiAccountSDKCoreHelper.getAppId();
        // The number field takes digits only and is prefilled before its TextWatcher is attached,
        // so the prefill does not call afterTextChanged and the submit button stays disabled.
        mUserNameEdit = findViewById(ResUtil.getId(context, "droi_account_sdk_bind_username_edit"));
        mUserNameEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mUserNameEdit.setText(getIntent().getStringExtra("account_name"));
        mUserNameEdit.addTextChangedListener(this);
        mUserNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "droi_account_sdk_register", "username input focus");
                }
            }
        });

        mPasswordEdit = findViewById(ResUtil.getId(context, "droi_account_sdk_register_password_edit"));
        mPasswordEdit.addTextChangedListener(this);
        mPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "droi_account_sdk_bind_phone_vericode", "password input focus");
                }
            }
        });

        mAccountTitle = findViewById(ResUtil.getId(context, "droi_account_sdk_dialog_title"));
        mAccountTitle.setText(ResUtil.getStringId(context, "droi_account_sdk_bind_mobile"));

        mRegisterTitle = findViewById(ResUtil.getId(context, "droi_account_sdk_register_vericode_title"));
        // Formats the prefilled number through Utils.phoneNumberConvert into the HTML title string
        // once; later edits to the number field do not update the title.
        mRegisterTitle.setText(Html.fromHtml(String.format(getString(ResUtil.getStringId(context, "droi_account_sdk_register_vericode_title")), Utils.phoneNumberConvert(mUserNameEdit.getText().toString()))));

        mPrivacyPolicy = findViewById(ResUtil.getId(context, "droi_account_sdk_register_policy_text"));
        mPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "droi_account_sdk_register", "click to privacy page");
                Intent intent = new Intent();
                intent.setClass(BindPhoneVeriCodeActivity.this, PrivacyPolicy.class);
                // Opened for a result, but the CHECK_PRIVACY_POLICY case in onActivityResult does
                // nothing with it.
                startActivityForResult(intent, CHECK_PRIVACY_POLICY);
            }
        });

        mPasswdVisibleSwitch = findViewById(ResUtil.getId(context, "droi_account_sdk_register_passwd_switch"));
        mPasswdVisibleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (mPasswordEdit != null) {
                    // When checked, the password shows as plain text; unchecked restores the
                    // masking dots.
                    if (isChecked) {
                        mPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // Puts the cursor back at the end after the transformation method is swapped.
                    mPasswordEdit.setSelection(mPasswordEdit.length());
                }
            }
        });
        // The password starts masked.
        mPasswdVisibleSwitch.setChecked(false);

        mVeriCodeEdit = findViewById(ResUtil.getId(context, "droi_account_sdk_register_vericode_edit"));
        mVeriCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mVeriCodeEdit.addTextChangedListener(this);
        mVeriCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "droi_account_sdk_bind_phone_vericode", "vericode input focus");
                }
            }
        });

        // This button both sends the first code and resends it; TimeCounter rewrites its label and
        // enabled state.
        mSendVeriCodeBtn = findViewById(ResUtil.getId(context, "droi_account_sdk_register_vericode_again"));
        mSendVeriCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "droi_account_sdk_bind_phone_vericode", "click sms verify");
                requestRandCode();
            }
        });

        mRegisterBtn = findViewById(ResUtil.getId(context, "droi_account_sdk_register_btn"));
        // Stays disabled until afterTextChanged sees all three fields non-empty.
        mRegisterBtn.setEnabled(false);
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard if it is active, then runs the checks in registerAccount,
                // which may still refuse to submit.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                registerAccount();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CHECK_PRIVACY_POLICY:
                break;
            // Request code 10003 is not started from this class; only RESULT_OK is handled, and
            // the screen then closes whether the "bind_phone_result" extra was empty (failure
            // reported) or not (login saved, success reported).
            case 10003:
                if (resultCode == Activity.RESULT_OK) {

                    String loginResult = data.getStringExtra("bind_phone_result");

                    if (TextUtils.isEmpty(loginResult)) {
                        mResponse.onAuthorizeResult(false, "Error bind phone.");
                    } else {
                        String password = data.getStringExtra("password");
                        Utils.saveLoginInfo(this, loginResult, password);
                        mResponse.onAuthorizeResult(true, loginResult);
                    }
                    this.finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

        String username = mUserNameEdit.getText().toString();
        String password = mPasswordEdit.getText().toString();
        String vericode = mVeriCodeEdit.getText().toString().trim();

        // Code is trimmed but the number and password are not, so a password of only spaces
        // enables the button while a code of only spaces does not.
        if (!(TextUtils.isEmpty(username)
                || TextUtils.isEmpty(password)
                || TextUtils.isEmpty(vericode))) {
            mRegisterBtn.setEnabled(true);
        } else {
            mRegisterBtn.setEnabled(false);
        }

        if (!hasInputPasswd && !TextUtils.isEmpty(username)) {
            hasInputPasswd = true;
        }

        if (!hasInputPasswd && !TextUtils.isEmpty(password)) {
            hasInputPasswd = true;
        }

        if (!hasInputVeriCode && !TextUtils.isEmpty(vericode)) {
            hasInputVeriCode = true;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {

    }

    /**
     * Goes through onBackPressed, so it opens the confirm dialog instead of closing at once.
     */
    public void onBack(View v) {
        onBackPressed();
    }

    /**
     * Created on first use and reused for later back presses.
     */
    BindPhoneHintDialog mPhoneHintDialog;

    private void showBindPhoneHintDialog() {
        if (mPhoneHintDialog == null) {
            mPhoneHintDialog = new BindPhoneHintDialog(this, "bind_phone", new BindPhoneHintDialog.BindPhoneHintDialogListener() {
                @Override
                public void onClick(View v) {
                    // Only the confirm button closes the activity; any other click in the dialog
                    // just dismisses it.
                    if (v.getId() == ResUtil.getId(BindPhoneVeriCodeActivity.this, "droi_account_sdk_off_confirm")) {
                        StatisticsModule
                                .getInstance()
                                .sendAppAnalyticData(getApplicationContext(),
                                        "droi_account_sdk_bind_phone_vericode",
                                        "click back btn");

                        finish();

                        mPhoneHintDialog.dismiss();
                    } else {
                        mPhoneHintDialog.dismiss();
                    }

                }
            });
            // The dialog can be closed only through its buttons, not by touching outside or
            // pressing back.
            mPhoneHintDialog.setCanceledOnTouchOutside(false);
            mPhoneHintDialog.setCancelable(false);
        }

        mPhoneHintDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; leaving goes through the confirm dialog.
        showBindPhoneHintDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a showing progress dialog so it does not outlive its window.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // Cancelling stops further onTick calls from touching views of a destroyed activity.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        // Cancelling with interrupt and clearing the fields stops further listener work for this
        // instance.
        if (mSendRandCodeTask != null) {
            mSendRandCodeTask.cancel(true);
            mSendRandCodeTask = null;
        }

        if (mBindPhoneTask != null) {
            mBindPhoneTask.cancel(true);
            mBindPhoneTask = null;
        }

        unregisterReceiver(mReceiver);
    }

    /**
     * Parses the "result" code: 0 returns the raw JSON as "register_result" plus the trimmed
     * password and closes, -10041 and other codes toast and return, and an empty string or a JSON
     * error falls through to the generic failure below.
     */
    private void processRegisterResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                int errorCode = json.getInt("result");

                if (errorCode == 0) {
                    StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "droi_account_sdk_bind_phone_vericode", "register result 0");
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("register_result", result);
                    resultIntent.putExtra("password", mPasswordEdit.getText().toString().trim());
                    setResult(Activity.RESULT_OK, resultIntent);

                    this.finish();
                    return;
                } else if (errorCode == -10041) {
                    AccountLog.w("RegisterFailed: " + result);
                    CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_register_vericode_error"));
                    StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "droi_account_sdk_bind_phone_vericode", "register result error invalid randcode");
                    return;
                } else {
                    AccountLog.w("RegisterFailed: " + result);
                    CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_register_wrong_hint"));
                    StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "droi_account_sdk_bind_phone_vericode", "register result " + errorCode);
                    return;
                }
            } catch (JSONException e) {

            }
        }
        StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "droi_account_sdk_bind_phone_vericode", "register result unknown error");
        AccountLog.w("RegisterFailed: " + result);
        CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_register_wrong_hint"));
    }

    /**
     * Checks run in order and each stops with a toast: a digits-only password (for example
     * "123456"), an empty code, no network, then no code token; only after all pass is the
     * progress dialog shown.
     */
    private void registerAccount() {
        final Context context = this;
        // The untrimmed password is sent to the task, while the trimmed one is what goes back in
        // the result intent.
        final String password = mPasswordEdit.getText().toString();
        if (Utils.isNumeric(password)) {
            mPasswordEdit.requestFocus();
            CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_password_format_error"));
            return;
        }

        // Captured before the task is built, so the request uses the token present at click time.
        final String randtoken = mVerifyCodeToken;
        final String randcode = mVeriCodeEdit.getText().toString().trim();

        if (TextUtils.isEmpty(randcode)) {
            mVeriCodeEdit.requestFocus();
            CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_register_empty_code_error"));
            return;
        }

        if (!Utils.isNetworkAvailable(context)) {
            CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_network_error"));
            return;
        }

        // An empty token means no code request has succeeded in this instance or been restored, so
        // the user is asked to request a code again.
        if (TextUtils.isEmpty(mVerifyCodeToken)) {
            CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_register_resend_vericode_text"));
            return;
        }

        StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "droi_account_sdk_bind_phone_vericode", "click submit btn");

        final String appId = DroiAccountSDKCoreHelper.getAppId();
        final String packageName = getPackageName();
        showProgress();

        // A previous submit still running is cancelled; the field is then overwritten by the new
        // task.
        if (mBindPhoneTask != null) {
            if (!mBindPhoneTask.isCancelled()) {
                mBindPhoneTask.cancel(true);
            }
        }

        mBindPhoneTask = new BindPhoneTask(mUserNameEdit.getText().toString(), password,
                randcode, randtoken, appId, packageName, Version.SDK_VERSION,
                new TaskListener<String>() {
                    @Override
                    public void onTaskPreExecute() {
                    }

                    @Override
                    public void onTaskRunning() {

                    }

                    @Override
                    public void onTaskPostExecute(String result) {
                        // The progress dialog is hidden on both completion and cancellation, so it
                        // cannot stay up after the task ends.
                        hideProgress();
                        processBindPhoneResult(result);
                    }

                    @Override
                    public void onTaskCanceled() {
                        hideProgress();
                    }

                });

        mBindPhoneTask.execute();
    }

    /**
     * Any parse failure, including a missing "result" key, is caught and falls through to the
     * generic failure; each handled branch returns early so that fallback runs only for empty or
     * unparsable input.
     */
    private void processBindPhoneResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                int errorCode = json.getInt("result");
                // "userinfo" is optional, so userObject stays null when the response lacks it.
                JSONObject userObject = null;
                if (json.has("userinfo")) {
                    userObject = json.getJSONObject("userinfo");
                }
                if (userObject != null && userObject.has("anonym")) {
                    TextUtils.isEmpty(userObject.getString("anonym"));
                }

                // Success stores the raw JSON under "bind_phone_result" and the trimmed password,
                // matching the extras read in the 10003 case of onActivityResult.
                if (errorCode == 0) {
                    StatisticsModule.getInstance().sendAppAnalyticData(
                            getApplicationContext(),
                            "droi_account_sdk_bind_phone_vericode",
                            "bind phone result 0");
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("bind_phone_result", result);
                    resultIntent.putExtra("password", mPasswordEdit.getText().toString().trim());
                    setResult(Activity.RESULT_OK, resultIntent);
                    // Login info is saved only when no third-party openid was supplied.
                    if (TextUtils.isEmpty(mThirdPartAccountOpenId)) {
                        // Example: with type "anonym_login" and a userinfo that has no "cardno" or
                        // an empty one, intentNotification is called with the raw result; with any
                        // other type it is skipped.
                        if (TextUtils.equals(mType, "anonym_login") && (userObject == null || !userObject.has("cardno") || TextUtils.isEmpty(userObject.getString("cardno")))) {
                            DroiAuthenticator.getInstance(this).intentNotification(this, result);
                        }
                        Utils.saveLoginInfo(this, result, mPasswordEdit.getText().toString().trim());
                    }
                    this.finish();
                    return;
                } else if (errorCode == -10041) {
                    StatisticsModule.getInstance().sendAppAnalyticData(
                            getApplicationContext(),
                            "droi_account_sdk_bind_phone_vericode",
                            "bind phone result error invalid randcode");
                    AccountLog.w("BindPhoneFailed: " + result);
                    CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_register_vericode_error"));
                    return;
                } else {
                    StatisticsModule.getInstance().sendAppAnalyticData(
                            getApplicationContext(),
                            "droi_account_sdk_bind_phone_vericode",
                            "bind phone result;" + result);
                    AccountLog.w("BindPhoneFailed: " + result);
                    CustomToast.showToast(
                            getApplicationContext(),
                            ResUtil.getStringId(getApplicationContext(),
                                    "droi_account_sdk_bind_mobile_fail_text"));
                    return;
                }

            } catch (Exception e) {
            }
        }
        // Reached only for an empty result or a parse error.
        StatisticsModule.getInstance().sendAppAnalyticData(
                getApplicationContext(),
                "droi_account_sdk_bind_phone_vericode",
                "bind phone result unknown error");
        AccountLog.w("BindPhoneFailed: " + result);
        CustomToast.showToast(
                getApplicationContext(),
                ResUtil.getStringId(getApplicationContext(),
                        "droi_account_sdk_bind_mobile_fail_text"));
    }

    /**
     * Checks run in order: non-empty number, exactly 11 characters (a 10-digit "1380013800" is
     * refused), then network; only then are the countdown and request started.
     */
    private void requestRandCode() {
        final String mobileNumber = mUserNameEdit.getText().toString();
        if (TextUtils.isEmpty(mobileNumber)) {
            CustomToast.showToast(getApplicationContext(), "输入手机号不能为空");
            return;
        }

        if (mUserNameEdit.getText().toString().length() != 11) {
            CustomToast.showToast(getApplicationContext(), "请输入正确的手机号码");
            return;
        }

        if (!Utils.isNetworkAvailable(getApplicationContext())) {
            CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_network_error"));
            return;
        }

        final String packageName = getPackageName();
        final String action = "bindmobile";

        // A request still running is cancelled and cleared before the new one is built.
        if (mSendRandCodeTask != null) {
            if (!mSendRandCodeTask.isCancelled()) {
                mSendRandCodeTask.cancel(true);
                mSendRandCodeTask = null;
            }
        }

        // Cancel then start restarts the full 60-second countdown even if one was already running.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer.start();
        }

        // Disabled at once so the button cannot be tapped again before the first onTick.
        mSendVeriCodeBtn.setEnabled(false);

        if (!TextUtils.isEmpty(Utils.getOpenIdToken(this)[1])) {
            Log.e("asfasfasfas", "token：  present");
        } else {
            Log.e("asfasfasfas", "token：  null");
        }

        if (!TextUtils.isEmpty(mThirdPartAccountOpenId)) {
            Log.e("asfasfasfas", "QQ：  " + mThirdPartAccountOpenId);
        } else {
            Log.e("asfasfasfas", "QQ：  null");
        }

        // The second element of Utils.getOpenIdToken is passed as the token argument, together
        // with the openid extra and the fixed "bindmobile" action.
        mSendRandCodeTask = new RequireRandCodeTask(mUserNameEdit.getText().toString(), action,
                mAppId, packageName,
                mThirdPartAccountOpenId, Utils.getOpenIdToken(this)[1],
                new TaskListener<String>() {
                    @Override
                    public void onTaskPreExecute() {

                    }

                    @Override
                    public void onTaskRunning() {

                    }

                    @Override
                    public void onTaskPostExecute(String result) {
                        // Cleared first, so the next request does not try to cancel a task that
                        // has already finished.
                        mSendRandCodeTask = null;

                        // 480000 stands for an empty or unparsable response
                        int resultCode = 480000;
                        try {
                            if (!TextUtils.isEmpty(result)) {
                                JSONObject json = new JSONObject(result);
                                resultCode = json.getInt("result");
                                // On success the token is stored and the method returns, leaving
                                // the countdown running so the button stays locked.
                                if (resultCode == 0) {
                                    mVerifyCodeToken = json.getString("token");
                                    StatisticsModule.getInstance()
                                            .sendAppAnalyticData(getApplicationContext(),
                                                    "droi_account_sdk_bind_phone_vericode",
                                                    "send verification sms");
                                    return;
                                } else {
                                    StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "droi_account_sdk_bind_phone_vericode", "send verification sms reslut" + result);
                                }
                            }
                        } catch (JSONException e) {

                        }

                        // On failure the countdown is cancelled and onFinish is called by hand,
                        // which re-enables the button and restores its label at once.
                        if (mCountDownTimer != null) {
                            mCountDownTimer.cancel();
                            mCountDownTimer.onFinish();
                        }

                        // -10011 has its own toast; the 480000 fallback and every other code share
                        // the generic failure toast but log different analytics labels.
                        if (resultCode == -10011) {
                            CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_register_user_exist_error"));
                            StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "droi_account_sdk_bind_phone_vericode", "sms verify result account exist");
                        } else {
                            if (resultCode == 480000) {
                                StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "droi_account_sdk_bind_phone_vericode", "sms verify result unknown error");
                            } else {
                                StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "droi_account_sdk_bind_phone_vericode", "sms verify result;" + result);
                            }
                            AccountLog.w("requireVeriCode Error: " + result);
                            CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_register_get_code_failed"));
                        }
                    }

                    @Override
                    public void onTaskCanceled() {
                        // Only the field is cleared; the countdown keeps running after a cancelled
                        // request.
                        mSendRandCodeTask = null;
                    }
                });

        mSendRandCodeTask.execute();
    }


    /**
     * Inner class, so it drives mSendVeriCodeBtn of the enclosing activity directly.
     */
    class TimeCounter extends CountDownTimer {
        public TimeCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            // Restores the send label and re-enables the button, both at the natural end and when
            // called directly after a failed request.
            mSendVeriCodeBtn.setText(getString(ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_register_send_vericode_text")));
            mSendVeriCodeBtn.setEnabled(true);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            mSendVeriCodeBtn.setEnabled(false);

            // Integer division drops the remainder, so 59500 ms left shows as 59 seconds.
            mSendVeriCodeBtn
                    .setText(getString(
                            ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_register_vericode_countdown_text"),
                            millisUntilFinished / 1000));

        }
    }

    private void initProgressDialog() {
        // Back can dismiss the dialog but an outside touch cannot; dismissing it does not cancel
        // the running task.
        mProgressDialog = new ProgressDialog(this, ResUtil.getStyleId(this, "DialogBaseTheme"));
        mProgressDialog.setMessage(getString(ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_on_process")));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
    }

    public void showProgress() {
        // Posting to the UI thread lets this be called from any thread; the isShowing check
        // prevents showing it twice.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        });
    }

    public void hideProgress() {
        // Likewise posted to the UI thread, and dismisses only a showing dialog, so repeated calls
        // are harmless.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }
}
