/*
 * Builds the request under interface index 55 with the app id, the given platform user, the host
 * app and SDK versions, and the stored user id and access token, DES3-encrypted by the base class.
 */
package com.eltavo.pay.sdk.server.request;

import android.content.Context;

import com.eltavo.pay.sdk.Version;
import com.eltavo.pay.sdk.ZYDataManager;
import com.eltavo.pay.sdk.utils.KKUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StrategyRequest extends BaseRequest {
	private static final short ACTION_INDEX = 55;
	private Context mContext;
	private String mPlatformUin;

	public StrategyRequest(Context context, String platformUin){
		mContext = context;
		mPlatformUin = platformUin;

		interfaceIndex = ACTION_INDEX;
	}

	@Override
	protected JSONObject builderCommonParameters() {
		// Returning an empty object drops the shared device fields that BaseRequest would
		// otherwise supply.
		JSONObject jobj = new JSONObject();
		return jobj;
	}

	@Override
	protected String builderRequestBody(JSONObject jobj) {
		// Any exception stops the filling at that key; the keys already added are still serialized
		// and sent.
		try {
			jobj.put("appid", ZYDataManager.getAppId());
			jobj.put("platfrom_uin", mPlatformUin);
			jobj.put("app_version", KKUtils.getAppVersionName(mContext));
			jobj.put("sdk_version", Version.SDK_VERSION);
			jobj.put("isLoginAuth", 0);
			jobj.put("uid", ZYDataManager.getInstance().getAppDetail().getUserId());
			jobj.put("access_token", ZYDataManager.getInstance().getAppDetail().getAccessToken());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.builderRequestBody(jobj);
	}
}
