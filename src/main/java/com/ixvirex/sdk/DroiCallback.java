package com.ixvirex.sdk;

/**
 * Callback of an asynchronous SDK call: the result and the error, which isOk() on success.
 */
public interface DroiCallback<T> {
    void result(T result, DroiError error);
}
