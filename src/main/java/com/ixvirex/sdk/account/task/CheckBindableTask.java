package com.ixvirex.sdk.account.task;

import android.os.AsyncTask;

/**
 * Check whether an account may bind a phone. The screens keep a field of this type and cancel it,
 * but no screen starts one, so it has no request of its own.
 */
public class CheckBindableTask extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... voids) {
        return null;
    }
}
