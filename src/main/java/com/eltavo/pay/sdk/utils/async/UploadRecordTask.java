/*
 * Runs KKInnerApi.getRecordIndex off the main thread while the static
 * KKInnerApi.mIsUploadRecordRunning flag is set. Afterwards it clears the flag and calls uploadLog
 * when a network is available.
 */
package com.eltavo.pay.sdk.utils.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.eltavo.pay.sdk.server.KKInnerApi;
import com.eltavo.pay.sdk.utils.NetworkUtils;

public class UploadRecordTask extends AsyncTask<Void,Void,Object> {

	private Context mContext;
	private String TAG = "UploadRecordTask";

	public UploadRecordTask(Context context) {
		mContext = context;
	}

	@Override
	protected Object doInBackground(Void... params) {

		try {
			KKInnerApi.mIsUploadRecordRunning = true;
			// Any exception is logged and swallowed, so onPostExecute still runs and clears the
			// flag; the returned object is ignored there.
			return 	KKInnerApi.getRecordIndex(mContext);
		} catch (Exception e) {
			Log.i(TAG," UploadRecordTask exception !!");
		}

		return null;
	}

	@Override
	protected void onPostExecute(Object o) {
		KKInnerApi.mIsUploadRecordRunning = false;
		
		if (NetworkUtils.isNetworkAvailable(mContext)) {
			KKInnerApi.uploadLog(mContext);
		}
	}
}
