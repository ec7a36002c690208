/*
 * Builds the request under interface index 57 that asks for a payment result by order id. It sends
 * only the stored user id, the access token and the given orderId, with isLoginAuth 0, and the
 * base class DES3-encrypts it.
 */
package com.eltavo.pay.sdk.server.request;

import com.eltavo.pay.sdk.ZYDataManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultRequest extends BaseRequest{
	private static final short ACTION_INDEX = 57;
	private String mOrderId;
	public PayResultRequest(String OrderId){
		interfaceIndex = ACTION_INDEX;
		mOrderId = OrderId;
	}

	@Override
	protected JSONObject builderCommonParameters() {
		JSONObject jobj = new JSONObject();
		return jobj;
	}
	
	@Override
	protected String builderRequestBody(JSONObject jobj) {
		try {
			jobj.put("isLoginAuth",0);
			jobj.put("uid", ZYDataManager.getInstance().getAppDetail().getUserId());
			jobj.put("access_token", ZYDataManager.getInstance().getAppDetail().getAccessToken());
			// This key is camel-case, unlike the order_id that the recharge requests send.
			jobj.put("orderId", mOrderId);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.builderRequestBody(jobj);
	}
}
