/*
 * Collects a phone number and requests an SMS verification code to start registration. Typing
 * enables the next button; Enter or the button calls registerNext. registerNext validates the
 * number, and requestRandCode runs a RequireRandCodeTask. On a zero result code it stores the
 * returned token and opens RegisterVeriCodeActivity for request 10002. Only an OK result from that
 * screen is passed back to this activity's caller, and pressing back reports RESULT_CANCELED. At
 * most one code request is tracked at a time, and onDestroy cancels it.
 */
package com.ixvirex.sdk.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;

import com.ixvirex.sdk.account.task.RequireRandCodeTask;
import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.CustomToast;
import com.ixvirex.sdk.account.util.ResUtil;
import com.ixvirex.sdk.account.util.Utils;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements TextWatcher {
    
    /**
     * Request code for the privacy page. onActivityResult returns at once for it, so its result
     * changes nothing.
     */
    private static final int CHECK_PRIVACY_POLICY = 1;

    private AutoCompleteTextView mUserNameEdit;
    private View mRegisterNextBtn;
    private View mPrivacyPolicy;

    /**
     * Token from the last successful code request. It is kept across recreation through the
     * "randcode_token" bundle key.
     */
    private String mVerifyCodeToken = "";
    private String mAppId;
    private boolean hasInputUserName = false;

    private ProgressDialog mProgressDialog;

    /**
     * The pending code request, or null. It is cleared when the request completes, is replaced, or
     * the activity is destroyed.
     */
    private AsyncTask<Void, Void, String> mSendRandCodeTask;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setScreenOrientation(this);
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        super.onCreate(savedInstanceState);
        int layoutId = ResUtil.getLayoutId(getApplicationContext(), "layout_droi_account_sdk_register");
        setContentView(layoutId);
        setupViews();
        initProgressDialog();
        hasInputUserName = false;
        StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),
                "droi_account_sdk_register", "enter register page");
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("randcode_token", mVerifyCodeToken);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onSaveInstanceState always writes this key, so a restored bundle carries the last token,
        // including an empty one.
        mVerifyCodeToken = savedInstanceState.getString("randcode_token");
    }
    
    private void setupViews() {
        mAppId = DroiAccountSDKCoreHelper.getAppId();
        mUserNameEdit = findViewById(ResUtil.getId(getApplicationContext(),
                "droi_account_sdk_register_username_edit"));
        
        
        // Numeric input type, since the field must hold a phone number that Utils.isValidPhone
        // accepts.
        mUserNameEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mUserNameEdit.addTextChangedListener(this);
        
        mUserNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StatisticsModule.getInstance()
                            .sendAppAnalyticData(getApplicationContext(), "droi_account_sdk_register",
                                    "username input focus");
                }
            }
        });
        mUserNameEdit.setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter matches on both its down and up events; only the up event calls
                // registerNext, so one press sends one request. Returning true consumes both.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        registerNext(v);
                    }
                    return true;
                }
                return false;
            }
        });
        
        mPrivacyPolicy = findViewById(ResUtil.getId(getApplicationContext(),
                "droi_account_sdk_register_policy_text"));
        
        mRegisterNextBtn = findViewById(ResUtil.getId(getApplicationContext(),
                "droi_account_sdk_register_next"));
        // Disabled until afterTextChanged sees non-blank text, so an empty field cannot trigger
        // the button.
        mRegisterNextBtn.setEnabled(false);
        mRegisterNextBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                registerNext(v);
            }
        });
        // The policy link is optional in the layout; without it, no privacy page can be opened
        // from here.
        if (mPrivacyPolicy != null) {
            mPrivacyPolicy.setClickable(true);
            mPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),
                            "droi_account_sdk_register", "click to privacy page");
                    Intent intent = new Intent();
                    intent.setClass(RegisterActivity.this, PrivacyPolicy.class);
                    startActivityForResult(intent, CHECK_PRIVACY_POLICY);
                }
            });
        }
    }
    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHECK_PRIVACY_POLICY) {
            return;
        }
        // Only an OK result from the verification screen closes this one and forwards that
        // screen's data upward. A cancel leaves the user here to edit the number.
        if (requestCode == 10002) {  
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }
    
    public void afterTextChanged(Editable s) {
        // The text is trimmed, so a field holding only spaces keeps the button disabled.
        String username = mUserNameEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(username)) {
            mRegisterNextBtn.setEnabled(true);
        } else {
            mRegisterNextBtn.setEnabled(false);
        }
        if (!hasInputUserName && !TextUtils.isEmpty(username)) {
            hasInputUserName = true;
        }
    }
    
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }
    
    public void onBack(View v) {
        Utils.closeKeyboard(getApplicationContext(), v);
        onBackPressed();
    }
    
    public void onBackPressed() {
        StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),
                "droi_account_sdk_register", "click back btn");
        // The cancel result is set before super.onBackPressed finishes the activity, so the caller
        // sees RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a showing dialog so no window is left attached to the destroyed activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (mSendRandCodeTask != null) {
            // cancel(true) may interrupt a running request; nulling the field drops the reference
            // to it.
            mSendRandCodeTask.cancel(true);
            mSendRandCodeTask = null;
        }
    }
    
    /**
     * Checks run in this order: network availability, empty input, then phone format. An offline
     * device gets only a toast, and the field keeps no error mark.
     */
    private void requestRandCode(final String accountName) {
        if (!Utils.isNetworkAvailable(getApplicationContext())) {
            CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(getApplicationContext(),
                    "droi_account_sdk_network_error"));
            return;
        }
        if (TextUtils.isEmpty(accountName)) {
            mUserNameEdit.requestFocus();
            mUserNameEdit.setError(getString(
                    ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_register_username_none")));
            return;
        }
        if (!Utils.isValidPhone(accountName)) {
            mUserNameEdit.requestFocus();
            mUserNameEdit.setError(getString(
                    ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_register_username_error")));
            StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),
                    "droi_account_sdk_register", "check account result username format error");
            return;
        } else {
            StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),
                    "droi_account_sdk_register", "send verification sms");
        }

        // A request still in flight is cancelled and replaced, so repeated presses leave only the
        // newest one tracked.
        if (mSendRandCodeTask != null && !mSendRandCodeTask.isCancelled()) {
            mSendRandCodeTask.cancel(true);
            mSendRandCodeTask = null;
        }
        
        // Sends the number with the "userreg" purpose, the SDK app id, this package name, and the
        // second element of Utils.getAccountInfo.
        mSendRandCodeTask = new RequireRandCodeTask(accountName, "userreg", mAppId,
                getPackageName(), null, Utils.getAccountInfo(this)[1], new TaskListener<String>() {
                    
                    @Override
                    public void onTaskPreExecute() {
                    }
                    
                    @Override
                    public void onTaskRunning() {
                    }
                    
                    @Override
                    public void onTaskPostExecute(String result) {
                        // The field is cleared first, so a later call sees no pending request.
                        mSendRandCodeTask = null;
                        // 480000 is the fallback when the response is empty or unparsable, or has
                        // no "result". If "result" is 0 but "token" is missing, getString throws
                        // after resultCode became 0. Control then falls past the catch, logs "sms
                        // verify result 0" and shows the failure toast.
                        int resultCode = 480000;
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject resultJson = new JSONObject(result);
                                resultCode = resultJson.getInt("result");
                                if (resultCode == 0) {
                                    StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),
                                            "droi_account_sdk_register", "sms verify result 0");
                                    mVerifyCodeToken = resultJson.getString("token");
                                    Intent intent = new Intent(RegisterActivity.this, RegisterVeriCodeActivity.class);
                                    intent.putExtra("account_name", accountName);
                                    intent.putExtra("verify_code",
                                            mVerifyCodeToken);
                                    startActivityForResult(intent, 10002);
                                    return;
                                }
                            } catch (JSONException e) {
                                // a malformed response is reported as a failure below
                            }
                        }
                        // For example, {"result":-10011} marks the field with an already-exists
                        // error and shows no toast. {"result":5} records "sms verify result 5" and
                        // shows the failure toast.
                        if (resultCode == -10011) {
                            mUserNameEdit.requestFocus();
                            mUserNameEdit.setError(getString(ResUtil.getStringId(getApplicationContext(),
                                    "droi_account_sdk_register_user_exist_error")));
                            StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),
                                    "droi_account_sdk_register", "sms verify result account exist");
                            return;
                        } else {
                            if (resultCode == 480000) {
                                StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),
                                        "droi_account_sdk_register", "sms verify result unknown error");
                            } else {
                                StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),
                                        "droi_account_sdk_register", "sms verify result " + resultCode);
                            }
                            AccountLog.w("requireVeriCode Error: " + result);
                            CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(getApplicationContext(),
                                    "droi_account_sdk_register_get_code_failed"));
                        }
                    }

                    @Override
                    public void onTaskCanceled() {
                        // The field may already hold a newer request, which stays.
                        if (mSendRandCodeTask != null && mSendRandCodeTask.isCancelled()) {
                            mSendRandCodeTask = null;
                        }
                    }
                });
        mSendRandCodeTask.execute();
    }
    
    /**
     * Input is trimmed and checked for empty and valid-phone here, before requestRandCode repeats
     * the same checks after its network test.
     */
    private void registerNext(View v) {
        StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),
                "droi_account_sdk_register", "click next btn");
        Utils.closeKeyboard(getApplicationContext(), v);
        String accountName = mUserNameEdit.getEditableText().toString().trim();
        if (TextUtils.isEmpty(accountName)) {
            mUserNameEdit.requestFocus();
            mUserNameEdit.setError(getString(
                    ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_register_username_none")));
            return;
        }

        if (!Utils.isValidPhone(accountName)) {
            mUserNameEdit.requestFocus();
            mUserNameEdit.setError(getString(
                    ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_register_username_error")));
            return;
        }

        requestRandCode(accountName);
    }
    
    /**
     * Built once in onCreate. It can be dismissed with the back key but not by touching outside
     * it.
     */
    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(this, ResUtil.getStyleId(this, "DialogBaseTheme"));
        mProgressDialog.setMessage(getString(ResUtil.getStringId(getApplicationContext(),
                "droi_account_sdk_on_process")));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
    }
}
