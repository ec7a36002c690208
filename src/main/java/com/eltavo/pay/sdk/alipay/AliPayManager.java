package com.eltavo.pay.sdk.alipay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.net.URLEncoder;
import java.util.Map;

/**
 * Hands an order to the Alipay SDK on a worker thread and tells the handler the outcome:
 * what 1 paid, 0 not known yet (the pay server is asked), 2 failed; the Bundle holds orderId,
 * price and failed_message.
 */
public class AliPayManager {
	private static final String PAID = "9000";
	private static final String PROCESSING = "8000";
	private static final String UNKNOWN = "6004";

	public static void aliPay(final Activity activity, final String orderNumber, final String propsName,
			final String amount, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String status;
				String memo;
				try {
					String orderInfo = "out_trade_no=" + URLEncoder.encode(orderNumber, "UTF-8")
							+ "&subject=" + URLEncoder.encode(propsName, "UTF-8")
							+ "&total_amount=" + URLEncoder.encode(amount, "UTF-8");
					Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
					status = result.get("resultStatus");
					memo = result.get("memo");
				} catch (Exception e) {
					status = null;
					memo = String.valueOf(e.getMessage());
				}
				Message msg = handler.obtainMessage();
				if (PAID.equals(status)) {
					msg.what = 1;
				} else if (PROCESSING.equals(status) || UNKNOWN.equals(status)) {
					msg.what = 0;
				} else {
					msg.what = 2;
				}
				Bundle data = new Bundle();
				data.putString("orderId", orderNumber);
				data.putString("price", amount);
				data.putString("failed_message", TextUtils.isEmpty(memo) ? status : memo);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}, "zy-alipay").start();
	}
}
