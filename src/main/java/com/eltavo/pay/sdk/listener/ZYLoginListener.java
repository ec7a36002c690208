/*
 * Callback interface with login and logout notifications that take no arguments.
 */
package com.eltavo.pay.sdk.listener;

public interface ZYLoginListener {
    void login();

    void logout();
}
