/*
 * Builds the balance query under interface index 27: the stored user id and access token plus the
 * given platform user, with no device fields, DES3-encrypted by the base class.
 */
package com.eltavo.pay.sdk.server.request;

import com.eltavo.pay.sdk.ZYDataManager;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryAccountBalanceRequest extends BaseRequest {
	private static final short ACTION_INDEX = 27;
	private String mPlatformUin; //平台用户编号

	public QueryAccountBalanceRequest(String platformUin){
		mPlatformUin = platformUin;
		interfaceIndex = ACTION_INDEX;
	}

	@Override
	protected JSONObject builderCommonParameters() {
		// Empty, so only the four keys below are sent.
		JSONObject jobj = new JSONObject();
		return jobj;
	}

	@Override
	protected String builderRequestBody(JSONObject jobj) {
		try {
			jobj.put("isLoginAuth",0);
			jobj.put("uid", ZYDataManager.getInstance().getAppDetail().getUserId());
			jobj.put("access_token", ZYDataManager.getInstance().getAppDetail().getAccessToken());
			jobj.put("platform_uin", mPlatformUin);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.builderRequestBody(jobj);
	}
}
