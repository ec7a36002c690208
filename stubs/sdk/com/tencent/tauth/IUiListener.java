package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ SDK (not served by any registry): answer of a QQ request.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
