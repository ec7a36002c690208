/*
 * Runs the phone-number registration step: the user requests an SMS code, then enters a password
 * and that code, and the activity registers the account with the server. Asking for a code starts
 * RequireRandCodeTask. A successful reply stores a token in mVerifyCodeToken, and a 60-second
 * TimeCounter locks the send button while it runs. Registering sends that token with the password
 * and code through DroiRegisterTask, and processRegisterResult reads the JSON reply. On success
 * the activity returns the raw reply and the password to its caller. The token is kept across
 * recreation through the saved instance state, and onDestroy cancels the timer and both tasks.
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
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.ixvirex.sdk.account.task.DroiRegisterTask;
import com.ixvirex.sdk.account.task.RequireRandCodeTask;
import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.CustomToast;
import com.ixvirex.sdk.account.util.ResUtil;
import com.ixvirex.sdk.account.util.Utils;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own TextWatcher for all three input fields, so any edit to any of them runs
 * afterTextChanged and re-checks whether registering is allowed.
 */
public class RegisterVeriCodeActivity extends Activity implements TextWatcher {
	private TextView mAccountTitle;
	private TextView mRegisterTitle;
	private AutoCompleteTextView mUserNameEdit;
	private AutoCompleteTextView mPasswordEdit;
	private AutoCompleteTextView mVeriCodeEdit;
    private CheckBox mPasswdVisibleSwitch;
    private TextView mSendVeriCodeBtn;
    /**
     * A single timer instance is reused: each code request cancels and restarts it, and a failed
     * request ends it early.
     */
    private TimeCounter mCountDownTimer;
 
	private View mRegisterBtn;
	private View mPrivacyPolicy;

	private ProgressDialog mProgressDialog;

	private String mAppId;
	/**
	 * Both task references are kept so a new request can cancel a pending one and onDestroy can
	 * cancel whatever is still running.
	 */
	private AsyncTask<Void, Void, String> mRegisterTask;
	private AsyncTask<Void, Void, String> mSendRandCodeTask;
	
	/**
	 * Request code for the privacy policy page; onActivityResult accepts it but does nothing with
	 * the result.
	 */
	private static final int CHECK_PRIVACY_POLICY = 1;
	
	/**
	 * Stays empty until a code request succeeds, and registerAccount refuses to start while it is
	 * empty.
	 */
	private String mVerifyCodeToken = "";
    /**
     * Set to true by afterTextChanged once the matching fields hold text, and reset to false in
     * onCreate.
     */
    private boolean hasInputPasswd = false;
    private boolean hasInputVeriCode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setScreenOrientation(this);
		// In portrait only, the keyboard starts hidden and the window resizes to make room for it.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
					| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		setContentView(ResUtil.getLayoutId(getApplicationContext(), "layout_droi_account_sdk_register_vericode"));
		
		// Runs 60000 ms in total and ticks every 1000 ms, so the send button shows a falling
		// seconds count for about a minute.
		mCountDownTimer = new TimeCounter(60000, 1000);

		setupViews();
		initProgressDialog();
		hasInputPasswd = false;
		hasInputVeriCode = false;
		//进入注册验证码页面的统计
		StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), 
    			"droi_account_sdk_register_vericode", "enter register vericode page");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the token across recreation such as rotation; without it registerAccount would ask
		// the user to request a new code.
		outState.putString("randcode_token", mVerifyCodeToken);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);	
		mVerifyCodeToken = savedInstanceState.getString("randcode_token");
	}

	private void setupViews() {
		mAppId = DroiAccountSDKCoreHelper.getAppId();
		mUserNameEdit = findViewById(ResUtil
				.getId(this.getApplicationContext(), "droi_account_sdk_bind_username_edit"));
		// Numeric input for the phone number, which requestRandCode later requires to be exactly
		// 11 characters long.
		mUserNameEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		mUserNameEdit.addTextChangedListener(this);
		mUserNameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					//输入框获得焦点的统计
					StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), 
							"droi_account_sdk_register", "username input focus");
				}
			}
		});
		
		mPasswordEdit = findViewById(ResUtil
				.getId(this.getApplicationContext(), "droi_account_sdk_register_password_edit"));
		mPasswordEdit.addTextChangedListener(this);
		mPasswordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					//输入框获得焦点的统计
					StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), 
							"droi_account_sdk_register_vericode", "password input focus");
				}
			}
		});
		
		mAccountTitle = findViewById(ResUtil
				.getId(this.getApplicationContext(), "droi_account_sdk_dialog_title"));
		mAccountTitle.setText("新用户注册");
		
		mRegisterTitle = findViewById(ResUtil
				.getId(this.getApplicationContext(), "droi_account_sdk_register_vericode_title"));
		// The title is formatted once, from the username field's content at setup time, and
		// nothing later updates it as the user types.
		String userNameStr = mUserNameEdit.getText().toString();
		
		mRegisterTitle.setText(Html.fromHtml(String.format(getString(ResUtil
				.getStringId(this.getApplicationContext(), "droi_account_sdk_register_vericode_title")), 
				Utils.phoneNumberConvert(userNameStr))));
		
		mPasswdVisibleSwitch = findViewById(ResUtil
                .getId(this.getApplicationContext(), "droi_account_sdk_register_passwd_switch"));
		// Swaps between plain and masked password display, then moves the cursor back to the end
		// of the text, because swapping the transformation can move it.
		mPasswdVisibleSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {		
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mPasswordEdit != null){
                    if (isChecked){
                        mPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }else{
                        mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    mPasswordEdit.setSelection(mPasswordEdit.length());
                }	
            }
        });
		
		mVeriCodeEdit = findViewById(ResUtil
                .getId(this.getApplicationContext(), "droi_account_sdk_register_vericode_edit"));
		mVeriCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		mVeriCodeEdit.addTextChangedListener(this);
		mVeriCodeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					//输入框获得焦点的统计
					StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), 
							"droi_account_sdk_register_vericode", "vericode input focus");
				}
			}
		});
		
		mSendVeriCodeBtn = findViewById(ResUtil
				.getId(this.getApplicationContext(), "droi_account_sdk_register_vericode_again"));
		mSendVeriCodeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestRandCode();
			}
		});

		mRegisterBtn = findViewById(ResUtil.getId(this.getApplicationContext(), "droi_account_sdk_register_btn"));
		// Starts disabled; afterTextChanged enables it only when the username, password and code
		// fields are all non-empty.
		mRegisterBtn.setEnabled(false);
		mRegisterBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard, if it is active, before registration starts and the
				// progress dialog appears.
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}

				registerAccount();
			}
		});

		mPrivacyPolicy = findViewById(
				ResUtil.getId(this.getApplicationContext(), "droi_account_sdk_register_policy_text"));
		mPrivacyPolicy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击进入隐私条款页面的统计
				StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), 
						"droi_account_sdk_register", "click to privacy page");
				
				Intent intent = new Intent();
				intent.setClass(RegisterVeriCodeActivity.this, PrivacyPolicy.class);
				startActivityForResult(intent, CHECK_PRIVACY_POLICY);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CHECK_PRIVACY_POLICY:
			break;
		// For request code 10002, an OK result is passed on to this activity's caller with the
		// same data and the page closes; any other result leaves the page open.
		case 10002:
			if(resultCode == Activity.RESULT_OK){
				setResult(Activity.RESULT_OK,data);
				finish();
			}
			break;
		}
		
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
		// Only the code is trimmed here, so a code of just spaces counts as empty and keeps the
		// button disabled, while a username or password of spaces counts as filled.
		String vericode = mVeriCodeEdit.getText().toString().trim();
		
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) 
				&& !TextUtils.isEmpty(vericode)) {
			mRegisterBtn.setEnabled(true);
		} else {
			mRegisterBtn.setEnabled(false);
		}
		
		// Text in either the username or the password field sets hasInputPasswd. Neither flag is
		// ever cleared here, so each one records only that its fields once held text.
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

	public void onBack(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// 1.统计
		StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), 
				"droi_account_sdk_register_vericode", "click back btn");
		
		// Marks the result as cancelled so the caller can tell a back press apart from a
		// successful registration, which returns RESULT_OK.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Dismisses the dialog so no window is left attached to the destroyed activity.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		
		if (mCountDownTimer != null) {
			// Stops ticks from reaching the send button after the activity is gone.
			mCountDownTimer.cancel();
		}
		
		if (mSendRandCodeTask != null) {
			// Cancels with interruption, and the reference is dropped so nothing keeps using the
			// finished task.
			mSendRandCodeTask.cancel(true);
			mSendRandCodeTask = null;
		}
		
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
			mRegisterTask = null;
		}
	}

	/**
	 * Expects a JSON object with an integer "result". 0 means success, -10041 and -10083 get their
	 * own messages, and every other value gets the generic failure toast. Only success closes the
	 * page.
	 */
	private void processRegisterResult(String json) {
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				int result = jsonObject.getInt("result");	
				if (result == 0) {
					StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), 
							"droi_account_sdk_register_vericode", "register result 0");
			
					Intent intent = new Intent();
					intent.putExtra("register_result", json);
					// The password is trimmed exactly as in registerAccount, so the caller
					// receives the same value that was sent to the server.
					intent.putExtra("password", mPasswordEdit.getText().toString().trim());
					setResult(Activity.RESULT_OK, intent);

					finish();
				} else if (result == -10041) {	
					// Invalid Rand Code
					AccountLog.w("RegisterFailed: " + json);
					// The page stays open so the user can correct the code and try again.
					CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(this.getApplicationContext(), 
							"droi_account_sdk_register_vericode_error"));
					StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), 
							"droi_account_sdk_register_vericode", "register result error invalid randcode");	
				} else if (result == -10083) {
					// Shows the server's own "desc" text; if that key is missing, the
					// JSONException leads to the generic unknown-error path below.
					String errorMessage = jsonObject.getString("desc");
					AccountLog.w("RegisterFailed: "  + json);
					CustomToast.showToast(getApplicationContext(), errorMessage);
				} else {
					AccountLog.w("RegisterFailed: "  + json);
					CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(this.getApplicationContext(), 
							"droi_account_sdk_register_wrong_hint"));
					StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), 
							"droi_account_sdk_register_vericode", "register result;" + json);
				}
				
				// This return is reached only when the reply parsed and held a "result", so the
				// block below handles just an empty reply or a parse failure.
				return;
			} catch (JSONException e) {
			}
		}
		
		// Reached for a null or empty reply, or for any JSONException, including a missing
		// "result" or "desc".
		StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), 
				"droi_account_sdk_register_vericode", "register result unknown error");
		AccountLog.w("RegisterFailed: "  + json);
		CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(this.getApplicationContext(), 
				"droi_account_sdk_register_wrong_hint"));
	}

	/**
	 * The checks run in order: the password must not be one that Utils.isNumeric accepts, the code
	 * must not be empty, the network must be available and a token must exist. Any failed check
	 * shows a toast and returns before the progress dialog or the task starts.
	 */
	private void registerAccount() {
		String password = mPasswordEdit.getText().toString().trim();
		if (Utils.isNumeric(password)) {
			mPasswordEdit.requestFocus();
			CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(this.getApplicationContext(), 
					"droi_account_sdk_password_format_error"));
			return;
		}
				
		String vericode = mVeriCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(vericode)) {
            mVeriCodeEdit.requestFocus();
            CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(this.getApplicationContext(),
                    "droi_account_sdk_register_empty_code_error"));
            return;
        }
		
		if (!Utils.isNetworkAvailable(this)) {
			CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(this.getApplicationContext(), 
					"droi_account_sdk_network_error"));
			return;
		}
		
		// An empty token means no code request has succeeded in this activity's life or in its
		// restored state, so the user is asked to send the code again.
		if (TextUtils.isEmpty(mVerifyCodeToken)) {
		    CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(this.getApplicationContext(),
                    "droi_account_sdk_register_resend_vericode_text"));
		    return;
		}

		// 2.统计Register点击事件
		StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), 
				"droi_account_sdk_register_vericode", "click register btn");
		
		showProgress();

		String appId = DroiAccountSDKCoreHelper.getAppId();
		String pkgName = getPackageName();

		// Cancels a previous registration task that is still held before a new one replaces it.
		if (mRegisterTask != null && !mRegisterTask.isCancelled()) {
			mRegisterTask.cancel(true);
		}
		mRegisterTask = new DroiRegisterTask(mVerifyCodeToken, password, "randreg", 
		        appId, pkgName, vericode, new TaskListener<String>() {

			@Override
			public void onTaskPreExecute() {
			}

			@Override
			public void onTaskRunning() {
			}

			@Override
			public void onTaskPostExecute(String result) {
				// The dialog is hidden before the result is handled, so it goes away on success
				// and on every error.
				hideProgress();

				processRegisterResult(result);
			}
			
			@Override
			public void onTaskCanceled() {
				hideProgress();
			}
		});

		mRegisterTask.execute();
	}
	
	private void requestRandCode() {
        // The phone number is not trimmed, so the length check counts every character; a 10-digit
        // entry such as 1380013800 is rejected.
        String user = mUserNameEdit.getText().toString();
        if (TextUtils.isEmpty(user)) {
            CustomToast.showToast(getApplicationContext(), "输入手机号不能为空");
            return;
        } else {
            if (mUserNameEdit.getText().toString().length() != 11) {
                CustomToast.showToast(getApplicationContext(), "请输入正确的手机号码");
                return;
            }
        }
        
        if (!Utils.isNetworkAvailable(this.getApplicationContext())) {
            CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(
                    getApplicationContext(), "droi_account_sdk_network_error"));
            return;
        }
                
        // Drops any code request still pending so only the newest request's reply updates the
        // token.
        if (mSendRandCodeTask != null && !mSendRandCodeTask.isCancelled()) {
            mSendRandCodeTask.cancel(true);
            mSendRandCodeTask = null;
        }

        // 倒计时结束前不能重新发送验证码
        if (mCountDownTimer != null) {
            // Cancelling first makes start() restart the full 60 seconds, even when a countdown is
            // already running.
            mCountDownTimer.cancel();
            mCountDownTimer.start();
        }
        // The button is disabled at once, so it is off even before the first tick arrives.
        mSendVeriCodeBtn.setEnabled(false);
        String pkgName = this.getPackageName();
        mSendRandCodeTask = new RequireRandCodeTask(user, "userreg", mAppId, pkgName, 
                null, Utils.getAccountInfo(this)[1], new TaskListener<String>() {
            @Override
            public void onTaskPreExecute() {
            }

            @Override
            public void onTaskRunning() {
            }

            @Override
            public void onTaskPostExecute(String result) {
                // Clearing the reference keeps onDestroy and later requests from cancelling a task
                // that has already finished.
                mSendRandCodeTask = null;
                // 480000 is the local marker for a reply that is empty or not parseable. It is
                // kept apart from server codes so the analytics label below can tell them apart.
                int resultCode = 480000;
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        resultCode = jsonObject.getInt("result");
                        // On success the method returns and leaves the countdown running, so the
                        // send button stays locked for the rest of the minute.
                        if (resultCode == 0) {
                            // If "token" is missing, resultCode stays 0 and the flow falls through
                            // to the failure path: the countdown resets, analytics gets "sms
                            // verify result0" and the code-failed toast appears.
                            try {
                                mVerifyCodeToken = jsonObject.getString("token");
                                StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), 
                                		"droi_account_sdk_register_vericode", "sms verify result 0");
                                return;
                            } catch (JSONException e) {
                            }
                        }
                    } catch (JSONException e) {
                    	resultCode = 480000;
                    }
                }

                // Every failure path ends the countdown and calls onFinish directly, so the button
                // is enabled and relabelled at once instead of after 60 seconds.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                    mCountDownTimer.onFinish();
                }
                
                // A result of -10011 shows the user-exists message instead of the generic
                // code-failed toast.
                if (resultCode == -10011) {
                    CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(
                            getApplicationContext(), "droi_account_sdk_register_user_exist_error"));
                    StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), 
                    		"droi_account_sdk_register_vericode", "sms verify result account exist");
                } else {
                	// The code is joined to the label with no separator, so a result of 5 is sent
                	// as "sms verify result5".
                	if (resultCode != 480000) {
                		StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), 
                        		"droi_account_sdk_register_vericode", "sms verify result" + resultCode);
                    } else {
                    	StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), 
                        		"droi_account_sdk_register_vericode", "sms verify result unknown error");
                    }
                	AccountLog.w("requireVeriCode Error: " + result);
                    CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(
                        getApplicationContext(), "droi_account_sdk_register_get_code_failed"));
                }
            }
            
            @Override
            public void onTaskCanceled() {
                // A cancelled request only drops its reference; the countdown keeps running unless
                // something else stops it.
                mSendRandCodeTask = null;
            }
        });

        mSendRandCodeTask.execute();
    }

	private void initProgressDialog() {
		// The dialog is indeterminate and ignores touches outside it, but the back key can dismiss
		// it. That dismissal does nothing to mRegisterTask.
		mProgressDialog = new ProgressDialog(this,
				ResUtil.getStyleId(this, "DialogBaseTheme"));
		mProgressDialog.setMessage(getString(ResUtil.getStringId(
				getApplicationContext(), "droi_account_sdk_on_process")));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(true);
	}

	public void showProgress() {
		// Posting to the UI thread lets this be called from any thread, and the isShowing check
		// stops a second show() on a dialog that is already visible.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != mProgressDialog && !mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
			}
		});
	}
	
	public void hideProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The isShowing check makes repeated calls harmless, for example when both the
				// post-execute and cancel callbacks fire.
				if (null != mProgressDialog && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		});
	}
	
	 /**
	  * An inner, non-static class, so it can reach mSendVeriCodeBtn and the activity's resources
	  * directly.
	  */
	 class TimeCounter extends CountDownTimer {  
	        public TimeCounter(long millisInFuture, long countDownInterval) {  
	            super(millisInFuture, countDownInterval);  
	        }  

	        @Override  
	        public void onFinish() {
	            // Also called directly from the code-request failure path, so it must work without
	            // a preceding cancel having reached the natural end.
	            mSendVeriCodeBtn.setText(getString(ResUtil.getStringId(getApplicationContext(), 
	                    "droi_account_sdk_register_send_vericode_text")));
	            mSendVeriCodeBtn.setEnabled(true);
	        }  

	        @Override  
	        public void onTick(long millisUntilFinished) { 
	            // Disables the button again on every tick and shows whole seconds left by integer
	            // division; for example 59400 ms remaining shows 59.
	            mSendVeriCodeBtn.setEnabled(false);
	            mSendVeriCodeBtn.setText(
	                    getString(ResUtil.getStringId(getApplicationContext(), 
	                        "droi_account_sdk_register_vericode_countdown_text"),                   
	                        millisUntilFinished / 1000L));  
	        }  
	    }
}
