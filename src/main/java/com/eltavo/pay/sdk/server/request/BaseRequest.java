/*
 * Base for every server request: a subclass sets interfaceIndex in its constructor and overrides
 * builderCommonParameters and builderRequestBody to shape the JSON. getEncryptData calls the two
 * builders in that order, passes the string through encrypt, and Base64-encodes the result without
 * line breaks. randomNum, sdkVersion and encryptionType are filled once, at construction.
 */
package com.eltavo.pay.sdk.server.request;

import android.os.Build;
import android.util.Base64;

import com.eltavo.pay.sdk.MobileData;
import com.eltavo.pay.sdk.ZYDataManager;
import com.eltavo.pay.sdk.crypt.DES3;
import com.eltavo.pay.sdk.server.RequestBuilderHelper;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {
	protected static final int ANDROID = 1;
	protected ZYDataManager mKKData = ZYDataManager.getInstance();
	protected MobileData mMobileData = MobileData.getInstance();
	public static final String TAG = "BaseRequest";
	public short interfaceIndex; 			
	public short randomNum;					
	public short sdkVersion;					
	public byte encryptionType = 0x00;	
	public byte[] reserve = new byte[21];

	public BaseRequest(){
		// getEncryptType is virtual, so a subclass override already decides this byte here. An
		// override must not read subclass fields, because they are still unset at this point.
		encryptionType = getEncryptType();
		randomNum = RequestBuilderHelper.generateRandomShort();
		sdkVersion = ZYDataManager.SDK_VERSION;
	}

	protected JSONObject builderCommonParameters(){
		JSONObject jobj = null;
		try {
			jobj = new JSONObject();
			jobj.put("appid", ZYDataManager.getAppId());
			jobj.put("IMEI", mMobileData.getImei());
			jobj.put("os", ANDROID);
			jobj.put("model", Build.MODEL);
			jobj.put("version", Build.VERSION.RELEASE);
			jobj.put("network", mMobileData.getNetworkType());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jobj;
	}

	public byte[] getEncryptData() throws Exception{
		String data = builderRequestBody(builderCommonParameters());

		// If DES3 encoding throws, encrypt returns the plain bytes, so the Base64 then wraps
		// unencrypted JSON.
		data = new String(Base64.encode(encrypt(data),Base64.NO_WRAP));
		return data.getBytes();
	}

	// 2 = DES3 encryption
	private byte[] encrypt(String data){
		byte[] encrypt = data.getBytes();
		if(getEncryptType() == 2){
			try {
				encrypt = DES3.des3EncodeCBC(encrypt);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return encrypt;
	}

protected String builderRequestBody(JSONObject jobj) {
	return jobj.toString();
}

protected byte getEncryptType(){
	return 2;
}
}
