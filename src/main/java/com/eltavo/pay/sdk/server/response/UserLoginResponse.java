/*
 * Reads a successful login reply into plain fields exposed through getters. Each field comes from
 * its own JSON key, defaulting to 0 or an empty string. On any other result, or a body that is not
 * JSON, the fields keep Java defaults, so the strings are null rather than empty.
 */
package com.eltavo.pay.sdk.server.response;

import com.eltavo.pay.sdk.server.ResultCode;
import com.eltavo.pay.sdk.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginResponse extends BaseResponse {

    private int userId;
    private int userType;
    private float balance; // 账户总余额
    private float consumeTotal; // 账户总消费
    private float rechargeTotal; // 账户总充值
    private float officialBalance; // 官方账号余额
    private float officialConsume; // 官方账号消费
    private float officialRecharge; // 官方账号充值
    private String secret;
    private int ustatus;
    private String email;
    private int estatus;

    public UserLoginResponse(NetResponse res) {
        super(res);
    }

    @Override
    void parseData(String data) {
        try {
            if (header.result == ResultCode.SUCCESS) {
                JSONObject object = new JSONObject(data);
                // JSON keys differ from field names: userId comes from "uin" and userType from
                // "utype".
                userId = JSONUtils.getInt(object, "uin", 0);
                userType = JSONUtils.getInt(object, "utype", 0);
                secret = JSONUtils.getString(object, "secret", "");
                // balance is read from "present_total", and the three official fields read the
                // "office_" keys, the same keys QueryAccountBalanceResponse uses.
                balance = JSONUtils.getFloat(object, "present_total", 0.0f);
                consumeTotal = JSONUtils.getFloat(object, "consume_total", 0.0f);
                rechargeTotal = JSONUtils.getFloat(object, "recharge_total", 0.0f);
                officialBalance = JSONUtils.getFloat(object, "office_present", 0.0f);
                officialConsume = JSONUtils.getFloat(object, "office_consume", 0.0f);
                officialRecharge = JSONUtils.getFloat(object, "office_recharge", 0.0f);
                // ustatus and estatus default to 0 when absent, the same value a failed login
                // leaves, so these getters alone cannot tell the two cases apart.
                ustatus = JSONUtils.getInt(object, "ustatus", 0);
                email = JSONUtils.getString(object, "email", "");
                estatus = JSONUtils.getInt(object, "estatus", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getUserId() {
        return userId;
    }

    public float getBalance() {
        return balance;
    }

    public float getConsumeTotal() {
        return consumeTotal;
    }

    public float getRechargeTotal() {
        return rechargeTotal;
    }

    public float getOfficialBalance() {
        return officialBalance;
    }

    public float getOfficialConsume() {
        return officialConsume;
    }

    public float getOfficialRecharge() {
        return officialRecharge;
    }

    public int getUstatus() {
        return ustatus;
    }

    public int getEstatus() {
        return estatus;
    }

    public String getEmail() {
        return email;
    }

    public int getUserType() {
        return userType;
    }

    public String getSecret() {
        return secret;
    }
}
