/*
 * Builds the token request under interface index 51. The outer body holds the public key, DES key
 * and IV from the data manager, the package name and a data field. That data field is the shared
 * device parameters plus app key, IMSI, country, language, channel and, when present, the platform
 * user and token, DES3-encrypted and Base64-encoded here. Because the encrypt type is 0, the outer
 * body itself is then only Base64-encoded.
 */
package com.eltavo.pay.sdk.server.request;

import android.text.TextUtils;
import android.util.Base64;

import com.ixvirex.sdk.account.DroiAccount;
import com.eltavo.pay.sdk.ZYDataManager;
import com.eltavo.pay.sdk.crypt.DES3;
import com.eltavo.pay.sdk.utils.threadpool.FormatCode;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRequest extends BaseRequest {
	private static final short ACTION_INDEX = 51;
	private String packageName;
	private final String[] openIdToken;

	public TokenRequest(String packageName){
		interfaceIndex = ACTION_INDEX;
		this.packageName = packageName;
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
			jobj.put("publickey", mKKData.getPublicKey());
			jobj.put("sign", mKKData.getDesKey());
			jobj.put("interference", mKKData.getDesIv());
			jobj.put("packageName", packageName);
			jobj.put("isLoginAuth", 0);
			JSONObject data = super.builderCommonParameters();
			data.put("app_key", ZYDataManager.getAppKey());
			data.put("imsi", mMobileData.getImsi());  
			data.put("country", mMobileData.getCountry()); 
			data.put("language", mMobileData.getLanguage());
			data.put("channel", mKKData.getChannelId());
			// An empty or null open id leaves both platform fields out; the token is sent only
			// alongside it.
			if(!TextUtils.isEmpty(openIdToken[0])) {
				data.put("platform_uin",FormatCode.getOpenid(openIdToken[0]));
				data.put("platform_token", openIdToken[1]);
			}
			jobj.put("data", new String(Base64.encode(DES3.des3EncodeCBC(data.toString().getBytes()),Base64.NO_WRAP)));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.builderRequestBody(jobj);
	}

	@Override
	protected byte getEncryptType() {
		return 0;
	}
}
