/*
 * Asks for a phone number to bind to a third-party account, requests an SMS verification code for
 * it, and reports the outcome to the DroiAuthorizeResponse carried in the launching intent. Typing
 * enables the next button. Enter or the button calls bindNext, which validates the number and
 * starts a RequireRandCodeTask through requestRandCode. A successful task result stores the
 * returned token and opens BindPhoneVeriCodeActivity with request code 10003. That screen's OK
 * result is saved through Utils.saveLoginInfo and reported before this activity finishes. The open
 * id and token survive recreation through saved instance state, and onDestroy cleans up the
 * pending task and progress dialog.
 */
package com.ixvirex.sdk.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import com.ixvirex.sdk.account.task.RequireRandCodeTask;
import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.CustomToast;
import com.ixvirex.sdk.account.util.ResUtil;
import com.ixvirex.sdk.account.util.Utils;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends Activity implements TextWatcher{
    private AutoCompleteTextView mUserNameEdit;
    private View mBindPhoneNextBtn;
    private ProgressDialog mProgressDialog;
    /**
     * Token from a successful code request. It is forwarded to the verification screen as
     * verify_code and kept across recreation under randcode_token.
     */
    private String mVerifyCodeToken;
    /**
     * Non-null only while a code request is in flight; both task callbacks reset it, and onDestroy
     * cancels it.
     */
    private AsyncTask<Void, Void, String> mSendRandCodeTask;
    /**
     * Becomes true at the first non-empty input and is reset only in onCreate.
     */
    private boolean hasInputUserName = false;
    /**
     * Taken from the launching intent and left null when there is no intent; it receives the
     * cancel and bind-result callbacks.
     */
    private DroiAuthorizeResponse mResponse;
    /**
     * The third-party open id from the openid extra, sent along with the code request.
     */
    private String mThirdPartAccountOpenId;
    private View mBindPolicy;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            // In portrait the window resizes for the soft keyboard instead of being covered by it.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        setContentView(ResUtil.getLayoutId(getApplicationContext(), "layout_droi_account_sdk_bind_phone"));
        
        Window window = getWindow();
        // Sizes the window to the full width and to its content's height, centred on screen.
        LayoutParams params = window.getAttributes();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        
        Intent intent = getIntent();
        if(intent != null){
            mResponse = DroiAuthorizeResponse.fromIntent(getIntent());
            // onRestoreInstanceState runs after onCreate, so a saved openid replaces this value
            // when the activity is recreated.
            mThirdPartAccountOpenId = intent.getStringExtra("openid");
        }
        setupViews();
        hasInputUserName = false;
        
        StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), 
                "droi_account_sdk_bind_phone", "enter bind phone page");
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read in onRestoreInstanceState; without the token entry, a recreated
        // activity would forget the token from the last code request.
        outState.putString("openid", mThirdPartAccountOpenId);
        outState.putString("randcode_token", mVerifyCodeToken);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState!= null){
            mThirdPartAccountOpenId = savedInstanceState.getString("openid");
            mVerifyCodeToken = savedInstanceState.getString("randcode_token");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Click handler that routes to onBackPressed, so an on-screen back control gets the same
     * analytics event and cancel callback as the system key.
     */
    public void onBack(View view) {
        this.onBackPressed();
    };
    
    @Override
    public void onBackPressed() {
        // The platform back handling already finishes the activity. The cancel callback is still
        // sent afterwards, and any exception it throws is swallowed so finish still runs.
        super.onBackPressed();
        StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), 
                "droi_account_sdk_bind_phone", "click back btn");
        if(mResponse != null){
            try{
                mResponse.onCancel();
            }catch(Exception e){
                
            }
        }
        finish();
    }

    private void setupViews() {
        mUserNameEdit = findViewById(ResUtil.getId(getApplicationContext(), "droi_account_sdk_bind_username_edit"));
        // The numeric input type only shapes the keyboard; Utils.isValidPhone still checks the
        // text before any request.
        mUserNameEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mUserNameEdit.addTextChangedListener(this);
        mUserNameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), 
                            "droi_account_sdk_bind_phone", "username input focus");
                }
            }
        });
        
        mUserNameEdit.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 回车键（抬起时）：收起键盘并进入下一步
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // The key-down event is consumed without acting, so one Enter press triggers
                    // bindNext only once, on key-up.
                    if (event.getAction() != KeyEvent.ACTION_UP) {
                        return true;
                    }
                    final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    bindNext(v);
                    return true;
                } else {
                    return false;
                }
            }
        });
        
        mBindPhoneNextBtn = findViewById(ResUtil.getId(getApplicationContext(), "droi_account_sdk_bind_next"));
        // Starts disabled; afterTextChanged enables it once the field holds non-empty trimmed
        // text.
        mBindPhoneNextBtn.setEnabled(false);
        mBindPhoneNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindNext(v);
            }
        });
        
        mBindPolicy = findViewById(ResUtil.getId(getApplicationContext(), "droi_account_sdk_bind_policy_text"));
        // The policy link may be absent from the layout, so a missing view is skipped rather than
        // dereferenced.
        if(mBindPolicy != null){
            mBindPolicy.setClickable(true);
            mBindPolicy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), 
                            "droi_account_sdk_bind_phone", "click to privacy page");
                    Intent intent = new Intent();
                    intent.setClass(BindPhoneActivity.this, PrivacyPolicy.class);
                    startActivity(intent);
                }
            });
        }
        
        initProgressDialog();
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        // Example: input of two spaces trims to empty and keeps the button disabled, while "1"
        // enables it; whether the number is valid is not checked here.
        String username = mUserNameEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(username)) {
            mBindPhoneNextBtn.setEnabled(true);
        } else {
            mBindPhoneNextBtn.setEnabled(false);
        }
        
        if(!hasInputUserName){
            if(!TextUtils.isEmpty(username)){
                hasInputUserName = true;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing avoids leaking its window once the activity is
        // gone.
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
        if(mSendRandCodeTask != null){
            // cancel(true) makes AsyncTask run onCancelled instead of onPostExecute, so the result
            // handling does not reach a destroyed activity.
            mSendRandCodeTask.cancel(true);
            mSendRandCodeTask = null;
        }
    }

    private void bindNext(View v){
        StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), 
                "droi_account_sdk_bind_phone", "click next btn");
        // An empty number and one that fails Utils.isValidPhone each put an error on the field and
        // stop before any request is made.
        String userName = mUserNameEdit.getEditableText().toString().trim();
        
        if (TextUtils.isEmpty(userName)) {
            mUserNameEdit.requestFocus();
            mUserNameEdit.setError(getString(ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_register_username_none")));
            return;
        }
        
        if (!Utils.isValidPhone(userName)) {
            mUserNameEdit.requestFocus();
            mUserNameEdit.setError(getString(ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_register_username_error")));
            StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), 
                    "droi_account_sdk_bind_phone", "phoneNumber format error");
            return;
        }
        requestRandCode(userName);
    }
    
    private void requestRandCode(final String phoneNumber){
        // Network availability is checked first, so an offline user gets a toast before the number
        // is even looked at. The two checks below repeat bindNext's, so this method holds its own
        // preconditions.
        if (!Utils.isNetworkAvailable(getApplicationContext())) {
            CustomToast.showToast(getApplicationContext(),ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_network_error"));
            return;
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            mUserNameEdit.requestFocus();
            mUserNameEdit.setError(getString(ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_register_username_none")));
            return;
        }

        if (!Utils.isValidPhone(phoneNumber)) {
            mUserNameEdit.requestFocus();
            mUserNameEdit.setError(getString(ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_register_username_error")));
            return;
        }
        
        StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), 
                "droi_account_sdk_bind_phone", "send verification sms");
        // The request also carries the app id, the package name, the open id, the second element
        // of Utils.getAccountInfo and the literal "bindmobile".
        final String appId = DroiAccountSDKCoreHelper.getAppId();
        final String packageName = this.getPackageName();
        
        mSendRandCodeTask =  new RequireRandCodeTask(phoneNumber, "bindmobile", appId, 
                packageName, mThirdPartAccountOpenId, 
                Utils.getAccountInfo(this)[1],
                new TaskListener<String>() {
                    @Override
                    public void onTaskRunning() {
                    }

                    @Override
                    public void onTaskPreExecute() {
                    }

                    @Override
                    public void onTaskPostExecute(String result) {
                        // Cleared first so that onDestroy does not cancel a task that has already
                        // finished.
                        mSendRandCodeTask = null;
                        // 480000: 未知错误（结果为空或无法解析）
                        int status = 480000;
                        // The do/while(false) block lets each failure break out to the status
                        // switch; only status 0 with a token returns early.
                        do{
                            if (TextUtils.isEmpty(result)) {
                                break;
                            }

                            try {
                                JSONObject json = new JSONObject(result);
                                // If "result" is missing, getInt throws and status stays 480000.
                                // If it is 0 but "token" is missing, status stays 0 and falls
                                // through to the default branch.
                                status = json.getInt("result");
                                if (status == 0) {
                                    StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), 
                                            "droi_account_sdk_bind_phone", "sms verify result " + status);
                                    mVerifyCodeToken = json.getString("token");   
                                    Intent intent = new Intent(BindPhoneActivity.this, BindPhoneVeriCodeActivity.class);
                                    intent.putExtra("account_name", phoneNumber);
                                    intent.putExtra("verify_code", mVerifyCodeToken);
                                    // CLEAR_TOP clears any activities above an existing
                                    // verification screen in the task instead of stacking another
                                    // one on top.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    // Request code 10003 is matched in onActivityResult to collect
                                    // the bind result.
                                    BindPhoneActivity.this.startActivityForResult(intent,10003);
                                    return;
                                }
                                break;
                            } catch (JSONException e) {
                                break;
                            }
                        }while(false);
                        
                        switch (status) {
                            // 手机号已被绑定
                            case -10011:
                                // The already-bound case shows its error on the input field and
                                // skips the generic failure toast.
                                mUserNameEdit.requestFocus();
                                mUserNameEdit
                                        .setError(getString(ResUtil.getStringId(getApplicationContext(),
                                                        "droi_account_sdk_phone_multibind_error")));
                                StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), 
                                        "droi_account_sdk_bind_phone", "sms verify result error account exist");
                                break;
                            default:
                                // Example: status -1 sends the event "sms verify result-1",
                                // because the text and number are joined with no space. The 480000
                                // sentinel sends the unknown-error event instead.
                                if(status != 480000){
                                    StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), 
                                            "droi_account_sdk_bind_phone", "sms verify result" + status);
                                }else{
                                    StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), 
                                            "droi_account_sdk_bind_phone", "sms verify result unknown error");
                                }
                                AccountLog.w("requireVeriCode Error: " + result);
                                // Every status except 0 and -10011 ends with the same failure
                                // toast.
                                CustomToast.showToast(
                                        getApplicationContext(),
                                        ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_register_get_code_failed"));
                                break;
                        }
                    }

                    @Override
                    public void onTaskCanceled() {
                        // Clearing the reference on cancel keeps the in-flight rule of the field
                        // true.
                        mSendRandCodeTask = null;
                    }
                });
        
        mSendRandCodeTask.execute();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for 10003 is handled; a cancelled verification leaves this screen open
        // for another try.
        if (requestCode == 10003 && resultCode == Activity.RESULT_OK) {
            String account = data.getStringExtra("bind_phone_result");
            // An empty bind_phone_result reports failure. Otherwise the account and the returned
            // password are stored before success is reported, and both paths finish the activity.
            if (TextUtils.isEmpty(account)) {
                mResponse.onAuthorizeResult(false,"Error bind phone.");
            } else {
                Utils.saveLoginInfo(this, account, data.getStringExtra("password"));
                mResponse.onAuthorizeResult(true, account);
            }
            BindPhoneActivity.this.finish();
        }
    }
    
    /**
     * 初始化进度框
     */
    private void initProgressDialog() {
        // The back key can cancel the dialog, but a touch outside it cannot.
        mProgressDialog = new ProgressDialog(this, ResUtil.getStyleId(this, "DialogBaseTheme"));
        mProgressDialog.setMessage(getString(ResUtil.getStringId(getApplicationContext(),"droi_account_sdk_on_process")));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
    }

    /**
     * 展示进度框
     */

    public void showProgress() {
        // Posting to the UI thread lets any thread call this, and the isShowing check makes
        // repeated calls harmless.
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
     * 隐藏进度框
     */

    public void hideProgress() {
        // Same threading and guard as showProgress, so hiding an already hidden dialog does
        // nothing.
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
