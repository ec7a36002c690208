/*
 * Runs the logout data-clearing call off the UI thread, with no dialog, no network wait and no
 * callback.
 */
package com.eltavo.pay.sdk.utils.async;

import android.os.AsyncTask;

import com.eltavo.pay.sdk.server.KKInnerApi;

public class LoginoutClearTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... params) {
        KKInnerApi.loginoutClearData();
        return null;
    }
}
