/*
 * Builds the request sent under interface index 61. Its body carries the stored user id and access
 * token, the app id, the channel and platform user passed in, and the host app and SDK versions.
 * The base class serializes it and, with the inherited encrypt type, DES3-encrypts it.
 */
package com.eltavo.pay.sdk.server.request;

import android.content.Context;

import com.eltavo.pay.sdk.Version;
import com.eltavo.pay.sdk.ZYDataManager;
import com.eltavo.pay.sdk.utils.KKUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRequest extends BaseRequest {
	private Context mContext;
	private String mChannelId;
	private String mPlatformUin;
	private static final short ACTION_INDEX = 61;

	public ActivityRequest(Context context, String channelId, String platformUin){
		mContext = context;
		mChannelId = channelId;
		mPlatformUin = platformUin;
		interfaceIndex = ACTION_INDEX;
	}

	@Override
	protected JSONObject builderCommonParameters() {
		// Returns an empty object, so none of the shared device fields such as IMEI, model and
		// network are sent.
		JSONObject jobj = new JSONObject();
		return jobj;
	}

	@Override
	protected String builderRequestBody(JSONObject jobj) {
		try {
			jobj.put("isLoginAuth", 0);
			jobj.put("uid", ZYDataManager.getInstance().getAppDetail().getUserId());
			jobj.put("access_token", ZYDataManager.getInstance().getAppDetail().getAccessToken());
			jobj.put("appid", ZYDataManager.getAppId());
			jobj.put("channel_id", mChannelId);
			jobj.put("platfrom_uin", mPlatformUin);
			jobj.put("app_version", KKUtils.getAppVersionName(mContext));
			jobj.put("sdk_version", Version.SDK_VERSION);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.builderRequestBody(jobj);
	}
}
