package com.ixvirex.sdk.account.task;

import android.os.AsyncTask;

import com.ixvirex.sdk.account.Constants;
import com.ixvirex.sdk.account.TaskListener;
import com.ixvirex.sdk.account.util.NetworkUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the account server made in the background; the listener hears of it on the UI
 * thread. The pay SDK's online-time check is one too.
 */
public abstract class AccountTask<R> extends AsyncTask<Void, Void, R> {
    private final TaskListener<R> mListener;

    protected AccountTask(TaskListener<R> listener) {
        mListener = listener;
    }

    /** Makes the request; runs in the background. */
    protected abstract R request();

    /** Form fields from name, value pairs; a null value is sent empty. */
    protected static Map<String, String> form(String... namesAndValues) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            String value = namesAndValues[i + 1];
            params.put(namesAndValues[i], value == null ? "" : value);
        }
        return params;
    }

    /** Posts the form to a path of the account server; the reply or an error reply as JSON. */
    protected static String post(String path, Map<String, String> params) {
        return NetworkUtil.postRequest(Constants.getServerUrl(path), params);
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onTaskPreExecute();
        }
    }

    @Override
    protected R doInBackground(Void... voids) {
        publishProgress();
        return request();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        if (mListener != null) {
            mListener.onTaskRunning();
        }
    }

    @Override
    protected void onPostExecute(R result) {
        if (mListener != null) {
            mListener.onTaskPostExecute(result);
        }
    }

    @Override
    protected void onCancelled() {
        if (mListener != null) {
            mListener.onTaskCanceled();
        }
    }
}
