/*
 * Verifies a login uid and access token with the server behind the base task's dialog and network
 * wait. Afterwards it either clears a one-shot pay flag, or reports the result and may show a
 * promotion dialog. From that dialog an anonymous user is sent to phone binding, whose reply
 * starts a PersonCenterTask; other users get the promotions URL in the recharge activity. The
 * activity is kept in a static field so the static helpers can reach it.
 */
package com.eltavo.pay.sdk.utils.async;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.account.DroiAccount;
import com.eltavo.pay.sdk.ZYDataManager;
import com.eltavo.pay.sdk.ZYGameManager;
import com.eltavo.pay.sdk.account.UserInfo;
import com.eltavo.pay.sdk.listener.IZYLoginCheckListener;
import com.eltavo.pay.sdk.server.KKInnerApi;
import com.eltavo.pay.sdk.server.response.LoginCheckResponse;
import com.eltavo.pay.sdk.utils.ZYResourceUtil;
import com.eltavo.pay.sdk.utils.threadpool.FormatOpenIdUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginCheckTask extends BaseTask {
    private int mUid;
    private String mAccessToken;
    private LoginCheckResponse mCheckResponse = null;
    /**
     * Static, so each new task replaces it for all instances; phone binding uses whichever
     * activity was set last.
     */
    private static Activity mActivity;

    public LoginCheckTask(Activity activity, Context context, int uid, String accessToken) {
        super(context, context.getString(ZYResourceUtil.getString(context, "zy_login_checking")));

        mUid = uid;
        mAccessToken = accessToken;
        mActivity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {

        super.doInBackground(params);

        // Without a network the check is skipped and mCheckResponse stays null.
        if (mIsNetworkAvailable) {
            mCheckResponse = KKInnerApi.getLoginCheckResponse(mUid, mAccessToken);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // When the check was started for a payment, the flag is reset and nothing else happens: no
        // dialog and no listener call.
        if (ZYGameManager.sLoginCheckForPay) {
            ZYGameManager.sLoginCheckForPay = false;
        } else {
            // The promotion dialog uses the application context and appears when the app detail's
            // flag equals 1, whatever the check result was.
            if (ZYDataManager.getInstance().getAppDetail().getGetLoginPromotionCard() == 1) {
                showActivityDialog(ZYGameManager.getApplicationContext());
            }

            IZYLoginCheckListener listener = ZYGameManager.getLoginCheckListener();
            // The listener hears nothing when the request was skipped or returned null.
            if (listener != null && mCheckResponse != null) {
                listener.checkResult(mCheckResponse.getCode(), mCheckResponse.getMessage());
            }
        }
    }

    private static void showActivityDialog(final Context context) {

        final Dialog dialog = new Dialog(context, ZYResourceUtil.getStyle(context, "AccountDialog"));
        dialog.setContentView(ZYResourceUtil.getLayout(context, "zy_pay_vouchers_dialog"));
        TextView entry = dialog.findViewById(ZYResourceUtil.getId(context, "zy_voucher_entry"));
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anonymous users log an analytics event and go to phone binding. Other users open
                // the promotions URL with no payment params.
                if (ZYGameManager.isAnonymysLogin()) {
                    DroiAccount.sendAppAnalyticData(context, "droi_pay_sdk_center",
                            "droi_center_bindphone_click");
                    popupBindAnonymousPhone(context);
                    dialog.dismiss();
                } else {
                    startRechargeActivity(null, ZYDataManager.getInstance().getAppDetail().getUserPromotionsUrl(), context);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    private static void popupBindAnonymousPhone(final Context context) {
        DroiAccount.bindMobileForAnonymAccount(mActivity, new DroiCallback<String>() {
            @Override
            public void result(String s, DroiError droiError) {

                // The reply is read as JSON with openid, token and a userinfo object holding
                // nickname and username. A missing key throws JSONException, which is printed and
                // stops the remaining steps.
                if (!TextUtils.isEmpty(s.toString())) {
                    try {
                        JSONObject object = new JSONObject(s.toString());
                        String wxOPenId = object.getString("openid");
                        String token = object.getString("token");
                        JSONObject userInfo = object.getJSONObject("userinfo");
                        String[] wxInfo = DroiAccount.getOpenIdToken();

                        String wechatName = userInfo.getString("nickname");
                        String userName = userInfo.getString("username");
                        // The username is stored globally before the person-center task starts on
                        // the shared thread pool. That task gets the first element of
                        // getOpenIdToken, passed through FormatOpenIdUtils.
                        ZYGameManager.setUserName(userName);
                        UserInfo user = new UserInfo();
                        user.setUsername(userName);

                        PersonCenterTask personCenterTask =
                                new PersonCenterTask(context, FormatOpenIdUtils.getOpenid(wxInfo[0]));

                        personCenterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

    }

}
