package com.eltavo.pay.sdk.server;

import android.content.Context;

import com.ixvirex.sdk.account.TaskListener;
import com.ixvirex.sdk.account.task.AccountTask;

import java.util.Map;

/**
 * Asks the account server whether the logged-in account may go on playing (the online-time
 * check for minors and guests), a form POST to account/refreshlogin like the account SDK's
 * tasks. The listener gets the reply, {"result", "desc"}, on the UI thread.
 */
public class DroiRefreshLoginTask extends AccountTask<String> {
	private final Map<String, String> mParams;

	public DroiRefreshLoginTask(Context context, boolean isAnonym, String openId, String token,
			String appId, String packageName, TaskListener<String> listener) {
		super(listener);
		mParams = form("openid", openId, "token", token, "appid", appId, "pkg", packageName,
				"anonym", isAnonym ? "1" : "0");
	}

	@Override
	protected String request() {
		return post("account/refreshlogin", mParams);
	}
}
