/*
 * Builds the recharge request under interface index 30 on top of the inherited device parameters.
 * It adds the caller's recharge id, extra, mode, amount, item name and account balance, fixed item
 * and order values, and the stored user id and access token.
 */
package com.eltavo.pay.sdk.server.request;

import com.eltavo.pay.sdk.ZYDataManager;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeUrlRequest extends BaseRequest {
	private static final short ACTION_INDEX = 30;
	private String uRechargeId; // 该订单用户产生的唯一ID
	private String extra;
	private int rechargeMode; // 充值方式
	private float amount;
	private String props_name;
	private float mAccountBalance;

	public RechargeUrlRequest(String urechargeId, String extra,
			int rechargeMode,float amount, String props_name, float accountBalance) {
		this.uRechargeId = urechargeId;
		this.extra = extra;
		this.rechargeMode = rechargeMode;
		this.amount = amount;
		interfaceIndex = ACTION_INDEX;
		this.props_name = props_name;
		mAccountBalance = accountBalance;
	}

	@Override
	protected String builderRequestBody(JSONObject jobj) {
		try {
			jobj.put("urecharge_id", uRechargeId);
			jobj.put("extra", extra);
			jobj.put("mode", rechargeMode);
			// Both money values go through String.valueOf, so a float such as 9.9f is sent as 9.9
			// and not as its widened double expansion.
			jobj.put("amount", new BigDecimal(String.valueOf(amount)));
			jobj.put("props_name",props_name);
			// The item id, item count and order id are constants, the same ones the ideal-money
			// payment sends.
			jobj.put("props_id", "2001");
			jobj.put("props_count", 1);
			jobj.put("order_id", "001");
			jobj.put("login_type", 0);
			jobj.put("currency_amount", new BigDecimal(String.valueOf(mAccountBalance)));
			jobj.put("isLoginAuth", 0);
			jobj.put("uid", ZYDataManager.getInstance().getAppDetail().getUserId());
			jobj.put("access_token", ZYDataManager.getInstance().getAppDetail().getAccessToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return super.builderRequestBody(jobj);
	}

}
