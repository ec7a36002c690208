/*
 * Screen for deleting an account: on creation it requests, through WriteOffTask with type 1001,
 * the apps tied to the account and lists their names, and the confirm button sends type 1002 to
 * perform the deletion. Outcomes and cancellation are reported to the caller's
 * DroiAuthorizeResponse before the page finishes. If the launching intent carries an
 * authorize_intent, that activity is started first and its result is forwarded instead of showing
 * the page. A broadcast receiver closes the page on a finish action, and one progress dialog
 * covers each request.
 */
package com.ixvirex.sdk.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.account.task.CheckBindableTask;
import com.ixvirex.sdk.account.task.WriteOffTask;
import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.CustomToast;
import com.ixvirex.sdk.account.util.ResUtil;
import com.ixvirex.sdk.account.util.Utils;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteOffActivity extends Activity {
    private TextView mWriteOffConfirm, mWriteOffCancel;
    private LinearLayout mAppList;
    private ProgressDialog mProgressDialog;
    /**
     * mWriteOffTask holds the single request in flight; requestData cancels it before starting
     * another.
     */
    private AsyncTask<Void, Void, String> mWriteOffTask, mGameListTask;
    private DroiAuthorizeResponse mResponse;
    private String mAppId;
    private WrapCallback mWrappedCallback;
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView; landscape keeps the theme's input mode.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(getApplicationContext(), "layout_droi_account_sdk_writeoff"));
        setupViews();
        initProgressDialog();
        StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "layout_droi_account_sdk_writeoff", "enter writeoff page");
        // Runs even when setupViews launched the authorize activity; dealAppList then returns
        // early because mAppList is still null.
        requestData(1001);
        // Registered last; onDestroy unregisters it.
        initReceiver();
    }

    private void initReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any sender of this action closes the page without notifying mResponse.
                if ("com.ixvirex.pay.action.writeoff.finish".equals(intent.getAction())) {
                    finish();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvirex.pay.action.writeoff.finish");
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void setupViews() {
        mAppId = DroiAccountSDKCoreHelper.getAppId();
        Intent intent = getIntent();
        if (intent != null) {
            mResponse = DroiAuthorizeResponse.fromIntent(intent);
            // finish() only schedules closing, so the rest of setup still runs in this call.
            if (mResponse == null) {
                finish();
            }
            mWrappedCallback = new WrapCallback(this, mResponse);
            Intent authIntent = intent.getParcelableExtra("authorize_intent");
            if (authIntent != null) {
                // Its result arrives in onActivityResult under code 1001; returning here leaves
                // the buttons and list unbound.
                startActivityForResult(authIntent, 1001);
                return;
            }
        }
        mWriteOffConfirm = findViewById(ResUtil.getId(getApplicationContext(), "droi_account_sdk_off_confirm"));
        mWriteOffConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "layout_droi_account_sdk_writeoff", "confirm write off");
                // 1002 performs the deletion; its reply is parsed by dealWriteOffData.
                requestData(1002);
            }
        });

        mWriteOffCancel = findViewById(ResUtil.getId(getApplicationContext(), "droi_account_sdk_off_cancel"));
        mWriteOffCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCancel();
            }
        });
        mAppList = findViewById(ResUtil.getId(getApplicationContext(), "droi_account_sdk_app_list"));
    }

    private void requestCancel() {
        // Going through onBackPressed sends the cancel analytics and notifies mResponse the same
        // way as the back key.
        onBackPressed();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            // 授权页的结果交给调用方，本页随之关闭
            if (mResponse != null) {
                mResponse.onAuthorizeActivityResult(resultCode, data);
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "layout_droi_account_sdk_writeoff", "cancel write off");
        // With a response, the caller hears of the cancellation before the page closes; without
        // one the default back handling alone closes it.
        if (mResponse != null) {
            mResponse.onCancel();
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a showing dialog keeps it from outliving its window.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (mWriteOffTask != null) {
            mWriteOffTask.cancel(true);
            mWriteOffTask = null;
        }
        // Balances the registration made at the end of onCreate.
        unregisterReceiver(mReceiver);

    }

    private void requestData(final int requestType) {
        // Offline, a toast is shown and nothing starts, so the progress dialog stays hidden.
        if (!Utils.isNetworkAvailable(getApplicationContext())) {
            CustomToast.showToast(getApplicationContext(), ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_network_error"));
            return;
        }
        // Only one request runs at a time: a pending one is cancelled and dropped first.
        if (mWriteOffTask != null && !mWriteOffTask.isCancelled()) {
            mWriteOffTask.cancel(true);
            mWriteOffTask = null;
        }
        showProgress();
        // getOpenIdToken is called twice, its elements 0 and 1 becoming the first two credentials;
        // requestType also decides below which handler parses the reply.
        mWriteOffTask = new WriteOffTask(requestType, Utils.getOpenIdToken(this)[0], Utils.getOpenIdToken(this)[1], mAppId, getPackageName(), new TaskListener<String>() {
            @Override
            public void onTaskPreExecute() {
            }

            @Override
            public void onTaskPostExecute(String result) {
                // Null or empty results only hide the progress; unparseable JSON is printed and
                // dropped.
                hideProgress();
                mWriteOffTask = null;
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject response = new JSONObject(result);
                        // 1001 is the app-list request; any other type, here 1002, is handled as
                        // the deletion reply.
                        if (requestType == 1001) {
                            dealAppList(response);
                        } else {
                            dealWriteOffData(response);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onTaskRunning() {

            }

            @Override
            public void onTaskCanceled() {
                // Clearing the field lets the next requestData start without cancelling anything.
                mWriteOffTask = null;
                hideProgress();

            }
        });
        mWriteOffTask.execute();
    }


    /**
     * Expects an integer result and a string desc; if either is missing, the JSONException skips
     * both the callback and finish, so the page stays open.
     */
    private void dealWriteOffData(JSONObject writeOffResult) {
        if (writeOffResult == null) {
            return;
        }

        try {
            int resultCode = writeOffResult.getInt("result");
            String resultDesc = writeOffResult.getString("desc");
            if (mResponse != null) {
                // Code 0 is success; any other code sends desc to the caller as the failure
                // message and shows it in the toast.
                if (resultCode == 0) {
                    StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "layout_droi_account_sdk_writeoff", "write off reslut is 0");
                    mResponse.onAuthorizeResult(true, "success");
                    CustomToast.showToast(WriteOffActivity.this,"删除账号成功");
                } else {
                    StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "layout_droi_account_sdk_writeoff", "write off reslut;" + resultDesc);
                    mResponse.onAuthorizeResult(false, resultDesc);
                    CustomToast.showToast(WriteOffActivity.this,resultDesc);
                }
            }
            // The page closes after any parsed reply, even when there is no response to notify.
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void dealAppList(JSONObject writeOffResult) {
        // 走授权流程时界面未初始化
        if (writeOffResult == null || mAppList == null) {
            return;
        }
        try {
            // Cleared first so a repeated load does not duplicate rows.
            mAppList.removeAllViews();
            int resultCode = writeOffResult.getInt("result");
            if (resultCode != 0) {
                StatisticsModule.getInstance().sendAppAnalyticData(getApplicationContext(), "layout_droi_account_sdk_writeoff", "write off is error");
                CustomToast.showToast(WriteOffActivity.this,"获取应用列表失败");
                return;
            }

            JSONArray apps = writeOffResult.getJSONArray("data");
            // count comes separately from the data array and only decides the tip added below.
            int gameCount = writeOffResult.getInt("count");
            TextView itemView = null;
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                // Entries without a non-empty app_name are skipped rather than shown blank.
                if (app == null || !app.has("app_name") || TextUtils.isEmpty(app.getString("app_name"))) {
                    continue;
                }
                itemView = (TextView) View.inflate(this, ResUtil.getLayoutId(getApplicationContext(), "layout_droi_account_sdk_app_list_item"), null);
                itemView.setText(app.getString("app_name"));
                mAppList.addView(itemView);
            }
            // E.g. count 8 adds one tip line formatted with 8; a count of 5 or less adds none.
            if (gameCount > 5) {
                TextView tipView = new TextView(this);
                tipView.setTextSize(10);
                tipView.setTextColor(0xFFF47424);
                tipView.setPadding(0, 10, 0, 0);
                String tipString = getString(ResUtil.getStringId(this,"droi_account_sdk_app_list_tip"),gameCount);
                tipView.setText(tipString);
                mAppList.addView(tipView);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化progress dialog
     */
    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(this, ResUtil.getStyleId(this, "DialogBaseTheme"));
        mProgressDialog.setMessage(getString(ResUtil.getStringId(getApplicationContext(), "droi_account_sdk_on_process")));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Back can dismiss the dialog; touches outside it cannot.
        mProgressDialog.setCancelable(true);
    }

    /**
     * Posted to the UI thread so task callbacks can call it from any thread; the isShowing check
     * stops a second show.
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
     * Posted the same way; does nothing when the dialog is already hidden.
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

    /**
     * Handles a certification result: with an OK error and a non-empty result it passes the result
     * to the response and finishes the activity; otherwise it logs and shows a cert error toast.
     */
    private static class WrapCallback implements DroiCallback<String> {
        private CheckBindableTask mCheckTask;
        /**
         * Starts as an empty reference, so get() returns null until the constructor replaces it.
         */
        private WeakReference<Activity> mActivityReference = new WeakReference<Activity>(null);
        private DroiError mDroiError;
        private String mCertResult;
        private Context mAppContext;
        private Activity activity;
        DroiAuthorizeResponse mResponse;

        /**
         * Dismissing a dialog reruns onCertFinish with the result and error last stored.
         */
        private DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onCertFinish();
            }
        };

        public WrapCallback(Activity activity, DroiAuthorizeResponse response) {
            this.activity = activity;
            // The application context serves the toast, which can still show after the activity is
            // gone.
            mAppContext = activity.getApplicationContext();
            mActivityReference = new WeakReference<Activity>(activity);
            mResponse = response;
        }

        @Override
        public void result(String result, DroiError error) {
            // Stored before onCertFinish because it and the dismiss listener read these fields.
            mDroiError = error;
            mCertResult = result;
            onCertFinish();
        }

        public void onCertFinish() {
            Activity activity = mActivityReference.get();
            if (activity != null) {
                ((AuthPortActivity) activity).hideProgress();
            }

            // Success needs both an OK error and a non-empty result; an OK error with an empty
            // result falls through to the toast without logging.
            if (mDroiError != null && mDroiError.isOk()) {
                if (!TextUtils.isEmpty(mCertResult)) {
                    if (mResponse != null) {
                        mResponse.onAuthorizeResult(true, mCertResult);
                    }
                    activity = mActivityReference.get();
                    if (activity != null) {
                        activity.finish();
                    }
                    return;
                }
            } else if (mDroiError == null) {
                AccountLog.w("mDroiError is null...");
            } else {
                AccountLog.w(mDroiError.getCode() + " : " + mDroiError.getAppendedMessage());
            }

            CustomToast.showToast(mAppContext, ResUtil.getStringId(mAppContext, "droi_account_sdk_cert_error"));
        }

        public void onDestroy() {
            // Cancels and drops the check task if one is set; a second call does nothing.
            if (mCheckTask != null) {
                mCheckTask.cancel(true);
                mCheckTask = null;
            }
        }

    }
}
