/*
 * Resets an account password in two steps: the user requests an SMS verification code for a mobile
 * number, then submits a new password together with that code. requestRandCode runs a
 * RequireRandCodeTask and, on result 0, keeps the returned token in mSmsToken; resetPassword
 * refuses to start a ResetPasswordTask until that token exists, so a successful code request must
 * come before any reset. A 60-second TimeCounter keeps the send button disabled between requests,
 * and the activity's own TextWatcher enables the reset button only while the number, password and
 * code fields are all filled. A broadcast receiver registered in onCreate closes the screen on a
 * finish action, and onDestroy unregisters it and cancels the timer and both tasks.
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

/**
 * The activity registers itself as the TextWatcher of all three input fields, so every edit in any
 * of them runs the same afterTextChanged check.
 */
public class ChangePasswordByUserActivity extends Activity
               implements TextWatcher 
{

    /**
     * Page key passed with every analytics event sent from this screen.
     */
    private final static String PAGE = "droi_account_sdk_forget_passwd_vericode";

    private AutoCompleteTextView mUserNameEdit;
    private AutoCompleteTextView mPasswordView;
    private AutoCompleteTextView mVeriCodeView;
    private TextView mSendVeriCodeBtn;
    private Button mResetPasswordBtn;
    private CheckBox mPasswdVisibleSwitch;
    private View mBackBtn;

    /**
     * Drives the label and enabled state of the send-code button while a code request is in
     * flight; it touches views, so it must be cancelled before the activity goes away.
     */
    class TimeCounter extends CountDownTimer
    {
        public TimeCounter(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() 
        {
            // Also called directly from the request failure path, so the button is restored at
            // once instead of after the full countdown.
            mSendVeriCodeBtn.setText(getString(ResUtil.getStringId(mAppContext, "droi_account_sdk_register_send_vericode_text"))); 
            mSendVeriCodeBtn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) 
        {
            // Seconds shown use integer division, so 59400 ms left displays as 59.
            mSendVeriCodeBtn.setEnabled(false);
            mSendVeriCodeBtn.setText(getString(ResUtil.getStringId(mAppContext, "droi_account_sdk_register_vericode_countdown_text"), millisUntilFinished / 1000));
        }
    }

    /**
     * Created once in onCreate with 60000 ms and 1000 ms ticks, and restarted on each code
     * request.
     */
    private TimeCounter mCountDownTimer;

    /**
     * Pending code request, cleared when it completes or is cancelled, and cancelled before a
     * newer request starts.
     */
    private AsyncTask<Void, Void, String> mGetRandCodeTask;
    private AsyncTask<Void, Void, String> mResetPasswordTask;
    /**
     * Token from the last successful code request; resetPassword stops with a resend prompt while
     * it is empty.
     */
    private String mSmsToken;
    private ProgressDialog mProgressDialog;
    private boolean hasInputPasswd = false;
    private boolean hasInputVeriCode = false;
    /**
     * Caller's callback read from the launch intent; it is told of success only, just before the
     * activity finishes.
     */
    private DroiAuthorizeResponse mResponse;

    /**
     * Application context used for resource lookups and toasts so they do not depend on this
     * activity instance.
     */
    private Context mAppContext;
    private BroadcastReceiver mReceiver;
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // In portrait only, the window resizes for the keyboard and the keyboard starts hidden.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        mAppContext = getApplicationContext();
        setContentView(ResUtil.getLayoutId(getApplicationContext(), "layout_droi_account_sdk_send_vericode"));
        // 60 seconds in total with one tick per second.
        mCountDownTimer = new TimeCounter(60000, 1000);
        setupViews();
        initProgressDialog();
        hasInputPasswd = false;
        hasInputVeriCode = false;
        StatisticsModule.getInstance().sendAppAnalyticData(ChangePasswordByUserActivity.this, PAGE, "enter phone verify page");
		// Registered here and unregistered in onDestroy; the pair must stay matched or onDestroy
		// fails.
		initReceiver();
    }

	private void initReceiver(){
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The action string must match the sender's string character for character,
				// spelling included, or the broadcast is ignored.
				if("com.ixvirex.pay.action.changePasswaord.finish".equals(intent.getAction())){
					ChangePasswordByUserActivity.this.finish();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixvirex.pay.action.changePasswaord.finish");
		registerReceiver(mReceiver, filter);
	}
	
    private void initProgressDialog()
    {
        // The dialog can be dismissed with the back key but not by touching outside it; no cancel
        // listener is set, so dismissing it leaves the running task going.
        mProgressDialog = new ProgressDialog(ChangePasswordByUserActivity.this, ResUtil.getStyleId(ChangePasswordByUserActivity.this, "DialogBaseTheme"));
        mProgressDialog.setMessage(getString(ResUtil.getStringId(mAppContext, "droi_account_sdk_on_process")));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
    }

    /**
     * Posts to the UI thread so it can be called from any thread; the isShowing check keeps
     * repeated calls from stacking dialogs.
     */
    public void showProgress() 
    {
        runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
                if (mProgressDialog != null && !mProgressDialog.isShowing()) 
                {
                    mProgressDialog.show();
                }
            }
        });
    }

    /**
     * Counterpart of showProgress, also posted to the UI thread and a no-op when nothing is
     * showing.
     */
    public void hideProgress() 
    {
        runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
                if (mProgressDialog != null && mProgressDialog.isShowing()) 
                {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Re-checks the reset button for text restored into the fields; only the password and code are
     * checked here, while afterTextChanged also requires the number.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        String password = mPasswordView.getText().toString();
        String vericode = mVeriCodeView.getText().toString().trim();
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(vericode)) 
        {
            mResetPasswordBtn.setEnabled(false);
        } 
        else 
        {
            mResetPasswordBtn.setEnabled(true);
        }
    }

    /**
     * Views and strings are looked up by resource name through ResUtil, so each name must exist in
     * the host app's resources or the lookups fail.
     */
    private void setupViews() 
    {
        TextView titleView = findViewById(ResUtil.getId(mAppContext, "droi_account_sdk_title_view"));
        titleView.setText(getString(ResUtil.getStringId(mAppContext, "droi_account_sdk_reset_password")));

        mBackBtn = findViewById(ResUtil.getId(mAppContext, "droi_account_sdk_back_arrow"));
        mBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) 
            {
                StatisticsModule.getInstance().sendAppAnalyticData(ChangePasswordByUserActivity.this, PAGE, "click back btn");
                onBackPressed();
            }
        });
        
        TextView tipView = findViewById(ResUtil.getId(mAppContext, "droi_account_sdk_send_vericode_tip"));
        tipView.setText(Html.fromHtml(getString(ResUtil.getStringId(mAppContext, "droi_account_sdk_send_verify_code_tip"))));

        mUserNameEdit = findViewById(ResUtil.getId(mAppContext, "droi_account_sdk_bind_username_edit"));
        // The number field accepts digits only, which matches the 11-digit check in
        // requestRandCode.
        mUserNameEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mUserNameEdit.addTextChangedListener(this);
        
        mUserNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() 
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus) 
                {
                    StatisticsModule.getInstance().sendAppAnalyticData(ChangePasswordByUserActivity.this, "droi_account_sdk_forget_passwd", "username input focus");
                }
            }
        });

        mResetPasswordBtn = findViewById(ResUtil.getId(mAppContext, "droi_account_sdk_reset_password"));
        mSendVeriCodeBtn = findViewById(ResUtil.getId(mAppContext, "droi_account_sdk_send_vericode"));

        mPasswordView = findViewById(ResUtil.getId(mAppContext, "droi_account_sdk_password_editview"));
        mPasswordView.addTextChangedListener(this);
        mPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus) 
            {
                if (hasFocus) 
                {
                    StatisticsModule.getInstance().sendAppAnalyticData(ChangePasswordByUserActivity.this, PAGE, "password input focus");
                }
            }
        });

        // Checked shows the password as plain text, unchecked masks it.
        mPasswdVisibleSwitch = findViewById(ResUtil.getId(mAppContext, "droi_account_sdk_passwd_visible_switch"));
        mPasswdVisibleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked)
            {
                if (mPasswordView != null) 
                {
                    if (isChecked) 
                    {
                        mPasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } 
                    else 
                    {
                        mPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // Keeps the cursor at the end of the text after the transformation changes.
                    mPasswordView.setSelection(mPasswordView.length());
                }
            }
        });
        // The password field starts masked.
        mPasswdVisibleSwitch.setChecked(false);
        

        mVeriCodeView = findViewById(ResUtil.getId(mAppContext, "droi_account_sdk_vericode_editview"));
        mVeriCodeView.setInputType(InputType.TYPE_CLASS_NUMBER);
        mVeriCodeView.addTextChangedListener(this);
        mVeriCodeView.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus) 
            {
                if (hasFocus) 
                {
                    StatisticsModule.getInstance().sendAppAnalyticData(ChangePasswordByUserActivity.this, PAGE, "vericode input focus");
                }
            }
        });

        mSendVeriCodeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
                StatisticsModule.getInstance().sendAppAnalyticData(ChangePasswordByUserActivity.this, PAGE, "click sms verify");
                requestRandCode();
            }
        });
        
        // Hides the keyboard and clears focus before validating, so a toast or focus change made
        // by resetPassword is not covered by the keyboard.
        mResetPasswordBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
                InputMethodManager imm = (InputMethodManager)mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
                if (imm.isActive()) 
                {
                      imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                mPasswordView.clearFocus();
                mVeriCodeView.clearFocus();
                resetPassword();
            }
        });
        
        // Enter in the password field clicks the reset button, so it goes through the same
        // validation; returning true consumes the key.
        mPasswordView.setOnKeyListener(new View.OnKeyListener()
        {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) 
            {
                if(keyCode ==  KeyEvent.KEYCODE_ENTER)
                {
                    if (mResetPasswordBtn != null) 
                    {
                        mResetPasswordBtn.performClick();
                    }
                    return true;
                }
                return false;
            }
        });
        
        // Prefills the number from the accountName extra, with the cursor placed after it; an
        // absent or empty extra leaves the field blank.
        Intent intent = getIntent();
        if (intent != null)
        {
            mResponse = DroiAuthorizeResponse.fromIntent(intent);
            
            if (!TextUtils.isEmpty(intent.getStringExtra("accountName"))) 
            {
                mUserNameEdit.setText(intent.getStringExtra("accountName"));
                mUserNameEdit.setSelection(intent.getStringExtra("accountName").length());
            }
        }
    }

    /**
     * Re-evaluates all three fields whatever field changed; the code is trimmed and the password
     * is not, so a code of only spaces keeps the button disabled while a password of spaces counts
     * as filled.
     */
    @Override
    public void afterTextChanged(Editable s) 
    {
        String userName = mUserNameEdit.getText().toString();
        String password = mPasswordView.getText().toString();
        String vericode = mVeriCodeView.getText().toString().trim();
        
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password) || TextUtils.isEmpty(vericode)) 
        {
            mResetPasswordBtn.setEnabled(false);
        } 
        else 
        {
            mResetPasswordBtn.setEnabled(true);
        }
        
        // The two flags are set once and only cleared again in onCreate.
        if (!hasInputPasswd && !TextUtils.isEmpty(userName)) 
        {
            hasInputPasswd = true;
        }
        
        if (!hasInputPasswd && !TextUtils.isEmpty(password)) 
        {
            hasInputPasswd = true;
        }
        
        if (!hasInputVeriCode && !TextUtils.isEmpty(vericode)) 
        {
            hasInputVeriCode = true;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) 
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) 
    {

    }

    /**
     * Checks run in order: empty number, length other than 11 (a 10-digit entry gets the format
     * toast), then network; each failure shows a toast and returns before the timer or any task
     * starts.
     */
    private void requestRandCode()
    {
        if (TextUtils.isEmpty(mUserNameEdit.getText().toString())) 
        {
            CustomToast.showToast(getApplicationContext(), "输入手机号不能为空");
            return;
        }
        if (mUserNameEdit.getText().toString().length() != 11) 
        {
            CustomToast.showToast(getApplicationContext(), "请输入正确的手机号码");
            return;
        }
        if (!Utils.isNetworkAvailable(mAppContext)) 
        {
            CustomToast.showToast(mAppContext, ResUtil.getStringId(mAppContext, "droi_account_sdk_network_error"));
            return;
        }
        String appId = DroiAccountSDKCoreHelper.getAppId();
        String packageName = getPackageName();

        // Cancels a still-pending request before a new one replaces it in the field.
        if (mGetRandCodeTask != null && !mGetRandCodeTask.isCancelled()) 
        {
            mGetRandCodeTask.cancel(true);
        }
        if (mCountDownTimer != null) 
        {
            // Cancel then start restarts the full 60-second countdown even if one was running.
            mCountDownTimer.cancel();
            mCountDownTimer.start();
        }
        // Disabled right away so a second tap cannot fire before the first timer tick.
        mSendVeriCodeBtn.setEnabled(false);

        // Sends the number with the "resetpasswd" purpose, the app id, the package name and the
        // second entry of Utils.getAccountInfo.
        mGetRandCodeTask = new RequireRandCodeTask(mUserNameEdit.getText().toString(), "resetpasswd", appId, packageName, null, Utils.getAccountInfo(mAppContext)[1], new TaskListener<String>() {

            @Override
            public void onTaskPostExecute(String result) 
            {
                // Cleared first so a finished request is not cancelled by the next one.
                mGetRandCodeTask = null;
				// 480000 marks an empty or unparsable response
				int errCode = 480000;
				JSONObject jsonObj = null;
                if (!TextUtils.isEmpty(result)) 
                {
                    try 
                    {
                        jsonObj = new JSONObject(result);
                        // A missing "result" key throws, so the code drops to the failure path
                        // with errCode still at 480000.
                        errCode = jsonObj.getInt("result");
						if (errCode == 0) {
							// On result 0 the token is kept and the method returns early, leaving
							// the countdown running so the button stays disabled until it ends.
							mSmsToken = jsonObj.getString("token");
							StatisticsModule
									.getInstance()
									.sendAppAnalyticData(
											ChangePasswordByUserActivity.this,
											PAGE,
											"sms verify result 0");
							return;
						}
                    } 
                    catch (JSONException e) 
                    {
                    	// errCode keeps the last value read
                    }
                }
                // Every non-zero or unreadable outcome reaches here: the countdown stops and
                // onFinish re-enables the button at once.
                AccountLog.w("requireVeriCode Error: " + result);
                if (mCountDownTimer != null) 
                {
                    mCountDownTimer.cancel();
                    mCountDownTimer.onFinish();
                }
                
				// -10010 shows the account-not-found toast and returns, skipping the generic
				// failure toast.
				if (errCode == -10010) {
					CustomToast.showToast(mAppContext, ResUtil.getStringId(
							mAppContext, "droi_account_sdk_user_not_exist_error"));
					 StatisticsModule.getInstance().sendAppAnalyticData(ChangePasswordByUserActivity.this, PAGE, "sms verify result account not exist");
					
					return;
				}else if(errCode == 480000){
					// For example, an empty result never enters the parse block, so errCode stays
					// 480000 and only the unknown-error event is sent before the generic toast.
					StatisticsModule.getInstance()
					.sendAppAnalyticData(ChangePasswordByUserActivity.this,
							PAGE, "sms verify result unknown error");
					
				}
				else{
					// Any other server code logs the raw response text in the analytics event.
					StatisticsModule
							.getInstance()
							.sendAppAnalyticData(
									ChangePasswordByUserActivity.this,
									PAGE,
									"sms verify result;" + result);
					
				}

				// Generic failure toast for every outcome except 0 and -10010.
				CustomToast.showToast(mAppContext, ResUtil.getStringId(
						mAppContext, "droi_account_sdk_register_get_code_failed"));
            }

            @Override
            public void onTaskPreExecute()
            {

            }

            @Override
            public void onTaskRunning()
            {
            }

            @Override
            public void onTaskCanceled()
            {
                // Clears the field so onDestroy or a later request does not cancel a task that is
                // already done.
                mGetRandCodeTask = null;
            }
        });
        mGetRandCodeTask.execute();
    }
    
    /**
     * Checks run in order: a password that Utils.isNumeric accepts, an empty code, no token yet,
     * then network; each failure shows a toast and returns before the progress dialog appears.
     */
    private void resetPassword()
    {
        String newPassword = mPasswordView.getText().toString();
        // The code is sent as typed, without trimming.
        String code = mVeriCodeView.getText().toString();
        String appId = DroiAccountSDKCoreHelper.getAppId();
        String packageName = getPackageName();

        if (Utils.isNumeric(newPassword)) 
        {
            mPasswordView.requestFocus();
            CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_password_format_error"));
            return;
        }

        if (TextUtils.isEmpty(code)) 
        {
            mVeriCodeView.requestFocus();
            CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_register_empty_code_error"));
            return;
        }
        // An empty token means no code request has succeeded yet, so the user is asked to request
        // a code again.
        if (TextUtils.isEmpty(mSmsToken)) 
        {
            CustomToast.showToast(mAppContext, ResUtil.getStringId(mAppContext, "droi_account_sdk_register_resend_vericode_text"));
            return;
        }

        if (!Utils.isNetworkAvailable(mAppContext)) 
        {
            CustomToast.showToast(mAppContext, ResUtil.getStringId(mAppContext, "droi_account_sdk_network_error"));
            return;
        }
        
        StatisticsModule.getInstance().sendAppAnalyticData(ChangePasswordByUserActivity.this, PAGE, "click reset btn");
        
        // Shown before the task starts; onTaskPostExecute hides it on every outcome it handles.
        showProgress();

        if (mResetPasswordTask != null && !mResetPasswordTask.isCancelled()) 
        {
            mResetPasswordTask.cancel(true);
        }

        // The reset ties the new password and code to the token from the code request, not to the
        // entered number.
        mResetPasswordTask = new ResetPasswordTask(mSmsToken, newPassword, code, appId, packageName, new TaskListener<String>() {

            @Override
            public void onTaskPostExecute(String result) 
            {
                hideProgress();
                // An empty response is handled like an unparsable one: unknown-error event, log
                // and the generic failure toast.
                if (TextUtils.isEmpty(result)) 
                {
                    StatisticsModule.getInstance().sendAppAnalyticData(ChangePasswordByUserActivity.this, PAGE, "update passwd result unknown error");
                    AccountLog.w("ResetPassword failed: " + result);
                    CustomToast.showToast(mAppContext, ResUtil.getStringId(mAppContext, "droi_account_sdk_reset_password_failed"));
                    return;
                }

                try 
                {
                    JSONObject json = new JSONObject(result);
                    // Parse Error Code
                    int resultCode = json.getInt("result");

                    // On result 0 the new password is stored locally, the caller's callback is
                    // told, and the activity closes.
                    if (resultCode == 0) 
                    {
                        StatisticsModule.getInstance().sendAppAnalyticData(ChangePasswordByUserActivity.this, PAGE, "update passwd result 0");
                        // Reset password successfully.
                        CustomToast.showToast(mAppContext, ResUtil.getStringId(mAppContext, "droi_account_sdk_reset_password_success"));
                        Utils.updateAccountPassword(mAppContext, newPassword);
                        if (mResponse != null) 
                        {
                            mResponse.onAuthorizeResult(true, "reset password success");
                        }
                        finish();
                    } 
                    else if (resultCode == -10081) 
                    {
                        // -10081 gets the verification-code error toast instead of the generic
                        // failure toast.
                        AccountLog.w("ResetPassword failed: " + result);
                        CustomToast.showToast(mAppContext, ResUtil.getStringId(mAppContext, "droi_account_sdk_register_vericode_error"));
                        StatisticsModule.getInstance().sendAppAnalyticData(ChangePasswordByUserActivity.this, PAGE, "update passwd result password randcode error");
                    } 
                    else
                    {
                        // Any other code shows the generic failure toast and sends the raw
                        // response to analytics.
                        AccountLog.w("ResetPassword failed: " + result);
                        CustomToast.showToast(mAppContext, ResUtil.getStringId(mAppContext, "droi_account_sdk_reset_password_failed"));
                        StatisticsModule.getInstance().sendAppAnalyticData(ChangePasswordByUserActivity.this, PAGE, "update passwd result;" + result);
                    }
                } 
                catch (JSONException e)
                {
                    // Malformed JSON or a missing "result" key ends here, with the same outcome as
                    // an empty response.
                    StatisticsModule.getInstance().sendAppAnalyticData(ChangePasswordByUserActivity.this, PAGE, "update passwd result unknown error");

                    AccountLog.w("ResetPassword failed: " + result);
                    CustomToast.showToast(mAppContext, ResUtil.getStringId(mAppContext, "droi_account_sdk_reset_password_failed"));
                }
            }

            @Override
            public void onTaskPreExecute() 
            {
            }

            @Override
            public void onTaskRunning() 
            {
            }

            @Override
            public void onTaskCanceled()
            {
                // Cleared so a later reset does not try to cancel this task again; a newer reset
                // may already hold the field, and it stays.
                if (mResetPasswordTask != null && mResetPasswordTask.isCancelled())
                {
                    mResetPasswordTask = null;
                }
            }
        });
        mResetPasswordTask.execute();
    }

    /**
     * Releases everything this screen started, so nothing touches its views after it is gone.
     */
    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        // Dismissing a dialog that is still showing keeps it from outliving its window.
        if (mProgressDialog != null && mProgressDialog.isShowing()) 
        {
            mProgressDialog.dismiss();
        }
        // Stops the countdown so no later tick or finish writes to the send button.
        if (mCountDownTimer != null) 
        {
            mCountDownTimer.cancel();
        }
        // Both pending tasks are cancelled so their results are not applied to a destroyed screen.
        if (mGetRandCodeTask != null) 
        {
            mGetRandCodeTask.cancel(true);
        }
        if (mResetPasswordTask != null) 
        {
            mResetPasswordTask.cancel(true);
        }
        // Matches the registerReceiver call in initReceiver.
        unregisterReceiver(mReceiver);
    }
}
