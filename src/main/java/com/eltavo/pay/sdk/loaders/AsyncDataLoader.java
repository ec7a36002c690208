/*
 * Adapts AsyncTask to a three-step Callback. onPrepare runs on the UI thread before the work,
 * onStart runs on the background thread, and onFinish runs back on the UI thread afterwards.
 */
package com.eltavo.pay.sdk.loaders;

import android.os.AsyncTask;

public class AsyncDataLoader extends AsyncTask<Void, Long, Object> {
    private Callback mCallback;

    public interface Callback {
        void onFinish();

        void onPrepare();

        void onStart();
    }

    public AsyncDataLoader(Callback callback) {
        setCallback(callback);
    }

    /**
     * The task's result is always null, so any output has to travel through the callback's own
     * state.
     */
    @Override
    protected Object doInBackground(Void... params) {
        if (this.mCallback != null) {
            this.mCallback.onStart();
            return null;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (this.mCallback != null) {
            this.mCallback.onFinish();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.mCallback != null) {
            this.mCallback.onPrepare();
        }
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }
}
