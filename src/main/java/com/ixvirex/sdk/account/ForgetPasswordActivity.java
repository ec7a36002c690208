/*
 * Runs the password-reset flow that uses a phone number and an SMS verification code. The user
 * enters a phone number and taps send: requestRandCode starts a RequireRandCodeTask and a
 * one-minute countdown, and a successful reply stores a token in mSmsToken. resetPassword then
 * sends that token, the new password and the code through a ResetPasswordTask. On success the
 * activity returns the phone number and password to its caller with RESULT_OK and finishes. The
 * activity is the TextWatcher for all three input fields, and onDestroy stops the timer, the
 * dialog and both tasks.
 */
package com.ixvirex.sdk.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixvirex.sdk.account.task.RequireRandCodeTask;
import com.ixvirex.sdk.account.task.ResetPasswordTask;
import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.CustomToast;
import com.ixvirex.sdk.account.util.ResUtil;
import com.ixvirex.sdk.account.util.Utils;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ForgetPasswordActivity extends Activity implements TextWatcher {

    private CheckBox mPasswdVisibleSwitch;
    private Button mResetPasswordBtn;
    private AutoCompleteTextView mUserNameEdit;
    private AutoCompleteTextView mPasswordView;
    private AutoCompleteTextView mVeriCodeView;
    private View mBackBtn;
    private TextView mSendVeriCodeBtn;
    private Context mAppContext;
    /**
     * Set to true the first time the phone or password field holds text in afterTextChanged, and
     * set back to false only in onCreate.
     */
    private boolean hasInputPasswd = false;
    /**
     * Set to true the first time the trimmed code field holds text, and reset only in onCreate.
     */
    private boolean hasInputVeriCode = false;
    private ProgressDialog mProgressDialog;
    /**
     * Token from the last successful code request. resetPassword will not start while it is empty.
     * A failed later request leaves an older token in place.
     */
    private String mSmsToken;
    /**
     * Built in onCreate with a 60000 ms total and 1000 ms ticks. It drives the label and enabled
     * state of the send button.
     */
    private TimeCounter mCountDownTimer;
    /**
     * Null when no code request is pending. Both listener callbacks clear it, so onDestroy only
     * cancels a request still in flight.
     */
    private AsyncTask<Void, Void, String> mGetRandCodeTask;
    /**
     * Cleared only by onTaskCanceled. After a normal finish the reference stays, and onDestroy
     * later calls cancel on a finished task, which has no effect.
     */
    private AsyncTask<Void, Void, String> mResetPasswordTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is fixed before the layout is inflated, so the first inflation already uses
        // the chosen orientation.
        Utils.setScreenOrientation(this);


        // Only in portrait does the keyboard start hidden and the window resize for it. Landscape
        // keeps the default soft-input behaviour.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        mAppContext = getApplicationContext();
        // The layout and every view below are found by resource name through ResUtil instead of
        // generated R constants.
        setContentView(ResUtil.getLayoutId(mAppContext, "layout_droi_account_sdk_send_vericode"));
        mCountDownTimer = new TimeCounter(DateUtils.MINUTE_IN_MILLIS, DateUtils.SECOND_IN_MILLIS);
        // setupViews must run before onResume, which reads mPasswordView and mResetPasswordBtn
        // without null checks.
        setupViews();
        initProgressDialog();
        // Both flags are set back after the views are wired, so they start false for each new
        // instance.
        hasInputPasswd = false;
        hasInputVeriCode = false;
        StatisticsModule.getInstance().sendAppAnalyticData(this, "droi_account_sdk_forget_passwd_vericode", "enter phone verify page");
    }

    /**
     * The dialog can be dismissed with the back key but not by touching outside it. There is no
     * cancel listener, so dismissing it does not stop a running reset task.
     */
    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(this, ResUtil.getStyleId(this, "DialogBaseTheme"));
        mProgressDialog.setMessage(getString(ResUtil.getStringId(mAppContext, "droi_account_sdk_on_process")));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. The isShowing check stops a
     * second show on a dialog that is already open.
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

    /**
     * Mirrors showProgress. It posts to the UI thread and only dismisses a dialog that is showing.
     */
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
    public void onResume() {
        super.onResume();

        // This check reads only the password and the trimmed code, while afterTextChanged also
        // requires the phone number.
        final String password = mPasswordView.getText().toString();
        final String veriCode = mVeriCodeView.getText().toString().trim();

        if (TextUtils.isEmpty(password)
                || TextUtils.isEmpty(veriCode)) {
            mResetPasswordBtn.setEnabled(false);
        } else {
            mResetPasswordBtn.setEnabled(true);
        }
    }

    /**
     * Finds each view by name and attaches click, focus, key and text listeners. The send and
     * reset buttons lead to requestRandCode and resetPassword.
     */
    private void setupViews() {
        mBackBtn = findViewById(ResUtil.getId(mAppContext, "droi_account_sdk_back_arrow"));
        mBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                StatisticsModule.getInstance().sendAppAnalyticData(ForgetPasswordActivity.this, "droi_account_sdk_forget_passwd_vericode", "click back btn");
                onBackPressed();
            }
        });

        TextView tipView = findViewById(ResUtil.getId(mAppContext, "droi_account_sdk_send_vericode_tip"));
        // The tip string is parsed as HTML, so markup inside the resource shows as styled text.
        tipView.setText(Html.fromHtml(getString(ResUtil.getStringId(mAppContext, "droi_account_sdk_send_verify_code_tip"))));

        mResetPasswordBtn = findViewById(ResUtil.getId(mAppContext, "droi_account_sdk_reset_password"));

        mSendVeriCodeBtn = findViewById(ResUtil.getId(mAppContext, "droi_account_sdk_send_vericode"));

        mUserNameEdit = findViewById(ResUtil.getId(mAppContext, "droi_account_sdk_bind_username_edit"));
        // The phone field gets a number keyboard. Only its length is checked later, in
        // requestRandCode.
        mUserNameEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // All three fields share this activity as watcher, so an edit to any of them reruns
        // afterTextChanged over all three.
        mUserNameEdit.addTextChangedListener(this);
        mUserNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Analytics are sent only when focus is gained, not when it is lost.
                if (!hasFocus)
                    return;
                StatisticsModule.getInstance().sendAppAnalyticData(ForgetPasswordActivity.this, "droi_account_sdk_forget_passwd", "username input focus");
            }
        });

        mPasswordView = findViewById(ResUtil.getId(mAppContext, "droi_account_sdk_password_editview"));
        mPasswordView.addTextChangedListener(this);
        mPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus)
                    return;

                StatisticsModule.getInstance().sendAppAnalyticData(ForgetPasswordActivity.this, "droi_account_sdk_forget_passwd_vericode", "password input focus");
            }
        });

        mPasswdVisibleSwitch = findViewById(ResUtil.getId(mAppContext, "droi_account_sdk_passwd_visible_switch"));
        mPasswdVisibleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password in plain text, unchecked masks it.
                if (mPasswordView != null) {
                    if(isChecked){
                        mPasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }else{
                        mPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // Swapping the transformation method can move the cursor, so it is put back at
                    // the end of the text.
                    mPasswordView.setSelection(mPasswordView.length());
                }
            }
        });
        // The listener fires only when the state changes. If the box is already unchecked, the
        // field keeps the transformation the layout gave it.
        mPasswdVisibleSwitch.setChecked(false);

        mVeriCodeView = findViewById(ResUtil.getId(mAppContext, "droi_account_sdk_vericode_editview"));
        mVeriCodeView.setInputType(InputType.TYPE_CLASS_NUMBER);
        mVeriCodeView.addTextChangedListener(this);
        mVeriCodeView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus)
                    return;

                StatisticsModule.getInstance().sendAppAnalyticData(ForgetPasswordActivity.this, "droi_account_sdk_forget_passwd_vericode", "vericode input focus");
            }
        });

        mSendVeriCodeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                requestRandCode();
            }
        });

        mResetPasswordBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The keyboard is hidden and focus cleared before validation, so any toast or
                // focus request in resetPassword is not covered by the keyboard.
                InputMethodManager imm = (InputMethodManager)mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm.isActive()){
                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                }
                mPasswordView.clearFocus();
                mVeriCodeView.clearFocus();
                resetPassword();
            }
        });

        mPasswordView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on the password field works like the reset button and is consumed, so no
                // newline reaches the field. Other keys return false and are handled as usual.
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                    if (mResetPasswordBtn != null) {
                        mResetPasswordBtn.performClick();
                    }
                    return true;
                }else {
                    return false;
                }
            }
        });
    }

    /**
     * These two callbacks are empty because TextWatcher requires them. All the work happens in
     * afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Enables reset only when the phone, password and trimmed code are all non-empty. The password
     * is not trimmed, so a password of one space counts as input. A code of "   " trims to empty
     * and keeps the button disabled.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        String username = mUserNameEdit.getText().toString();
        final String password = mPasswordView.getText().toString();
        final String veriCode = mVeriCodeView.getText().toString().trim();

        if (TextUtils.isEmpty(username)
                || TextUtils.isEmpty(password)
                || TextUtils.isEmpty(veriCode)) {
            mResetPasswordBtn.setEnabled(false);
        } else {
            mResetPasswordBtn.setEnabled(true);
        }

        // Text in the phone field also sets hasInputPasswd. Once true, neither flag is cleared by
        // later deletions.
        if (!hasInputPasswd && !TextUtils.isEmpty(username)) {
            hasInputPasswd = true;
        }
        if (!hasInputPasswd && !TextUtils.isEmpty(password)) {
            hasInputPasswd = true;
        }
        if (!hasInputVeriCode && !TextUtils.isEmpty(veriCode)) {
            hasInputVeriCode = true;
        }
    }

    /**
     * A non-static inner class, so it can update the activity's send button. requestRandCode also
     * calls onFinish directly to unlock the button early when a request fails.
     */
    class TimeCounter extends CountDownTimer {
        public TimeCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mSendVeriCodeBtn.setText(getString(
                    ResUtil.getStringId(mAppContext, "droi_account_sdk_register_send_vericode_text")
                    ));
            mSendVeriCodeBtn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The button is disabled on each tick, so it stays disabled for the whole countdown.
            mSendVeriCodeBtn.setEnabled(false);
            // Shows whole seconds left by integer division. For example, 59999 ms left shows 59
            // and 999 ms left shows 0.
            mSendVeriCodeBtn.setText(getString(
                    ResUtil.getStringId(mAppContext, "droi_account_sdk_register_vericode_countdown_text"),
                    (millisUntilFinished / 1000)
                    ));
        }
    }


    /**
     * Checks run in order: an empty phone number, then a length other than 11 characters, then no
     * network. Each shows a toast and returns before the timer or any task starts.
     */
    @SuppressWarnings("deprecation")
    private void requestRandCode() {
        if (TextUtils.isEmpty(mUserNameEdit.getText().toString())) {
            CustomToast.showToast(this.getApplicationContext(), "输入手机号不能为空");
            return;
        }

        // Only the length is checked here. The number-class input type set in setupViews limits
        // which characters can be typed.
        if (mUserNameEdit.getText().toString().length() != 11) {
            CustomToast.showToast(this.getApplicationContext(), "请输入正确的手机号码");
            return;
        }

        if (!Utils.isNetworkAvailable(mAppContext)) {
            CustomToast.showToast(mAppContext, 
                    ResUtil.getStringId(mAppContext, "droi_account_sdk_network_error"));
            return;
        }

        final String appId = DroiAccountSDKCoreHelper.getAppId();
        final String packageName = getPackageName();

        // A pending request is cancelled before a new one replaces it in the field.
        if(mGetRandCodeTask != null && !mGetRandCodeTask.isCancelled()){
            mGetRandCodeTask.cancel(true);
        }

        // cancel followed by start restarts the full 60 seconds, even when a countdown is already
        // running.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer.start();
        }

        // The button is disabled at once, not left to the first tick.
        mSendVeriCodeBtn.setEnabled(false);
        // The arguments are passed in the order the task expects: the phone text, the
        // "resetpasswd" purpose string, the app id, the package name, null, and element 1 of
        // Utils.getAccountInfo.
        mGetRandCodeTask = new RequireRandCodeTask(
                mUserNameEdit.getText().toString(), 
                "resetpasswd", 
                appId, packageName, 
                null, 
                Utils.getAccountInfo(mAppContext)[1], 
                new TaskListener<String>() {

            @Override
            public void onTaskRunning() {                  
            }

            @Override
            public void onTaskPreExecute() {                    
            }

            @Override
            public void onTaskPostExecute(String result) {              
                // Cleared first, so this finished task is not cancelled again in onDestroy or by
                // the next request.
                mGetRandCodeTask = null;

                // 480000 marks an empty or unparsable response
                int resultCode = 480000;
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // A missing "result" throws and leaves resultCode at 480000. A "0" with no
                        // "token" also throws, but resultCode is already 0. That case falls
                        // through to the failure path and is logged with the raw response.
                        resultCode = json.getInt("result");
                        // On success the method returns without stopping the countdown, so the
                        // send button stays locked until the minute ends.
                        if (resultCode == 0) {
                            mSmsToken = json.getString("token");
                            StatisticsModule.getInstance().sendAppAnalyticData(
                                    ForgetPasswordActivity.this, 
                                    "droi_account_sdk_forget_passwd_vericode", 
                                    "sms verify result 0");
                            return;
                        }
                    } catch (JSONException e) {
                    }
                }

                // Every failure reaches here: an empty reply, unparsable JSON, a missing "result",
                // a non-zero code, or a "0" without a token.
                AccountLog.w("requireVeriCode Error: " + result);
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                    // onFinish is called by hand because cancel alone does not run it. This puts
                    // back the send label and enables the button at once.
                    mCountDownTimer.onFinish();
                }

                // -10010 gets its own message. Any other code falls to the generic message in the
                // else branch.
                if( resultCode == -10010){
                    CustomToast.showToast(mAppContext, 
                            ResUtil.getStringId(
                                    mAppContext, 
                                    "droi_account_sdk_user_not_exist_error"));
                    StatisticsModule.getInstance().sendAppAnalyticData(
                            ForgetPasswordActivity.this, 
                            "droi_account_sdk_forget_passwd_vericode", 
                            "sms verify result account not exist");
                }else {
                    // Real server codes put the raw reply into the analytics label. The 480000
                    // fallback is logged as unknown.
                    if(resultCode != 480000){
                        StatisticsModule.getInstance().sendAppAnalyticData(
                                ForgetPasswordActivity.this, 
                                "droi_account_sdk_forget_passwd_vericode", 
                                "sms verify result;" + result);
                    }else {
                        StatisticsModule.getInstance().sendAppAnalyticData(
                                ForgetPasswordActivity.this, 
                                "droi_account_sdk_forget_passwd_vericode", 
                                "sms verify result unknown error");
                    }
                    CustomToast.showToast(mAppContext, 
                            ResUtil.getStringId(
                                    mAppContext, 
                                    "droi_account_sdk_register_get_code_failed"));
                }
            }

            @Override
            public void onTaskCanceled() {
                mGetRandCodeTask = null;
            }

        });

        mGetRandCodeTask.execute();
    }


    /**
     * Validation runs in order: a password Utils.isNumeric accepts, an empty code, no token, no
     * network. The first failure shows a toast and returns. The phone field is not read here,
     * because the request sends mSmsToken in its place.
     */
    private void resetPassword() {
        final String password = mPasswordView.getText().toString();
        final String veriCode = mVeriCodeView.getText().toString();
        final String appId = DroiAccountSDKCoreHelper.getAppId();
        final String packageName = getPackageName();

        if (Utils.isNumeric(password)) {
            mPasswordView.requestFocus();
            CustomToast.showToast(getApplicationContext(),
                    ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_password_format_error"));
            return;
        }

        // The code is not trimmed here. " 12 " passes this check and is sent with its spaces,
        // while afterTextChanged tests the trimmed value.
        if (TextUtils.isEmpty(veriCode)) {
            mVeriCodeView.requestFocus();
            CustomToast.showToast(getApplicationContext(),
                    ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_register_empty_code_error"));
            return;
        }

        // A missing token means no code request has succeeded yet, so the user is asked to send
        // the code again.
        if (TextUtils.isEmpty(mSmsToken)) {
            CustomToast.showToast(mAppContext, 
                    ResUtil.getStringId(mAppContext, "droi_account_sdk_register_resend_vericode_text"));
            return;
        }

        if (!Utils.isNetworkAvailable(mAppContext)) {
            CustomToast.showToast(mAppContext, 
                    ResUtil.getStringId(mAppContext, "droi_account_sdk_network_error"));
            return;
        }
        StatisticsModule.getInstance().sendAppAnalyticData(
                ForgetPasswordActivity.this, "droi_account_sdk_forget_passwd_vericode", 
                "click reset btn");

        // The progress dialog is shown before the task starts. onTaskPostExecute hides it whatever
        // the result.
        showProgress();
        // A reset task that is still pending is cancelled before it is replaced.
        if(mResetPasswordTask != null && !mResetPasswordTask.isCancelled()){
            mResetPasswordTask.cancel(true);
        }

        mResetPasswordTask = new ResetPasswordTask(
                mSmsToken, 
                password, 
                veriCode, 
                appId, packageName, 
                new TaskListener<String>() {

            @Override
            public void onTaskRunning() {                   
            }

            @Override
            public void onTaskPreExecute() {                
            }

            @Override
            public void onTaskPostExecute(String result) {                  
                // Hidden first, so every outcome below leaves no dialog open.
                hideProgress();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        final int resultCode = json.getInt("result");
                        if (resultCode == 0) {
                            StatisticsModule.getInstance().sendAppAnalyticData(
                                    ForgetPasswordActivity.this, 
                                    "droi_account_sdk_forget_passwd_vericode", 
                                    "update passwd result 0");
                            CustomToast.showToast(mAppContext, 
                                    ResUtil.getStringId(
                                            mAppContext, 
                                            "droi_account_sdk_reset_password_success"));
                            // The caller gets back the phone field's current text and the new
                            // password in clear text as extras.
                            Intent intent = new Intent();
                            intent.putExtra("username", mUserNameEdit.getText().toString());
                            intent.putExtra("password", password);
                            setResult(RESULT_OK, intent);
                            finish();
                            return;
                        } else if (resultCode == -10081){
                            AccountLog.w("ResetPassword failed: " + result);
                            CustomToast.showToast(mAppContext, 
                                    ResUtil.getStringId(mAppContext, 
                                            "droi_account_sdk_register_vericode_error"));
                            StatisticsModule.getInstance().sendAppAnalyticData(
                                    ForgetPasswordActivity.this, 
                                    "droi_account_sdk_forget_passwd_vericode", 
                                    "update passwd result password randcode error");
                            return;
                        }else {
                            AccountLog.w("ResetPassword failed: " + result);
                            CustomToast.showToast(mAppContext, 
                                    ResUtil.getStringId(mAppContext, 
                                            "droi_account_sdk_reset_password_failed"));
                            StatisticsModule.getInstance().sendAppAnalyticData(
                                    ForgetPasswordActivity.this, 
                                    "droi_account_sdk_forget_passwd_vericode", 
                                    "update passwd result;" + result);
                            return;
                        }
                    } catch (JSONException e) {

                    }
                }
                // Reached only for an empty reply or a JSONException. Every parsed result code has
                // already returned above.
                StatisticsModule.getInstance().sendAppAnalyticData(
                        ForgetPasswordActivity.this, 
                        "droi_account_sdk_forget_passwd_vericode", 
                        "update passwd result unknown error");
                AccountLog.w("ResetPassword failed: " + result);
                CustomToast.showToast(mAppContext, 
                        ResUtil.getStringId(mAppContext, 
                                "droi_account_sdk_reset_password_failed"));
            }

            @Override
            public void onTaskCanceled() {
                mResetPasswordTask = null;              
            }

        });

        mResetPasswordTask.execute();
    }

    @Override
    public void onDestroy() {
        // The open dialog is dismissed so it is not leaked with the destroyed window.
        super.onDestroy();

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Cancelling the timer stops further ticks from updating the button after the activity is
        // gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // cancel(true) is passed, so a running task's worker thread may be interrupted, not just
        // flagged.
        if(mGetRandCodeTask != null){
            mGetRandCodeTask.cancel(true);
        }
        if(mResetPasswordTask != null){
            mResetPasswordTask.cancel(true);
        }
    }
}
