/*
 * Shows a screen that asks a background register task for a new anonymous account as soon as it is
 * created, then fills the username and password fields from the JSON reply. The user can log in
 * with those credentials or save a screenshot of the page. Text watching keeps the login button
 * enabled only while both fields hold text, and onResume repeats the same check. A finished login
 * task's result string goes back to the caller in a RESULT_OK intent together with the trimmed
 * password, and the activity then finishes. Saving the screenshot first requests any permissions
 * not yet granted; if one is refused, a dialog offers to open the app's system settings page.
 */
package com.ixvirex.sdk.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvirex.sdk.account.task.DroiAnonymRegisterTask;
import com.ixvirex.sdk.account.task.DroiLoginTask;
import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.CustomToast;
import com.ixvirex.sdk.account.util.ResUtil;
import com.ixvirex.sdk.account.util.Utils;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the TextWatcher of both edit fields, so a single afterTextChanged handles
 * edits in either one.
 */
public class AnonymActivity extends Activity implements TextWatcher {
    private ScrollView mSvAnonym;
    private AutoCompleteTextView mUserNameEdit;
    private AutoCompleteTextView mPasswordEdit;
    private AlertDialog mPermissionWarningDialog = null;
    private ProgressDialog mProgressDialog = null;
    private View mDroiLoginBtn;
    private View mDroiScreenshotBtn;
    /**
     * Kept so that a repeated register request can cancel the one in flight and onDestroy can
     * cancel it; the value is whatever execute() returned on the register task.
     */
    private AsyncTask<Void, Void, String> mRegisterTask;

    private boolean hasInputUserName = false;
    private boolean hasInputPasswd = false;

    private DialogInterface.OnDismissListener mDismissListener;

    private String registerResult;

    private DroiAuthorizeResponse mResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The configuration is read after this call, so the soft-input mode below is applied only
        // when the screen ends up in portrait.
        Utils.setScreenOrientation(this);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            // hide the keyboard on entry and resize the window for it
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // The dialog must exist before registerAnonymAccount calls showProgress. setupViews must
        // also run before it, because processRegisterResult writes into the edit fields.
        initProgressDialog();
        setupViews();
        StatisticsModule.getInstance().updateSession(getApplicationContext());
        hasInputUserName = false;
        hasInputPasswd = false;
        StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),"droi_account_sdk_anonym_register","enter anonyn register page");
        // Registration runs on every creation, including recreation after a configuration change,
        // since savedInstanceState is never checked.
        registerAnonymAccount();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the same rule as afterTextChanged: the button is enabled only when both fields
        // are non-empty, so the state is consistent again when the screen returns to the
        // foreground.
        String userName = mUserNameEdit.getText().toString();
        String password = mPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            mDroiLoginBtn.setEnabled(false);
        } else {
            mDroiLoginBtn.setEnabled(true);
        }
    }

    private void setupViews(){
        // Layout and view IDs are resolved by name at runtime through ResUtil, so a renamed
        // resource is not caught at compile time.
        int layoutId = ResUtil.getLayoutId(getApplicationContext(),"layout_droi_account_sdk_anonym_login");
        setContentView(layoutId);

        mUserNameEdit = findViewById(ResUtil.getId(getApplicationContext(),"droi_account_sdk_anonym_username_edit"));
        mUserNameEdit.addTextChangedListener(this);
        mSvAnonym = findViewById(ResUtil.getId(getApplicationContext(),"sv_anonym"));

        mPasswordEdit = findViewById(ResUtil.getId(getApplicationContext(),"droi_account_sdk_anonym_password_edit"));
        mPasswordEdit.addTextChangedListener(this);
        // On Enter the listener only hides the keyboard and consumes the key by returning true, so
        // Enter never submits. The keyCode check ignores the action, so it fires on both key down
        // and key up.
        mPasswordEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(imm.isActive()){
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken() , 0) ;
                    }
                    return true;
                }
                return false;
            }
        });

        mDroiScreenshotBtn = findViewById(ResUtil.getId(getApplicationContext(),"droi_account_sdk_screenshot_btn"));
        mDroiScreenshotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),"droi_account_sdk_anonym_register","click screenshot btn");
                saveAnonymPicture();
            }
        });

        mDroiLoginBtn = findViewById(ResUtil.getId(getApplicationContext(),"droi_account_sdk_anonym_login_btn"));
        mDroiLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = mUserNameEdit.getText().toString();
                String password = mPasswordEdit.getText().toString();
                // The keyboard is closed after the task starts. The login method returns without
                // any message when either field is empty or no network is available.
                loginDroiAccountInBackground(userName, password);
                Utils.closeKeyboard(getApplicationContext(), v);
            }
        });

        TextView tipTextView = findViewById(ResUtil.getId(getApplicationContext(),"droi_account_sdk_anonym_tip"));
        tipTextView.setText(Html.fromHtml(getString(ResUtil.getStringId(getApplicationContext(),"droi_account_sdk_anonym_login_tip"))));
    }

    /**
     * Starts a DroiLoginTask with the typed credentials, the app ID from the core helper, the
     * package name and the SDK version. Only onTaskPostExecute does any work. Empty input or no
     * network returns before a task is created.
     */
    private void loginDroiAccountInBackground(String userName, String password) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)){
            return;
        }

        if (!Utils.isNetworkAvailable(AnonymActivity.this)) {
            return;
        }

        String packageName = getPackageName();
        String appId = DroiAccountSDKCoreHelper.getAppId();
        new DroiLoginTask(AnonymActivity.this, userName, password, appId, packageName, Version.SDK_VERSION, new TaskListener<String>() {
            @Override
            public void onTaskPreExecute() {

            }

            @Override
            public void onTaskCanceled() {

            }

            @Override
            public void onTaskRunning() {

            }

            @Override
            public void onTaskPostExecute(String result) {
                StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),"droi_account_sdk_anonym_register","click login btn");
                Intent intent = new Intent();
                // The raw result string is passed through unparsed, so the caller decides whether
                // the login succeeded. The password is read again from the field and trimmed, not
                // taken from the method argument.
                intent.putExtra("register_result",result);
                intent.putExtra("password",mPasswordEdit.getText().toString().trim());
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        }).execute();
    }

    /**
     * When every required permission is granted, captures the content of the ScrollView as a
     * bitmap and saves it. Otherwise it only requests the missing permissions, and the user has to
     * tap again after granting them.
     */
    private void saveAnonymPicture() {
        String[] permissions = getUnGrantedPermission(this);
        if (permissions != null) {
            // This request code must match the one checked in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions, 104477);
        } else {
            Bitmap picture = Utils.shotScrollView(mSvAnonym);
            Utils.saveImage(picture, this);
        }
    }

    /**
     * Returns the entries of Constants.DROI_PAY_PLUGIN_PERMISSIONS that are not granted, or null
     * when none are missing. Example: with two entries of which only the second is denied, the
     * result is a one-element array holding the second. Below API 23 the list is never built, so
     * null is returned and the screenshot goes ahead. An exception during the checks keeps
     * whatever was collected up to that point.
     */
    private String[] getUnGrantedPermission(Context context) {
        List<String> requestPermissionList =  null;
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            try {
                requestPermissionList = new ArrayList<>();
                for (int i = 0; i < Constants.DROI_PAY_PLUGIN_PERMISSIONS.length; i++) {
                    if (ContextCompat.checkSelfPermission(context, Constants.DROI_PAY_PLUGIN_PERMISSIONS[i])
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissionList.add(Constants.DROI_PAY_PLUGIN_PERMISSIONS[i]);
                    }
                }
            } catch (Exception e) {
            }
        }

        if (requestPermissionList != null && !requestPermissionList.isEmpty()) {
            return requestPermissionList.toArray(new String[requestPermissionList.size()]);
        } else {
            return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Builds the human-readable labels of the denied permissions through PackageManager. A
        // failed info lookup is ignored. Example: for permissions [A, B] with results [GRANTED,
        // DENIED], only B's label is appended, and no separator is added because index 1 is the
        // last one.
        if (requestCode == 104477 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StringBuilder failedPermissionlabels = new StringBuilder();
            PackageManager pm = getPackageManager();
            int length = grantResults.length;
            for (int i = 0; i < length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    String failedPermission = permissions[i];
                    PermissionInfo pInfo;
                    try {
                        pInfo = pm.getPermissionInfo(failedPermission, 0);
                        failedPermissionlabels.append(getString(pInfo.labelRes));
                    } catch (Exception e) {
                    }
                    if (i != length - 1) {
                        failedPermissionlabels.append("\r\n");
                    }
                }
            }

            String failedPermissionStr = failedPermissionlabels.toString();
            // The settings dialog is shown only when the built text is non-empty, so a result in
            // which everything was granted shows nothing.
            if (!TextUtils.isEmpty(failedPermissionStr)) {
                showDialogTipUserGoToAppSettting(failedPermissionStr);
            }

        }
    }

    /**
     * Dismisses any warning dialog that is still showing so that only one appears at a time. The
     * labels fill the placeholder of the content string. The dialog cannot be cancelled, so the
     * user must choose grant, which opens settings, or ignore.
     */
    private void showDialogTipUserGoToAppSettting(final String labels) {
        String title = getString(R.string.request_permission_failed_title);
        String content = getString(R.string.request_permission_failed_content, labels);
        if(mPermissionWarningDialog!=null && mPermissionWarningDialog.isShowing()){
            mPermissionWarningDialog.dismiss();
        }
        mPermissionWarningDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(content)
                .setPositiveButton(R.string.grant_permission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToAppSetting();
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.ignore_permission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
    }

    /**
     * Opens the system app-details screen for this package, where permissions can be granted by
     * hand. Nothing requests them again automatically after the user returns.
     */
    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Without a network, shows an error toast and fills nothing. Otherwise it shows the progress
     * dialog, cancels an earlier register task if it has not been cancelled, and runs a new task.
     * On completion the task hides the progress and parses the result; on cancellation it only
     * hides the progress.
     */
    private void registerAnonymAccount() {
        if (!Utils.isNetworkAvailable(this)){
            CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(getApplicationContext(),"droi_account_sdk_network_error"));
            return;
        }

        showProgress();
        String appId = DroiAccountSDKCoreHelper.getAppId();
        String packageName = getPackageName();
        // isCancelled is also false for a task that has already finished, and cancelling a
        // finished AsyncTask has no effect.
        if (mRegisterTask != null && !mRegisterTask.isCancelled()){
            mRegisterTask.cancel(true);
        }
        mRegisterTask = new DroiAnonymRegisterTask(AnonymActivity.this, appId, packageName, new TaskListener<String>() {
            @Override
            public void onTaskPreExecute() {

            }

            @Override
            public void onTaskCanceled() {
                hideProgress();
            }

            @Override
            public void onTaskRunning() {

            }

            @Override
            public void onTaskPostExecute(String result) {
                hideProgress();
                processRegisterResult(result);
            }
        }).execute();
    }

    /**
     * Parses the register JSON, where a "result" of 0 means success and "limit_code" defaults to 0
     * when absent. On success, "anonym" and "passwd" fill the fields, which fires afterTextChanged
     * and enables the login button. A success carrying limit_code 2004 shows a fixed long toast
     * and leaves the fields untouched. A non-zero result, a missing key, malformed JSON or an
     * empty string each log a warning and show the same error toast. The JSON-error and empty
     * paths also send an analytics event.
     */
    private void processRegisterResult(String registerResult){
        this.registerResult = registerResult;
        if (!TextUtils.isEmpty(registerResult)){
            try {
                JSONObject jsonObject = new JSONObject(registerResult);
                int result = jsonObject.getInt("result");
                int limitCode = 0;
                if(jsonObject.has("limit_code")){
                    limitCode = jsonObject.getInt("limit_code");
                }
                if (result == 0){
                    if(limitCode == 2004){
                        Toast.makeText(getApplicationContext(), "未实名账号15天内游戏只能登录一个游客账号", Toast.LENGTH_LONG).show();
                        return;
                    }
                    StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),"droi_account_sdk_anonym_register","anonym_register result 0");
                    mUserNameEdit.setText(jsonObject.getString("anonym"));
                    // Moves the cursor to the end of the generated name.
                    mUserNameEdit.setSelection(mUserNameEdit.getText().toString().length());
                    mPasswordEdit.setText(jsonObject.getString("passwd"));
                } else {
                    AccountLog.w("RegisterFailed: " + registerResult);
                    CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_anonym_get_error"));
                }
            }catch (JSONException e){
                AccountLog.w("AnonymRegisterFailed: "+registerResult);
                StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),"droi_account_sdk_anonym_register","register result get anonym account error");
                CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(getApplicationContext(),"droi_account_sdk_anonym_get_error"));
            }
        } else {
            AccountLog.w("AnonymRegisterFailed: "+registerResult);
            StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),"droi_account_sdk_anonym_register","register result get anonym account error");
            CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(getApplicationContext(),"droi_account_sdk_anonym_get_error"));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
    }

    private void initProgressDialog() {
        // Back can cancel the dialog but an outside touch cannot. Cancelling the dialog does not
        // cancel the register task.
        mProgressDialog = new ProgressDialog(this, ResUtil.getStyleId(this, "DialogBaseTheme"));
        mProgressDialog.setMessage(getString(ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_on_process")));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
    }

    /**
     * Posts through runOnUiThread so it can be called from any thread. The isShowing check makes
     * repeated calls harmless.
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
     * Mirrors showProgress: a dialog that is already hidden is left alone.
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
     * Runs for edits in either field, including the setText calls made with the register result.
     * The hasInput flags only ever change from false to true, recording that each field has held
     * text at least once.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String userName = mUserNameEdit.getText().toString();
        String password = mPasswordEdit.getText().toString();

        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)){
            mDroiLoginBtn.setEnabled(false);
        } else {
            mDroiLoginBtn.setEnabled(true);
        }

        if (!hasInputUserName && !TextUtils.isEmpty(userName)){
            hasInputUserName = true;
        }
        if (!hasInputPasswd && !TextUtils.isEmpty(password)){
            hasInputPasswd = true;
        }

    }


    /**
     * The public method with a View parameter matches the signature of a layout onClick handler.
     * It routes through onBackPressed so that the back analytics event is sent.
     */
    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity without a result having been set, so the caller receives
        // RESULT_CANCELED. The analytics call still runs afterwards.
        super.onBackPressed();
        StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(),"droi_account_sdk_anonym_register","click back btn");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing so its window is not leaked. Cancelling a
        // register task that has not completed makes AsyncTask call onCancelled instead of
        // onPostExecute.
        if(mProgressDialog !=null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
        if (mRegisterTask != null){
            mRegisterTask.cancel(true);
        }
    }
}
