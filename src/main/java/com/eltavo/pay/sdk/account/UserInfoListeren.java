/*
 * Username callback; its Void return type allows only null.
 */
package com.eltavo.pay.sdk.account;

public interface UserInfoListeren {
    public Void getUsername(String username);
}
