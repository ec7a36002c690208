/*
 * Base task that forwards each PlusAsyncTask phase to a LoaderListener and stops forwarding once
 * the task is interrupted.
 */
package com.eltavo.pay.sdk.loaders;

import com.eltavo.pay.sdk.utils.async.PlusAsyncTask;

public class Loader extends PlusAsyncTask {
    /**
     * Volatile because the interrupt can set it on one thread while doInBackground and
     * onPostExecute read it on others.
     */
    protected volatile boolean mCanceled;
    private LoaderListener mLoaderListener;

    public interface LoaderListener {
        Object doInBackground(Object... datas);

        void onAsyncThreadInterrupt(String taskTag);

        void onPostExecute(String taskTag, Object result);

        void onPreExecute();
    }

    /**
     * The listener must be non-null because every phase dereferences it.
     */
    public Loader(LoaderListener listener) {
        this.mLoaderListener = listener;
    }

    @Override
    public void onPreExecute() {
        this.mLoaderListener.onPreExecute();
        super.onPreExecute();
    }

    @Override
    public Object doInBackground(Object... datas) {
        // A cancellation before the work starts skips the listener and yields null.
        if (!this.mCanceled) {
            return this.mLoaderListener.doInBackground(datas);
        }
        return null;
    }

    @Override
    public void onPostExecute(String taskTag, Object result) {
        if (!this.mCanceled) {
            this.mLoaderListener.onPostExecute(taskTag, result);
        }
        super.onPostExecute(taskTag, result);
    }

    @Override
    public void onAsyncThreadInterrupt(String taskTag) {
        this.mCanceled = true;
        this.mLoaderListener.onAsyncThreadInterrupt(taskTag);
        super.onAsyncThreadInterrupt(taskTag);
    }
}
