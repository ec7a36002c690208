/*
 * Builds the login request under interface index 3, adding user name, password and login type to
 * the inherited device parameters; the base class DES3-encrypts the whole body before the Base64
 * step.
 */
package com.eltavo.pay.sdk.server.request;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginRequest extends BaseRequest {

	private static final short ACTION_INDEX = 3;

	private String userName;

	private String password;

	private int loginType;
	
	public UserLoginRequest(String userName,String password,int loginType){
		this.userName = userName;
		this.password = password;
		this.loginType = loginType;
		interfaceIndex = ACTION_INDEX;
	}

	@Override
	protected String builderRequestBody(JSONObject jobj) {
		try {
			jobj.put("uname", userName);
			jobj.put("upwd", password);
			jobj.put("login_type", loginType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.builderRequestBody(jobj);
	}

}
