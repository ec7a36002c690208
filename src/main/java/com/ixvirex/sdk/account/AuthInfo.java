/*
 * Holds the parameters of an authorization request and either carries them between components as
 * Intent extras or turns them into the query of the authorize page URL. The constructor supplies
 * defaults: a random UUID when state is null or blank, and the default Locale's string when
 * language is null or blank. fillIntent and fromIntent use the same extra keys, so an instance
 * written by one is rebuilt by the other, with the auth type handled by AuthType's own intent
 * methods.
 */
package com.ixvirex.sdk.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvirex.sdk.account.util.AccountLog;

import java.util.Locale;
import java.util.UUID;

public class AuthInfo {
	private String mDeviceId = null;
	private String mAppKey = null;
	private AuthType mAuthType = null;
	private String mState = null;
	private String mPackageName =null;
	private String mAuthUrlCache = null;
	private String mPageStyle = null;
	private String mLanguage = null;

	/**
	 * Private and always throwing, so the only way to build an instance is the full constructor.
	 */
	private AuthInfo() {
		throw new RuntimeException("The constructor of 'AuthInfo' need parameters !");
	}

	public AuthInfo(String deviceId, String appKey, AuthType type, String state, String packageName,String pageStyle,String language) {
		this.mDeviceId = deviceId;
		this.mAppKey = appKey;
		this.mAuthType = type;
		if (state == null || TextUtils.isEmpty(state.trim())) {
			mState = UUID.randomUUID().toString();
		} else {
			mState = state;
		}

		if (language != null && !TextUtils.isEmpty(language.trim())) {
			mLanguage = language;
		} else {
			Locale locale = Locale.getDefault();
			if (locale != null) {
				mLanguage = locale.toString();
			}
		}
		this.mPackageName = packageName;
		this.mPageStyle = pageStyle;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public String getState() {
		return mState;
	}

	/**
	 * Falls back to the AUTH_TOKEN response type when no type was given, although toAuthUrl leaves
	 * out response_type entirely in that case.
	 */
	public String getResponseType() {
		if (mAuthType != null) {
			return mAuthType.getResponseType();
		} else {
			return AuthType.AUTH_TOKEN.getResponseType();
		}
	}


	/**
	 * device_id is always present and set to an empty string when unknown. Every other parameter
	 * is added only when it is non-empty or non-null. The page style goes only into intents, never
	 * into the URL. The built URL is logged at info level.
	 */
	public String toAuthUrl(Context context) {
		Uri.Builder builder = Uri.parse("https://auth.example:10443/oauth/ui_authorize").buildUpon();
		if (!TextUtils.isEmpty(mDeviceId)) {
			builder.appendQueryParameter("device_id", mDeviceId);
		} else {
			builder.appendQueryParameter("device_id", "");
		}
		if (!TextUtils.isEmpty(mAppKey)) {
			builder.appendQueryParameter("app_id", mAppKey);
		}
		if (mAuthType != null) {
			builder.appendQueryParameter("response_type", mAuthType.getResponseType());
		}
		if (!TextUtils.isEmpty(mState)) {
			builder.appendQueryParameter("state", mState);
		}
		if(!TextUtils.isEmpty(mPackageName)){
			builder.appendQueryParameter("package_name",mPackageName);
		}
		if(!TextUtils.isEmpty(mLanguage)){
			builder.appendQueryParameter("language",mLanguage);
		}
		AccountLog.i("loginUrl: " + builder.toString());
		return builder.toString();
	}


	public void fillIntent(Intent intent) {
		intent.putExtra("device_id", mDeviceId);
		intent.putExtra("app_id", mAppKey);
		intent.putExtra("state", mState);
		intent.putExtra("package_name", mPackageName);
		if (!TextUtils.isEmpty(mPageStyle)) {
			intent.putExtra("page_style", mPageStyle);
		}
		if (!TextUtils.isEmpty(mLanguage)) {
			intent.putExtra("language", mLanguage);
		}
		mAuthType.fillIntent(intent);
	}

	/**
	 * Missing extras come back as null, so the constructor regenerates the state and language
	 * defaults. A non-blank state survives a round trip unchanged.
	 */
	public static AuthInfo fromIntent(Intent intent) {
		String deviceId = intent.getStringExtra("device_id");
		String appKey = intent.getStringExtra("app_id");
		String state = intent.getStringExtra("state");
		String packageName = intent.getStringExtra("package_name");
		String pageStyle = intent.getStringExtra("page_style");
		String language = intent.getStringExtra("language");
		AuthType type = AuthType.fromIntent(intent);
		return new AuthInfo(deviceId, appKey, type, state, packageName,pageStyle,language);
	}
}
