/*
 * Callbacks through which a background task reports its lifecycle and typed result.
 */
package com.ixvirex.sdk.account;

public interface TaskListener<T> {

    public void onTaskPreExecute();
    public void onTaskPostExecute(T result);
    public void onTaskRunning();
    public void onTaskCanceled();

}
