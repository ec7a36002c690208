/*
 * Opens the real-name certification screens and their notices, attaching an IDroiAuthorizeResponse
 * to each intent so the screen can answer. One instance is kept per application context. Which
 * screen opens is chosen by Constants.SCREEN_ORIENTATION. For the saved login, savedLogin rebuilds
 * a login reply from the stored account and token, in the same shape that DroiAccount's callbacks
 * read.
 */
package com.ixvirex.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixvirex.account.IDroiAuthorizeResponse;
import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the real-name certification screens and their notices for the saved login.
 */
public class DroiAuthenticator {
    private static DroiAuthenticator sInstance;

    private final Context mContext;

    private DroiAuthenticator(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DroiAuthenticator getInstance(Context context) {
        // A new instance replaces the old one when the caller's application context differs, so
        // mContext always matches the latest such caller.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new DroiAuthenticator(context);
        }
        return sInstance;
    }

    /**
     * Opens certification for a login reply; the screen's answer goes out as its broadcast only.
     */
    public void intentNotification(Context context, String loginJson) {
        // wrap(null) gives a Stub whose three callbacks do nothing, since each one checks for a
        // null callback.
        startCertification(context, loginJson, DroiAccount.wrap(null));
    }

    /**
     * Opens certification for the saved login.
     */
    public void showCertHintDialog() {
        // mContext is an application context, so startCertification adds FLAG_ACTIVITY_NEW_TASK
        // here.
        intentNotification(mContext, savedLogin());
    }

    /**
     * A guest binds a phone first; the binding screen then opens certification.
     */
    public void anonymAuthCert(Activity activity) {
        Intent intent = new Intent(activity, BindPhoneVeriCodeActivity.class);
        intent.putExtra(BindPhoneVeriCodeActivity.TYPE, "anonym_login");
        new DroiAuthorizeResponse(DroiAccount.wrap(null)).fillIntent(intent);
        activity.startActivity(intent);
    }

    /**
     * Forgets the saved account.
     */
    public void removeAppDetailInfo(Context context) {
        Utils.removeAccountFromSP(context);
        Utils.removeAccountFromStorage(context);
    }

    /**
     * Opens the certification notice for the saved login.
     */
    public void goToCertHint() {
        boolean landscape = Constants.SCREEN_ORIENTATION == 1;
        Intent intent = new Intent(mContext, landscape ? CertHintLandActivity.class : CertHintPortActivity.class);
        // checkAnonymAccount is false when the SDK is not set up or the login has ended, so those
        // cases get "free_login".
        intent.putExtra(CertHintPortActivity.TYPE, DroiAccount.checkAnonymAccount() ? "anonym_login" : "free_login");
        // Needed because mContext is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    void startCertification(Context context, String loginJson, IDroiAuthorizeResponse response) {
        // Only 1 selects landscape; 0 and the initial -1, before initAccount has run, both give
        // portrait.
        boolean landscape = Constants.SCREEN_ORIENTATION == 1;
        Intent intent = new Intent(context, landscape ? CertLandActivity.class : CertPortActivity.class);
        intent.putExtra(CertPortActivity.LOGIN_RESULT, loginJson);
        // fillIntent puts the response into the intent, so the screen can reach the caller's
        // callback.
        new DroiAuthorizeResponse(response).fillIntent(intent);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The saved login in the form of a login reply.
     */
    private String savedLogin() {
        String[] account = Utils.getAccountInfo(mContext);
        String[] openIdToken = Utils.getOpenIdToken(mContext);
        JSONObject login = new JSONObject();
        try {
            JSONObject userinfo = new JSONObject();
            // A missing name is treated as empty.
            String name = TextUtils.isEmpty(account[2]) ? "" : account[2];
            boolean guest = Utils.isAnonymAccount(name);
            // Only one of username and anonym holds the name, the form DroiAccount.remembering
            // checks. For example, a guest name gives username "" and anonym set to that name.
            userinfo.put("username", guest ? "" : name);
            userinfo.put("anonym", guest ? name : "");
            userinfo.put("cardno", TextUtils.isEmpty(openIdToken[2]) ? "" : openIdToken[2]);
            // A result of 0 marks the rebuilt reply as a success.
            login.put("result", 0);
            login.put("openid", openIdToken[0]);
            login.put("token", openIdToken[1]);
            login.put("userinfo", userinfo);
        } catch (JSONException e) {
            // The object filled in so far is still returned.
            AccountLog.e(e);
        }
        return login.toString();
    }
}
