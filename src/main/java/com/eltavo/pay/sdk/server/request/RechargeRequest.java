/*
 * Builds the request under interface index 53 that sends the stored user id and access token, the
 * app id and a literal extra value, with no device fields. The uid is also written to the error
 * log.
 */
package com.eltavo.pay.sdk.server.request;

import android.util.Log;

import com.eltavo.pay.sdk.ZYDataManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeRequest extends BaseRequest {
	private static final short ACTION_INDEX = 53;

	public RechargeRequest(){
		interfaceIndex = ACTION_INDEX;
	}

	@Override
	protected JSONObject builderCommonParameters() {
		JSONObject jobj = new JSONObject();
		return jobj;
	}

	@Override
	protected String builderRequestBody(JSONObject jobj) {
		try {
			jobj.put("isLoginAuth", 0);
			jobj.put("uid", ZYDataManager.getInstance().getAppDetail().getUserId());
			jobj.put("access_token", ZYDataManager.getInstance().getAppDetail().getAccessToken());
			Log.e("pay", "uid..." + ZYDataManager.getInstance().getAppDetail().getUserId());
			jobj.put("appid", ZYDataManager.getAppId());
			// The value is the literal string extra, not a value from the caller.
			jobj.put("extra", "extra");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.builderRequestBody(jobj);
	}
}
