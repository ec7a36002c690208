/*
 * Base ITaskRunnable that leaves onStart abstract and gives empty default handlers for stop,
 * pause, continue and complete.
 */
package com.eltavo.pay.sdk.utils.threadpool;

public abstract class ATaskRunnable implements ITaskRunnable {

    @Override
    public abstract Object onStart(Object... param);

    @Override
    public void onStop(String message) {

    }

    @Override
    public void onPause(String message) {

    }

    @Override
    public void onContinue(String message) {

    }

    @Override
    public void onComplete(Object resultObj, TaskThread thread) {

    }

}
