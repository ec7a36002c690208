package com.eltavo.pay.sdk.listener;

/**
 * Result of checking a uid and access token with the pay server; code "0" means valid.
 */
public interface IZYLoginCheckListener {
    void checkResult(String code, String msg);
}
