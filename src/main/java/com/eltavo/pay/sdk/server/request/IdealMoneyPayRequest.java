/*
 * Builds the payment request under interface index 56. It adds the recharge id, extra, item name
 * and amount to the inherited device parameters, together with the stored user id and access
 * token.
 */
package com.eltavo.pay.sdk.server.request;

import com.eltavo.pay.sdk.ZYDataManager;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class IdealMoneyPayRequest extends BaseRequest{
	private static final short ACTION_INDEX = 56;
	private String muRechargeId;
	private float mAmount;
	private String mProps_name;
	private String mExtra;
	
	public IdealMoneyPayRequest(String urechargeId, String extra, String props_name, float amount){
		muRechargeId = urechargeId;
		mExtra = extra;
		mProps_name = props_name;
		mAmount = amount;
		interfaceIndex = ACTION_INDEX;
	}
	
	@Override
	protected String builderRequestBody(JSONObject jobj) {
		try {
			jobj.put("urecharge_id", muRechargeId);
			jobj.put("extra", mExtra);
			// The float goes through its decimal string first, so 0.1f is sent as 0.1 rather than
			// the 0.100000001490116... that a BigDecimal of the widened double would give.
			jobj.put("amount", new BigDecimal(String.valueOf(mAmount)));
			jobj.put("props_name", mProps_name);
			jobj.put("props_id", "2001");
			jobj.put("props_count", 1);
			jobj.put("order_id", "001");
			jobj.put("isLoginAuth", 0);
			jobj.put("uid", ZYDataManager.getInstance().getAppDetail().getUserId());
			jobj.put("access_token", ZYDataManager.getInstance().getAppDetail().getAccessToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.builderRequestBody(jobj);
	}
}
