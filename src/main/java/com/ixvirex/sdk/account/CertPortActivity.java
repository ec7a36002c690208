/*
 * Runs a real-name certification form with name, ID number and an image verification code. It
 * fetches the code image on start and on each tap, checks the input, and submits it through
 * CertTask. A reply with "result" 0 goes to WrapCallback, which reports success to the
 * DroiAuthorizeResponse, broadcasts the result within this app's package and finishes the
 * activity. When the launching intent carries an authorize_intent, the activity only forwards to
 * that activity and relays its answer. Closing goes through IndulgeCurrencyActivity with a code
 * derived from the stored login JSON. The fields mCertTask and mFetchVCodeTask each hold at most
 * one running request, and newer calls cancel older ones.
 */
package com.ixvirex.sdk.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.account.task.CertTask;
import com.ixvirex.sdk.account.task.CheckBindableTask;
import com.ixvirex.sdk.account.task.GetImageVCodeTask;
import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.CustomToast;
import com.ixvirex.sdk.account.util.ResUtil;
import com.ixvirex.sdk.account.util.Utils;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most handlers read mResponse, which setupViews takes from the launching intent, so the screen
 * depends on being started with a response attached.
 */
public class CertPortActivity extends Activity implements TextWatcher {
	/**
	 * Read from the core helper in setupViews and passed to both the certification and image-code
	 * requests.
	 */
	private String mAppId;
	private String mVCode = "";
	private View mCertBtn;
	private AutoCompleteTextView mCertNameEdit;
	private AutoCompleteTextView mCertNumEdit;
	private AutoCompleteTextView mVCodeEdit;
	private ImageView mVCodeView;
	/**
	 * Overlay on the code image, shown only while no image has ever loaded and hidden once one
	 * arrives.
	 */
	private View mVCodeViewBaffle;
	/**
	 * Static, so one bitmap is shared by every instance. Each new image recycles the previous one,
	 * and onDestroy recycles and clears it.
	 */
	private static Bitmap mVCodeBitmap;
	
	/**
	 * Built in setupViews around mResponse; requestConfirm hands it a reply only when the server's
	 * "result" is 0.
	 */
	private WrapCallback mWrappedCallback;
	private DroiAuthenticator mAuthenticator;
	private DroiAuthorizeResponse mResponse;
	/**
	 * Holds the image fetch in progress. requestImageVCode cancels it before starting another, its
	 * cancel callback clears it, and onDestroy cancels it.
	 */
	private AsyncTask<Void, Void, Bitmap> mFetchVCodeTask;
	/**
	 * Holds the submission in progress. requestConfirm replaces it, its post-execute and cancel
	 * callbacks clear it, and onDestroy cancels it.
	 */
	private AsyncTask<Void, Void, String> mCertTask;
	private ProgressDialog mProgressDialog;
	
	/**
	 * JSON text from the LOGIN_RESULT extra. onClose and the 10005 result both read
	 * "userinfo.anonym" and the top-level "login_overtime" key from it.
	 */
	private String mLoginResult;
	/**
	 * Extra key under which the launcher passes the login result JSON.
	 */
	public static String LOGIN_RESULT = "login_result";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// In portrait the keyboard starts hidden and the window resizes around it instead of being
		// covered.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
							| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		setContentView(ResUtil.getLayoutId(getApplicationContext(), "layout_droi_account_sdk_certification"));
		// setupViews runs first so the views the image callback updates are bound. The dialog
		// exists before any request can call showProgress, and the image fetch starts at once.
		setupViews();
		initProgressDialog();
		requestImageVCode();
		resizeActivityIfNecessary();
		StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),"layout_droi_account_sdk_certification","enter cert page");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    resizeActivityIfNecessary();
	}
	
	/**
	 * Landscape sets the window width to 80% of the display width, for example 1920 px gives 1536
	 * px. Portrait wraps both dimensions, and any other orientation leaves the window unchanged.
	 */
	private void resizeActivityIfNecessary() {
		Configuration config = getResources().getConfiguration();
	    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    	WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);  
	    	DisplayMetrics dm = new DisplayMetrics();  
	    	wm.getDefaultDisplay().getMetrics(dm);   
	    	android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();   
	    	lp.width = (int) (dm.widthPixels * 0.8);
	    	lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  
	    	getWindow().setAttributes(lp);  
	    } else if(config.orientation == Configuration.ORIENTATION_PORTRAIT) {
	    	android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();  
	    	lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
	    	lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  
	    	getWindow().setAttributes(lp);  
	    }
	}

	private void setupViews() {
		this.mAppId = DroiAccountSDKCoreHelper.getAppId();
		Intent intent = this.getIntent();
		if (intent != null) {
			this.mResponse = DroiAuthorizeResponse.fromIntent(intent);
			if (mResponse == null) {
				this.finish();
			}
			
			// The callback keeps the application context for toasts and a weak reference to this
			// activity so it can finish it after a successful certification.
			this.mWrappedCallback = new WrapCallback(this, this.mResponse);
			// When an authorize_intent extra is present, that activity is started and setup
			// returns here. The field views, listeners and mAuthenticator are then never bound in
			// this instance; onActivityResult hands the answer on and closes it.
			Intent authIntent = intent.getParcelableExtra("authorize_intent");
			if (authIntent != null) {
				this.startActivityForResult(authIntent, 1001);
				return;
			}
			// Read only on the path without an authorize intent; onClose and the 10005 result
			// parse it.
			mLoginResult = getIntent().getStringExtra(LOGIN_RESULT);
		}
		// Singleton used later only by the 10005 result, to remove app detail info when the user
		// is not anonymous.
		this.mAuthenticator = DroiAuthenticator.getInstance(this);
		
		this.mCertNameEdit = this.findViewById(ResUtil.getId(this.getApplicationContext(), "droi_account_sdk_cert_name_edit"));
		mCertNameEdit.addTextChangedListener(this);
		// Focus listeners only send an analytics event when a field gains focus. They do not
		// validate.
		mCertNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),"layout_droi_account_sdk_certification","certname input focus");
				}
			}
		});
		this.mCertNumEdit = this.findViewById(ResUtil.getId(this.getApplicationContext(), "droi_account_sdk_cert_num_edit"));
		mCertNumEdit.addTextChangedListener(this);
		mCertNumEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),"layout_droi_account_sdk_certification","certnum input focus");
				}
			}
		});
		this.mVCodeEdit = this.findViewById(ResUtil.getId(this.getApplicationContext(), "droi_account_sdk_verify_code_edit"));
		mVCodeEdit.addTextChangedListener(this);
		// The Done key on the code field hides the soft keyboard through the button's window token
		// and consumes the action. Other actions return false and keep their default handling.
		mVCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// 虚拟键盘消失
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(mCertBtn.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					return true;
				}
				return false;
			}
		});
		
		
		this.mVCodeViewBaffle = findViewById(ResUtil.getId(this.getApplicationContext(), "droi_account_sdk_vcode_view_baffle"));
		this.mVCodeView = this.findViewById(ResUtil.getId(this.getApplicationContext(), "droi_account_sdk_vcode_image"));
		// Tapping the image requests a new code, which cancels any fetch still running.
		this.mVCodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestImageVCode();
			}
		});
		
		TextView certText = this.findViewById(ResUtil.getId(this.getApplicationContext(), "droi_account_sdk_cert_text"));
		// The certification notice is an HTML string resource rendered through Html.fromHtml.
		certText.setText(Html.fromHtml(getString(ResUtil.getStringId(this.getApplicationContext(), "droi_account_sdk_certification_text"))));
		
		this.mCertBtn = this.findViewById(ResUtil.getId(this.getApplicationContext(), "droi_account_sdk_cert_btn"));
		this.mCertBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				certConfirm(v);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1001 is the authorize activity started in setupViews: its answer goes to the
		// response and this activity closes with it, as its views were never set up.
		if (requestCode == 1001) {
			if (mResponse != null) {
				mResponse.onAuthorizeActivityResult(resultCode, data);
			}
			finish();
			return;
		}
		// 10005 is IndulgeCurrencyActivity started by onClose. Only RESULT_OK acts, so any other
		// result leaves this screen open.
		if(requestCode == 10005 && resultCode == RESULT_OK){
			try {
				// The user counts as skipped when "userinfo" has a non-empty "anonym". Overtime is
				// set by the mere presence of "login_overtime", whatever its value.
				JSONObject jsonResult = new JSONObject(mLoginResult);
				JSONObject userInfoJson = jsonResult.getJSONObject("userinfo");
				boolean isUserSkip;
                if (userInfoJson.has("anonym") && !TextUtils.isEmpty(userInfoJson.getString("anonym"))) {
                    isUserSkip = true;
                } else {
                	isUserSkip = false;
                }
                boolean isOverTime;
                if (jsonResult.has("login_overtime")) {
                    isOverTime = true;
                } else {
                	isOverTime = false;
                }
				// Both flags send a logout broadcast limited to this package and finish. Skip
				// alone goes through onBackPressed, which reports a cancel. Neither removes app
				// detail info and finishes without telling the response. For example,
				// {"userinfo":{"anonym":"a"},"login_overtime":0} takes the logout branch.
				if (isUserSkip && isOverTime) {
					Intent intentSkipLogout = new Intent();
					intentSkipLogout.setAction("com.ixvirex.pay.action.logout");
					intentSkipLogout.setPackage(getPackageName());
					sendBroadcast(intentSkipLogout);
					finish();
				} else {
					if(isUserSkip){
						onBackPressed();
					} else{
						mAuthenticator.removeAppDetailInfo(this);
						finish();
					}
				}
			} catch (JSONException e) {
				// A parse failure, such as a missing "userinfo" object, is only printed, and the
				// activity stays open.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Derives the same two flags as the 10005 result and maps them to a code for
	 * IndulgeCurrencyActivity: both give 2007, skip alone gives 2005, and neither gives 2006. That
	 * screen's answer returns through onActivityResult with request code 10005.
	 */
	public void onClose(View view){
		try {
			JSONObject jsonResult = new JSONObject(mLoginResult);
			JSONObject userInfoJson = jsonResult.getJSONObject("userinfo");
			boolean isUserSkip;
			if (userInfoJson.has("anonym") && !TextUtils.isEmpty(userInfoJson.getString("anonym"))) {
				isUserSkip = true;
			} else {
				isUserSkip = false;
			}
			boolean isOverTime;
			if (jsonResult.has("login_overtime")) {
                isOverTime = true;
            } else {
            	isOverTime = false;
            }
			
			int resultCode;
			if (isUserSkip && isOverTime) {
		    	resultCode = 2007;
			} else {
				if(isUserSkip){
					resultCode = 2005;
				} else{
					resultCode = 2006;
				}
			}
			Intent indulgeIntent = new Intent(this, IndulgeCurrencyActivity.class);
	    	indulgeIntent.putExtra(IndulgeCurrencyActivity.RESULT_CODE, resultCode);
	    	startActivityForResult(indulgeIntent, 10005);
			Utils.closeKeyboard(this.getApplicationContext(), view);
		} catch (JSONException e) {
			// On a parse failure no screen opens and the keyboard is left as it was.
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// The cancel goes to the response before the default back handling finishes the activity.
		// The 10005 result also relies on this path for anonymous users.
		this.mResponse.onCancel();
		StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),"layout_droi_account_sdk_certification","click back btn");
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing is dismissed before the activity's window goes away.
		if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
			this.mProgressDialog.dismiss();
		}
		
		// Recycles the bitmap shared by all instances and clears it, so the next fetch does not
		// try to recycle it again.
		if(mVCodeBitmap != null && !mVCodeBitmap.isRecycled()){
			mVCodeBitmap.recycle();
			mVCodeBitmap = null;
		}
		// Requests still running are cancelled, so their callbacks do not act on this closed
		// activity.
		if (this.mCertTask != null) {
			this.mCertTask.cancel(true);
			this.mCertTask = null;
		}
		if (this.mFetchVCodeTask != null) {
			this.mFetchVCodeTask.cancel(true);
			this.mFetchVCodeTask = null;
		}
	}
	
	/**
	 * Turns a certification outcome into feedback. A missing or failed error shows a toast. A
	 * success with a non-empty reply reports it to the response, broadcasts it and finishes the
	 * activity. A success with an empty reply shows the same error toast.
	 */
	private class WrapCallback implements DroiCallback<String> {
		DroiAuthorizeResponse mResponse;
		/**
		 * result() stores the error and reply so onCertFinish, also run from the dismiss listener,
		 * works on the same outcome.
		 */
		private DroiError mDroiError;
        private String mCertResult;
        private CheckBindableTask mCheckTask;
        private Context mAppContext;
        private WeakReference<Activity> mActivityReference = new WeakReference<Activity>(null);
        private Activity activity;
        /**
         * Replays onCertFinish with the stored outcome when a dialog it is set on is dismissed.
         */
        private DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                WrapCallback.this.onCertFinish();
            }
        };

        public WrapCallback(Activity activity, DroiAuthorizeResponse response) {
        	this.activity = activity;
            this.mAppContext = this.activity.getApplicationContext();
            this.mActivityReference = new WeakReference<Activity>(activity);
            this.mResponse = response;
        }
        
        @Override
        public void result(String certResult, DroiError droiError) {
        	this.mDroiError = droiError;
            this.mCertResult = certResult;
            this.onCertFinish();
        }

        public void onCertFinish() {
            Activity activity = this.mActivityReference.get();
            // A null error counts as failure, as does one whose isOk() is false. A real error logs
            // its code and appended message before the toast.
            if (this.mDroiError == null || !this.mDroiError.isOk()) {
                if (this.mDroiError == null) {
                    AccountLog.w("mDroiError is null...");
                } else {
                    AccountLog.w(this.mDroiError.getCode() + " : " + this.mDroiError.getAppendedMessage());
                }
                CustomToast.showToast(this.mAppContext, ResUtil.getStringId(this.mAppContext, "droi_account_sdk_cert_error"));
            } else if (!TextUtils.isEmpty(this.mCertResult)) {
                if (this.mResponse != null) {
                	this.mResponse.onAuthorizeResult(true, this.mCertResult);
                }
                // The activity is read again from the weak reference just before finishing it; it
                // is null once the activity has been collected.
                activity = this.mActivityReference.get();
    			Intent intent = new Intent();
    			intent.putExtra("mCertResult", mCertResult);
    			intent.setAction("com.ixvirex.pay.action.cert"); 
    			// getPackageName here is the outer activity's, so the cert broadcast with its
    			// "mCertResult" extra reaches only receivers in this app.
    			intent.setPackage(getPackageName());
    			sendBroadcast(intent);
                if (activity != null) {
                    activity.finish();
                }
            } else {
            	CustomToast.showToast(this.mAppContext, ResUtil.getStringId(this.mAppContext, "droi_account_sdk_cert_error"));
            }
        }

        /**
         * Cancels the check task if one is held, then drops it.
         */
        public void onDestroy() {
            if (this.mCheckTask != null) {
                this.mCheckTask.cancel(true);
                this.mCheckTask = null;
            }
        }
    }
	
	/**
	 * With no network only a toast shows, and neither the dialog nor a task starts. Otherwise the
	 * dialog shows first and a previous uncancelled submission is cancelled, so only the latest
	 * reply is handled.
	 */
	private void requestConfirm(String certName, String certNum, String verifyCode) {
        if(!Utils.isNetworkAvailable(this.getApplicationContext())) {
        	CustomToast.showToast(this.getApplicationContext(), ResUtil.getStringId(this.getApplicationContext(), "droi_account_sdk_network_error"));
        	return;
        }
        this.showProgress();
        if(this.mCertTask != null && !this.mCertTask.isCancelled()) {
        	this.mCertTask.cancel(true);
        	this.mCertTask = null;
        }
        // Token entries 0 and 1 from Utils.getOpenIdToken go to the task as two separate
        // arguments; the image fetch uses only entry 1.
        this.mCertTask = new CertTask(this, certName, certNum, verifyCode, Utils.getOpenIdToken(this)[0], Utils.getOpenIdToken(this)[1], 
        		mAppId, this.getPackageName(), new TaskListener<String>() {
					@Override
					public void onTaskPreExecute() {
					}

					@Override
					public void onTaskCanceled() {
						// A newer submission may already hold the field; only the cancelled task's
						// own state is cleared.
						if (mCertTask == null || mCertTask.isCancelled()) {
							mCertTask = null;
							hideProgress();
						}
					}

					@Override
					public void onTaskRunning() {
					}

					@Override
					public void onTaskPostExecute(String result) {
						// The dialog is hidden and the field cleared before parsing, so both
						// happen whatever the reply holds.
						hideProgress();
						mCertTask = null;
						if(!TextUtils.isEmpty(result)){
							try {
								JSONObject jsonObject = new JSONObject(result);
								// Only "result" == 0 counts as success and goes to the wrapped
								// callback. Any other value shows the server's "desc", or the
								// built-in message if "desc" is absent, as does a reply that is not
								// JSON or lacks "result". An empty response hides the progress dialog
								// and shows nothing.
								if (jsonObject.getInt("result") == 0) {
									mWrappedCallback.result(result, new DroiError());
									StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),"layout_droi_account_sdk_certification","cert is result 0");
								} else {
									String desc;
									if(jsonObject.has("desc")){
										desc = jsonObject.getString("desc");
									}else {
										desc = "实名认证出错";
									}
									StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),"layout_droi_account_sdk_certification","cert is error result;" + desc);
									CustomToast.showToast(getApplicationContext(), desc);
								}
							} catch (JSONException e) {
								CustomToast.showToast(getApplicationContext(), "实名认证出错");
							}
						}
					}
		});
        this.mCertTask.execute();
    }

    /**
     * Follows the same network check and cancel-then-replace order as requestConfirm, but shows no
     * progress dialog.
     */
    private void requestImageVCode() {
        if (!Utils.isNetworkAvailable(this.getApplicationContext())) {
        	CustomToast.showToast(this.getApplicationContext(), ResUtil.getStringId(this.getApplicationContext(), "droi_account_sdk_network_error"));
        	return;
        }
        if(this.mFetchVCodeTask != null && !this.mFetchVCodeTask.isCancelled()) {
        	this.mFetchVCodeTask.cancel(true);
        	this.mFetchVCodeTask = null;
        }
        this.mFetchVCodeTask = new GetImageVCodeTask(Utils.getOpenIdToken(this)[1], mAppId, this
						.getPackageName(), new TaskListener<Bitmap>() {
					@Override
					public void onTaskPreExecute() {
					}

					@Override
					public void onTaskCanceled() {
						// Clears the field on every cancel, unlike the submission's cancel
						// callback.
						mFetchVCodeTask = null;
					}

					@Override
					public void onTaskRunning() {
					}

					@Override
					public void onTaskPostExecute(Bitmap result) {
						try{
							// On success the overlay hides and the previous image is recycled
							// before the new one shows; pressing refresh twice recycles the first
							// image. On failure the old image stays, the overlay appears only if
							// none ever loaded, and a toast shows.
							if(result != null) {
								if(mVCodeViewBaffle.getVisibility() == View.VISIBLE) {
									mVCodeViewBaffle.setVisibility(View.GONE);
								}
								if(mVCodeBitmap != null && !mVCodeBitmap.isRecycled()){
									mVCodeBitmap.recycle();
								}
								mVCodeBitmap = result;
								mVCodeView.setImageBitmap(mVCodeBitmap);
							} else {
								if(mVCodeBitmap == null){
									mVCodeViewBaffle.setVisibility(View.VISIBLE);
								}
								String msg = getString(ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_fetch_vcode_failed"));
								CustomToast.showToast(getApplicationContext(), msg);
							}
						} catch(Throwable ex) {
						}
					}
		});
        this.mFetchVCodeTask.execute();
    }
	
    /**
     * Trims each field, so a name of only spaces counts as empty. It checks the name, then that
     * the ID number is non-empty, then its format through Utils.isIDNumber, then the code. The
     * first failure focuses that field, shows its toast and stops; only input that passes all four
     * checks reaches requestConfirm.
     */
    private void certConfirm(View v) {
    	StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),"layout_droi_account_sdk_certification","click next btn");
    	Utils.closeKeyboard(this.getApplicationContext(), v);
    	String certName = mCertNameEdit.getEditableText().toString().trim();
    	String certNum = mCertNumEdit.getEditableText().toString().trim();
    	String verifyCode = mVCodeEdit.getEditableText().toString().trim();
    	
    	if(TextUtils.isEmpty(certName)) {
    		this.mCertNameEdit.requestFocus();
    		CustomToast.showToast(this.getApplicationContext(), ResUtil.getStringId(this.getApplicationContext(), "droi_account_sdk_cert_name_none"));
        	return;
        }
        
        if(TextUtils.isEmpty(certNum)) {
        	this.mCertNumEdit.requestFocus();
        	CustomToast.showToast(this.getApplicationContext(), ResUtil.getStringId(this.getApplicationContext(), "droi_account_sdk_cert_num_none"));
        	return;
        }
        
        if(!Utils.isIDNumber(certNum)){
        	this.mCertNumEdit.requestFocus();
        	CustomToast.showToast(this.getApplicationContext(), ResUtil.getStringId(this.getApplicationContext(), "droi_account_sdk_cert_num_lenght_error"));
        	return;
        }
        
        if (TextUtils.isEmpty(verifyCode)) {
        	this.mVCodeEdit.requestFocus();
        	CustomToast.showToast(this.getApplicationContext(), ResUtil.getStringId(this.getApplicationContext(), "droi_account_sdk_register_empty_code_error"));
        	return;
        }
        this.requestConfirm(certName, certNum, verifyCode);
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
    		int after) {
    	
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
    		int count) {
    	
    }

    @Override
    public void afterTextChanged(Editable s) {
    	
    }
    
    /**
     * Posted to the UI thread so task callbacks on any thread can call it. show is skipped when
     * the dialog is already showing or not yet created.
     */
    public void showProgress() {
    	this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(mProgressDialog != null) {
					if(!mProgressDialog.isShowing()) {
						mProgressDialog.show();
					}
				}
			}
		});
    }
    
    /**
     * Mirrors showProgress: it runs on the UI thread and dismisses only a dialog that is showing.
     */
    public void hideProgress() {
    	this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(mProgressDialog != null) {
					if(mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			}
		});
    }
    
    /**
     * Back can cancel the dialog but a touch outside cannot. No cancel listener is set, so
     * cancelling it only closes the dialog.
     */
    private void initProgressDialog() {
		this.mProgressDialog = new ProgressDialog(this, ResUtil.getStyleId(this, "DialogBaseTheme"));
		this.mProgressDialog.setMessage(getString(ResUtil.getStringId(this.getApplicationContext(), "droi_account_sdk_on_process")));
		this.mProgressDialog.setIndeterminate(true);
		this.mProgressDialog.setCanceledOnTouchOutside(false);
		this.mProgressDialog.setCancelable(true);
	}

}
