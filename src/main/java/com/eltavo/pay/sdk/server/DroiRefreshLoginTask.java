package com.eltavo.pay.sdk.server;

import android.content.Context;
import android.os.AsyncTask;

import com.eltavo.pay.sdk.utils.ZYResourceUtil;
import com.ixvirex.sdk.account.TaskListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the account server whether the logged-in account may go on playing (the online-time
 * check for minors and guests): a form POST of openid, token, appid, packagename and anonym to
 * "refreshlogin" under the account server's URL. The listener gets the reply, {"result", "desc"},
 * or "" when the server can't be reached.
 */
public class DroiRefreshLoginTask extends AsyncTask<Void, Void, String> {
	private static final String SERVER_URL = "zy_account_server_url";
	private static final String ACTION = "refreshlogin";
	private static final int TIMEOUT_MS = 15000;

	private final Context mContext;
	private final boolean mIsAnonym;
	private final String mOpenId;
	private final String mToken;
	private final String mAppId;
	private final String mPackageName;
	private final TaskListener<String> mListener;

	public DroiRefreshLoginTask(Context context, boolean isAnonym, String openId, String token,
			String appId, String packageName, TaskListener<String> listener) {
		mContext = context.getApplicationContext();
		mIsAnonym = isAnonym;
		mOpenId = openId;
		mToken = token;
		mAppId = appId;
		mPackageName = packageName;
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		mListener.onTaskPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		mListener.onTaskRunning();
		HttpURLConnection conn = null;
		try {
			String url = mContext.getString(ZYResourceUtil.getString(mContext, SERVER_URL)) + ACTION;
			byte[] form = ("openid=" + encode(mOpenId) + "&token=" + encode(mToken) + "&appid="
					+ encode(mAppId) + "&packagename=" + encode(mPackageName) + "&anonym="
					+ (mIsAnonym ? 1 : 0)).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(form);
			os.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[512];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		mListener.onTaskPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		mListener.onTaskCanceled();
	}

	private static String encode(String value) throws Exception {
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}
}
