/*
 * Initialization callback where iniFail carries a message and iniSuccess carries the UserInfo.
 */
package com.eltavo.pay.sdk.listener;

import com.eltavo.pay.sdk.account.UserInfo;

public interface ZYInitListener {
    void iniFail(String msg);

    void iniSuccess(UserInfo userInfo);
}
