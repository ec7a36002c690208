package com.eltavo.pay.sdk.server;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvirex.sdk.account.Constants;
import com.ixvirex.sdk.account.TaskListener;
import com.ixvirex.sdk.account.util.NetworkUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks the account server whether the logged-in account may go on playing (the online-time
 * check for minors and guests), a form POST to account/refreshlogin like the account SDK's
 * tasks. The listener gets the reply, {"result", "desc"}, on the UI thread.
 */
public class DroiRefreshLoginTask extends AsyncTask<Void, Void, String> {
	private final Map<String, String> mParams = new LinkedHashMap<>();
	private final TaskListener<String> mListener;

	public DroiRefreshLoginTask(Context context, boolean isAnonym, String openId, String token,
			String appId, String packageName, TaskListener<String> listener) {
		mParams.put("openid", openId == null ? "" : openId);
		mParams.put("token", token == null ? "" : token);
		mParams.put("appid", appId == null ? "" : appId);
		mParams.put("pkg", packageName == null ? "" : packageName);
		mParams.put("anonym", isAnonym ? "1" : "0");
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		mListener.onTaskPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		return NetworkUtil.postRequest(Constants.getServerUrl("account/refreshlogin"), mParams);
	}

	@Override
	protected void onPostExecute(String result) {
		mListener.onTaskPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		mListener.onTaskCanceled();
	}
}
