/*
 * Builds the login check under interface index 59. Unlike the other requests it sets isLoginAuth
 * to 1 and sends the uid and token passed in instead of the stored ones, with no device fields.
 */
package com.eltavo.pay.sdk.server.request;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginCheckRequest extends BaseRequest{
	private static final short ACTION_INDEX = 59;
	// 用户id
	private int mUid;
	// token
	private String mAccessToken;
	public LoginCheckRequest(int uid, String accessToken){
		mUid = uid;
		mAccessToken = accessToken;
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
			jobj.put("isLoginAuth", 1);
			jobj.put("uid",mUid);
			jobj.put("access_token", mAccessToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.builderRequestBody(jobj);
	}
}
