/*
 * Callback interface with a single no-argument method, isBindPhone.
 */
package com.eltavo.pay.sdk.listener;

public interface DABindPhoneListener {
    void isBindPhone();
}
