/*
 * Builds the request under interface index 16 that adds the stored user id and access token, with
 * isLoginAuth 0, to the inherited device parameters; the base class DES3-encrypts it.
 */
package com.eltavo.pay.sdk.server.request;

import com.eltavo.pay.sdk.ZYDataManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginoutRequest extends BaseRequest {

	private static final short ACTION_INDEX = 16;

	public LoginoutRequest() {
		interfaceIndex = ACTION_INDEX;
	}

	@Override
	protected String builderRequestBody(JSONObject jobj) {
		try {
			jobj.put("isLoginAuth", 0);
			jobj.put("uid",ZYDataManager.getInstance().getAppDetail().getUserId());
			jobj.put("access_token", ZYDataManager.getInstance().getAppDetail().getAccessToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.builderRequestBody(jobj);
	}
}
