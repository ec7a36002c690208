/*
 * Abstract base holding a cancel flag that stays true once set.
 */
package com.eltavo.pay.sdk.listener;

public abstract class ZYListener {
    private boolean isCanceled;

    public void cancel() {
        this.isCanceled = true;
    }

    public boolean isCanceled() {
        return this.isCanceled;
    }
}
