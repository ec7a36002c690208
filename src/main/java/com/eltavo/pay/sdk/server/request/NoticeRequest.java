/*
 * Builds the request under interface index 62 whose body holds only the platform user and token
 * read from DroiAccount.
 */
package com.eltavo.pay.sdk.server.request;

import com.ixvirex.sdk.account.DroiAccount;
import com.eltavo.pay.sdk.utils.threadpool.FormatCode;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeRequest extends BaseRequest {
	private static final short ACTION_INDEX = 62;
	private String mopenId;
	private String mtoken;
	private final String[] openIdToken;
	public NoticeRequest(String openId, String token){
		mopenId = openId;
		mtoken = token;
		interfaceIndex = ACTION_INDEX;
		// Read once here, so later account changes are not seen by this object; element 0 is
		// formatted by FormatCode.getOpenid and element 1 is sent as is.
		openIdToken = DroiAccount.getOpenIdToken();
	}

	@Override
	protected JSONObject builderCommonParameters() {
		JSONObject jobj = new JSONObject();
		return jobj;
	}

	@Override
	protected String builderRequestBody(JSONObject jobj) {
		try {
			jobj.put("platform_uin",FormatCode.getOpenid(openIdToken[0]));
			jobj.put("platform_token", openIdToken[1]);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.builderRequestBody(jobj);
	}
}
