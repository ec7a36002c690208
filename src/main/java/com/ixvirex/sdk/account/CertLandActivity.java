/*
 * Runs a real-name certification form where the user enters a name, an ID number and an image
 * verification code fetched from the server. Submitting runs CertTask with the open id and token
 * from Utils.getOpenIdToken, the SDK app id and this package name. When the server JSON has
 * "result" 0, WrapCallback reports success to the DroiAuthorizeResponse rebuilt from the Intent,
 * broadcasts the result within this package and finishes; other replies show a toast. An
 * "authorize_intent" extra makes the activity start that page instead and hand its result to the
 * response. Closing goes through IndulgeCurrencyActivity, whose OK result is acted on using the
 * login JSON from the LOGIN_RESULT extra.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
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

public class CertLandActivity extends Activity implements TextWatcher {

    private AutoCompleteTextView mCertNameEdit;
    private AutoCompleteTextView mCertNumEdit;
    private AutoCompleteTextView mVCodeEdit;

    /**
     * Also supplies the window token used to hide the keyboard when the code field reports
     * IME_ACTION_DONE.
     */
    private View mCertBtn;

    private ImageView mVCodeView;
    private View mVCodeViewBaffle;

    private ProgressDialog mProgressDialog;

    /**
     * At most one certification request is kept here; starting a new one cancels the previous one
     * first.
     */
    private AsyncTask<Void, Void, String> mCertTask;
    private AsyncTask<Void, Void, Bitmap> mFetchVCodeTask;

    /**
     * Built in setupViews from mResponse; CertTask success is routed through it.
     */
    private WrapCallback mWrappedCallback;
    private DroiAuthorizeResponse mResponse;
    private DroiAuthenticator mAuthenticator;

    private String mVCode = "";
    private String mAppId;

    /**
     * Static, so the image outlives a single instance until onDestroy or the next fetched image
     * recycles it.
     */
    private static Bitmap mVCodeBitmap;

    /**
     * JSON text from the LOGIN_RESULT extra, expected to hold a "userinfo" object; the "anonym"
     * entry in that object and a top-level "login_overtime" key decide how closing behaves.
     */
    private String mLoginResult;
    public static String LOGIN_RESULT="login_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        setContentView(ResUtil.getLayoutId(getApplicationContext(), "layout_droi_account_sdk_certification"));
        // Views are set up before the first code request, because the fetch callback writes to
        // mVCodeView and mVCodeViewBaffle.
        setupViews();
        initProgressDialog();
        requestImageVCode();
        // Also called here because the activity may already start in landscape, when no
        // configuration change would arrive.
        resizeActivityIfNecessary();
        StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "layout_droi_account_sdk_certification","enter cert page");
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

    private void resizeActivityIfNecessary() {
        int ori = getResources().getConfiguration().orientation ;
        if(ori == Configuration.ORIENTATION_LANDSCAPE){
            WindowManager wm =  (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            Window window = this.getWindow();
            LayoutParams params = window.getAttributes();
            // Same sizing rule as the hint screen: 80% of the display width in landscape, e.g.
            // 1440 pixels gives 1152, with the height wrapping the content.
            params.width = (int)(dm.widthPixels*0.8);
            params.height = LayoutParams.WRAP_CONTENT ;
            window.setAttributes(params);
        }else if(ori ==  Configuration.ORIENTATION_PORTRAIT){
            Window window = this.getWindow();
            LayoutParams params = window.getAttributes();
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = LayoutParams.WRAP_CONTENT ;
            window.setAttributes(params);
        }
    }

    private void setupViews() {
        mAppId = DroiAccountSDKCoreHelper.getAppId();
        Intent intent = getIntent();
        if(intent != null) {
            // The response object carries the caller's result handlers; it is read by
            // onBackPressed, onActivityResult and WrapCallback.
            mResponse = DroiAuthorizeResponse.fromIntent(intent);
            if(mResponse == null) {
                this.finish();
            }
            mWrappedCallback = new WrapCallback(this, mResponse);

            Intent redirectIntent = intent.getParcelableExtra("authorize_intent");
            if (redirectIntent != null) {
                // With a redirect the form is never set up: the return skips all view lookups, and
                // the redirect's outcome arrives in onActivityResult under request 1001.
                startActivityForResult(redirectIntent, 1001);
                return;
            }
            //获取登录返回结果
            mLoginResult=getIntent().getStringExtra(LOGIN_RESULT);
        }

        mAuthenticator=DroiAuthenticator.getInstance(this);

        mCertNameEdit = findViewById(ResUtil.getId(getApplicationContext(), "droi_account_sdk_cert_name_edit"));
        mCertNameEdit.addTextChangedListener(this);
        // Focus listeners only send analytics when a field gains focus; losing focus sends
        // nothing.
        mCertNameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "layout_droi_account_sdk_certification","certname input focus");
                }
            }
        });
        mCertNumEdit = findViewById(ResUtil.getId(getApplicationContext(), "droi_account_sdk_cert_num_edit"));
        mCertNumEdit.addTextChangedListener(this);
        mCertNumEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "layout_droi_account_sdk_certification","certnum input focus");
                }
            }
        });

        mVCodeEdit = findViewById(ResUtil.getId(getApplicationContext(), "droi_account_sdk_verify_code_edit"));
        mVCodeEdit.addTextChangedListener(this);
        mVCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed, by hiding the keyboard and returning true; any
                // other action returns false so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(mCertBtn.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    return true;
                }
                return false;
            }
        });
        // The baffle covers the code image while no image is available; the fetch callback shows
        // or hides it.
        mVCodeViewBaffle = findViewById(ResUtil.getId(getApplicationContext(), "droi_account_sdk_vcode_view_baffle"));
        mVCodeView = findViewById(ResUtil.getId(getApplicationContext(), "droi_account_sdk_vcode_image"));
        // Tapping the code image fetches a fresh code, replacing and recycling the current bitmap
        // on success.
        mVCodeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestImageVCode();
            }
        });

        TextView certText = findViewById(ResUtil.getId(getApplicationContext(), "droi_account_sdk_cert_text"));
        // The string resource is parsed with Html.fromHtml, so markup inside it is rendered as
        // styled text.
        certText.setText(Html.fromHtml(getString(ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_certification_text"))));

        mCertBtn = findViewById(ResUtil.getId(getApplicationContext(), "droi_account_sdk_cert_btn"));
        mCertBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                certConfirm(v);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            //授权页的结果交给调用方，本页随之关闭
            if (mResponse != null) {
                mResponse.onAuthorizeActivityResult(resultCode, data);
            }
            finish();
        } else if(requestCode==10006 && resultCode==RESULT_OK){

            try {
                JSONObject json=new JSONObject(mLoginResult);
                JSONObject userinfo=json.getJSONObject("userinfo");
                boolean isAnonym=false;
                // The user counts as anonymous only when "anonym" exists and is non-empty, and the
                // session counts as overtime whenever "login_overtime" exists, whatever its value.
                if (userinfo.has("anonym") && !TextUtils.isEmpty(userinfo.getString("anonym"))) {
                    isAnonym=true;
                }
                boolean isLoginOver=false;
                if (json.has("login_overtime")) {
                    isLoginOver=true;
                }
                // Anonymous and overtime broadcasts the logout action and finishes; anonymous
                // alone goes through onBackPressed, which also calls mResponse.onCancel; otherwise
                // the app detail info is removed before finishing.
                if (isAnonym && isLoginOver) {
                    Intent intent=new Intent();
                    intent.setAction("com.ixvirex.pay.action.logout");
                    sendBroadcast(intent);
                    finish();
                }else if(isAnonym){
                    onBackPressed();
                }else{
                    mAuthenticator.removeAppDetailInfo(this);
                    finish();
                }
            } catch (JSONException e) {
                // A malformed login JSON is only printed, so the activity stays open.
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same two flags as onActivityResult to pick the code for IndulgeCurrencyActivity.
     * For example, {"userinfo":{"anonym":"1"}} with no "login_overtime" gives 2005, adding
     * "login_overtime" gives 2007, and an empty or missing "anonym" gives 2006. The screen is
     * started with request 10006 so its OK result comes back to onActivityResult.
     */
    public void onClose(View view){
        try {
            JSONObject json=new JSONObject(mLoginResult);
            JSONObject userinfo=json.getJSONObject("userinfo");
            boolean isAnonym=false;
            if (userinfo.has("anonym") && !TextUtils.isEmpty(userinfo.getString("anonym"))) {
                isAnonym=true;
            }
            boolean isLoginOver=false;
            if (json.has("login_overtime")) {
                isLoginOver=true;
            }

            int result;
            if (isAnonym && isLoginOver) {
                result=2007;
            }else if (isAnonym) {
                result=2005;
            }else{
                result=2006;
            }

            Intent intent = new Intent(CertLandActivity.this, IndulgeCurrencyActivity.class);
            intent.putExtra(IndulgeCurrencyActivity.RESULT_CODE, result);
            startActivityForResult(intent, 10006);
            Utils.closeKeyboard(getApplicationContext(), view);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // The caller is told of the cancellation before super finishes the activity.
        mResponse.onCancel();
        StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "layout_droi_account_sdk_certification","click back btn");
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress dialog is dismissed so it does not outlive its window.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Because the bitmap field is static, it is also reset to null so a later instance does
        // not use a recycled image.
        if(mVCodeBitmap != null && !mVCodeBitmap.isRecycled()) {
            mVCodeBitmap.recycle();
            mVCodeBitmap = null;
        }
        // Both tasks are cancelled with interruption allowed, and the fields cleared, so no work
        // stays tied to this destroyed instance.
        if (mCertTask != null) {
            mCertTask.cancel(true);
            mCertTask = null;
        }
        if (mFetchVCodeTask != null) {
            mFetchVCodeTask.cancel(true);
            mFetchVCodeTask = null;
        }
    }

    private void requestConfirm(String certName, String certNum, String vCode) {
        // When offline the method returns before showing progress, so no dialog is left open.
        if(!Utils.isNetworkAvailable(getApplicationContext())) {
            CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_network_error"));
            return;
        }
        showProgress();
        if (mCertTask != null && !mCertTask.isCancelled()) {
            mCertTask.cancel(true);
            mCertTask = null;
        }
        // Index 0 and index 1 of Utils.getOpenIdToken are passed as separate arguments, and each
        // index comes from its own call.
        mCertTask = new CertTask(this, certName,certNum, vCode,Utils.getOpenIdToken(this)[0],Utils.getOpenIdToken(this)[1],mAppId,getPackageName(),
                new TaskListener<String>() {

                    @Override
                    public void onTaskPreExecute() {
                    }

                    @Override
                    public void onTaskRunning() {
                    }

                    @Override
                    public void onTaskPostExecute(String result) {
                        hideProgress();
                        // The field is cleared so the next submit does not try to cancel a
                        // finished task.
                        mCertTask = null;

                        // An empty result only hides the progress, with no toast and no callback.
                        if(!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject resultObj = new JSONObject(result);
                                // A missing "result" key throws JSONException and ends in the
                                // fixed fallback hint.
                                if(resultObj.getInt("result") == 0) {
                                    StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "layout_droi_account_sdk_certification","cert is result 0");
                                    // The DroiError passed here is built fresh, and onCertFinish
                                    // treats the outcome as success only if its isOk() returns
                                    // true.
                                    mWrappedCallback.result(result, new DroiError());
                                }
                                else {
                                    // Fixed fallback hint, replaced by the server's "desc" when
                                    // that key is present.
                                    String hint = "实名认证出错";
                                    if(resultObj.has("desc")) {
                                        hint = resultObj.getString("desc");
                                    }
                                    StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "layout_droi_account_sdk_certification","cert is error result;"+hint);
                                    CustomToast.showToast(getApplicationContext(), hint);
                                }
                            }catch (JSONException e) {
                                CustomToast.showToast(getApplicationContext(), "实名认证出错");
                            }
                        }
                    }

                    @Override
                    public void onTaskCanceled() {
                        //被新请求取消时字段已是新任务，不动它
                        if (mCertTask == null || mCertTask.isCancelled()) {
                            mCertTask = null;
                            hideProgress();
                        }
                    }
                });
        mCertTask.execute();
    }

    /**
     * Unlike certification, fetching a code shows no progress dialog and sends only index 1 of
     * Utils.getOpenIdToken with the app id and package name.
     */
    private void requestImageVCode() {
        if(!Utils.isNetworkAvailable(getApplicationContext())) {
            CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_network_error"));
            return;
        }
        if (mFetchVCodeTask != null && !mFetchVCodeTask.isCancelled()) {
            mFetchVCodeTask.cancel(true);
            mFetchVCodeTask = null;
        }
        mFetchVCodeTask = new GetImageVCodeTask(Utils.getOpenIdToken(this)[1],mAppId,getPackageName(), new TaskListener<Bitmap>() {

            @Override
            public void onTaskPreExecute() {
            }

            @Override
            public void onTaskRunning() {
            }

            @Override
            public void onTaskPostExecute(Bitmap result) {
                try {
                    if (result != null) {
                        if(mVCodeViewBaffle.getVisibility() == View.VISIBLE) {
                            mVCodeViewBaffle.setVisibility(View.GONE);
                        }
                        // The previous image is recycled before being replaced, so only one code
                        // bitmap is held at a time.
                        if(mVCodeBitmap != null && !mVCodeBitmap.isRecycled()) {
                            mVCodeBitmap.recycle();
                        }
                        mVCodeBitmap = result;
                        mVCodeView.setImageBitmap(mVCodeBitmap);
                    } else {
                        // On failure the baffle is shown only if no earlier image exists, so an
                        // older code stays visible; a failure toast is shown either way.
                        if(mVCodeBitmap == null) {
                            mVCodeViewBaffle.setVisibility(View.VISIBLE);
                        }

                        String hint = getString(ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_fetch_vcode_failed"));

                        CustomToast.showToast(getApplicationContext(), hint);
                    }

                }catch (Throwable t) {
                }
            }

            @Override
            public void onTaskCanceled() {
                // Clearing the field lets the next request start without trying to cancel this
                // one.
                mFetchVCodeTask = null;
            }
        });
        mFetchVCodeTask.execute();
    }

    private void certConfirm(View view) {
        StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "layout_droi_account_sdk_certification","click next btn");
        // The keyboard is closed before validation, so it stays hidden even when a field fails and
        // receives focus.
        Utils.closeKeyboard(getApplicationContext(), view);

        String certName = mCertNameEdit.getEditableText().toString().trim();
        String certNum = mCertNumEdit.getEditableText().toString().trim();
        String vcode = mVCodeEdit.getEditableText().toString().trim();

        // Checks run in screen order (name, number, ID format, code) on trimmed text; the first
        // failure focuses its field, shows a toast and stops, so at most one message appears per
        // tap.
        if(TextUtils.isEmpty(certName)) {
            mCertNameEdit.requestFocus();
            CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_cert_name_none"));
            return;
        }
        if(TextUtils.isEmpty(certNum)) {
            mCertNumEdit.requestFocus();
            CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_cert_num_none"));
            return;
        }
        // Utils.isIDNumber decides the number format; a non-empty number that fails it gets the
        // length error string.
        if(!Utils.isIDNumber(certNum)) {
            mCertNumEdit.requestFocus();
            CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_cert_num_lenght_error"));
            return;
        }
        if (TextUtils.isEmpty(vcode)) {
            mVCodeEdit.requestFocus();
            CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_register_empty_code_error"));
            return;
        }
        requestConfirm(certName, certNum, vcode);
    }


    /**
     * The three TextWatcher callbacks are registered on every input field but have empty bodies,
     * so typing triggers nothing here.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public void showProgress() {
        // Posted to the UI thread so task callbacks on any thread can call it; the isShowing guard
        // keeps repeated calls from stacking.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        });
    }

    public void hideProgress() {
        // Uses the same UI-thread posting, and dismisses only when the dialog is actually showing.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    private void initProgressDialog() {
        int theme = ResUtil.getStyleId(this, "DialogBaseTheme");
        mProgressDialog = new ProgressDialog(this, theme);
        mProgressDialog.setMessage(getString(ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_on_process")));
        mProgressDialog.setIndeterminate(true);
        // Outside touches cannot dismiss the dialog, but the back key can.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
    }

    /**
     * Adapts CertTask's success into the caller's response and a package-local broadcast, and
     * keeps the last result so it can be re-evaluated.
     */
    private class WrapCallback implements DroiCallback<String> {
        private WeakReference<Activity> mActivityReference = new WeakReference<Activity>(null);
        private Context mAppContext;
        private DroiError mDroiError;
        private String mCertResult;
        private CheckBindableTask mCheckTask;
        DroiAuthorizeResponse mResponse;
        private Activity activity;

        /**
         * Re-runs onCertFinish with the stored result and error whenever a dialog using this
         * listener is dismissed.
         */
        private DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onCertFinish();
            }
        };

        public WrapCallback(Activity hostActivity , DroiAuthorizeResponse response) {
            activity = hostActivity;
            mAppContext = hostActivity.getApplicationContext();
            // Only a weak reference is used to finish the host, so the callback does not keep it
            // from being collected.
            mActivityReference = new WeakReference<Activity>(hostActivity);
            mResponse = response ;
        }

        @Override
        public void result(String certResult, DroiError droiError) {
            mDroiError = droiError;
            mCertResult = certResult;
            onCertFinish();

        }

        /**
         * Success needs a non-null error whose isOk() is true plus a non-empty result. Then it
         * calls onAuthorizeResult(true, result) and broadcasts the "com.ixvirex.pay.action.cert"
         * action with the result under "mCertResult". It finishes the host if it is still
         * reachable.
         */
        public void onCertFinish() {
            Activity activity = mActivityReference.get();

            if(mDroiError != null && mDroiError.isOk()) {
                if(!TextUtils.isEmpty(mCertResult)) {
                    if(mResponse != null) {
                        mResponse.onAuthorizeResult(true,mCertResult);
                    }
                    Activity hostActivity = mActivityReference.get();

                    Intent intent = new Intent();
                    intent.putExtra("mCertResult",mCertResult);
                    intent.setAction("com.ixvirex.pay.action.cert");
                    // getPackageName and sendBroadcast resolve to the enclosing CertLandActivity,
                    // and setPackage limits delivery to receivers in this package.
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);

                    if (hostActivity != null) {
                        hostActivity.finish();
                    }
                    return;
                }
            } else if (mDroiError == null) {
                AccountLog.w("mDroiError is null...");
            } else {
                AccountLog.w(mDroiError.getCode() + " : " + mDroiError.getAppendedMessage());
            }
            // Every path that does not return above ends here, using the application context so
            // the toast does not depend on the activity.
            CustomToast.showToast(mAppContext, ResUtil.getStringId(mAppContext, "droi_account_sdk_cert_error"));
        }

        public void onDestroy() {
            // Cancels a held CheckBindableTask with interruption allowed and clears the field, so
            // a repeated call does nothing.
            if(mCheckTask != null) {
                mCheckTask.cancel(true);
                mCheckTask = null;
            }
        }
    }
}
