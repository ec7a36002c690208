package com.eltavo.pay.sdk.listener;

import com.eltavo.pay.sdk.entity.PayParams;

/**
 * Outcome of a payment: success with the pay server's order id, or fail with a reason.
 */
public interface ZYRechargeListener {
    void success(PayParams params, String zyOrderId);

    void fail(PayParams params, String msg);
}
