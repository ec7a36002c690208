/*
 * Callback that receives a UserInfo together with a message string.
 */
package com.eltavo.pay.sdk.listener;

import com.eltavo.pay.sdk.account.UserInfo;

public interface DAStateListener {
    void isLogined(UserInfo userInfo, String message);
}
