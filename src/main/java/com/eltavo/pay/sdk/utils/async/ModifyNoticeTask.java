/*
 * Fetches a notice for an openid and token after the base task's network wait; the base dialog is
 * created with a null message. The response is kept in noticeResponse, and onPostExecute only
 * dismisses the dialog.
 */
package com.eltavo.pay.sdk.utils.async;

import android.content.Context;

import com.eltavo.pay.sdk.server.KKInnerApi;
import com.eltavo.pay.sdk.server.response.NoticeResponse;

public class ModifyNoticeTask extends BaseTask {
    private NoticeResponse noticeResponse;
    private Context mContext;
    private String mopenId;
    private String mToken;
    public ModifyNoticeTask(Context context , String openid , String token) {
        super(context, null);
        mContext = context;
        mToken = token;
        mopenId = openid;
    }

    @Override
    protected Void doInBackground(Void... params) {
        super.doInBackground(params);

        if (mIsNetworkAvailable)
            noticeResponse = KKInnerApi.getNoticeResponse(mContext , mopenId , mToken);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
