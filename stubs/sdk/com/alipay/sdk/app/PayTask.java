package com.alipay.sdk.app;

import android.app.Activity;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (the SDK isn't served here): it checks the order string
 * and answers as Alipay does when no payment is made. It never pays.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * @return resultStatus "4001" for an order without out_trade_no or a positive total_amount,
     *         else "4000" (payment failed), with memo and result
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> order = new HashMap<String, String>();
        for (String pair : String.valueOf(orderInfo).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    order.put(pair.substring(0, eq), "");
                }
            }
        }
        Map<String, String> result = new HashMap<String, String>();
        double amount;
        try {
            amount = Double.parseDouble(order.get("total_amount"));
        } catch (Exception e) {
            amount = 0;
        }
        String tradeNo = order.get("out_trade_no");
        if (tradeNo == null || tradeNo.isEmpty() || amount <= 0) {
            result.put("resultStatus", "4001");
            result.put("memo", "订单参数错误");
        } else {
            result.put("resultStatus", "4000");
            result.put("memo", "订单支付失败");
        }
        result.put("result", "");
        return result;
    }
}
