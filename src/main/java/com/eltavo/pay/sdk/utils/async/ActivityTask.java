/*
 * Requests an activity page URL for a channel and platform user in the background, behind the base
 * task's progress dialog and network wait. On the UI thread it then opens the page or reports the
 * failure.
 */
package com.eltavo.pay.sdk.utils.async;

import android.content.Context;
import android.widget.Toast;

import com.eltavo.pay.sdk.server.KKInnerApi;
import com.eltavo.pay.sdk.server.ResultCode;
import com.eltavo.pay.sdk.server.response.ActivityResponse;
import com.eltavo.pay.sdk.utils.NetworkUtils;
import com.eltavo.pay.sdk.utils.ZYResourceUtil;

public class ActivityTask extends BaseTask {
    private Context mContext;
    private ActivityResponse mResponse;
    private String mChannelId;
    private String mPlatformUin;

    public ActivityTask(Context context, String channelId, String platformUin) {
        super(context, context.getString(ZYResourceUtil.getString(context, "request_gift")));
        mContext = context;
        mChannelId = channelId;
        mPlatformUin = platformUin;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Must run first: it sets mIsNetworkAvailable, waiting up to about ten seconds after
        // switching mobile data on.
        super.doInBackground(params);

        if (mIsNetworkAvailable) {
            mResponse = KKInnerApi.getActivityUrl(mContext, mChannelId, mPlatformUin);
        }

        return null;

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // By now super has dismissed the dialog. Success opens the URL in the full-screen recharge
        // activity through startWebActivity, which also raises the static float-view flag.
        if (mResponse != null && mResponse.getResult() == ResultCode.SUCCESS) {
            startWebActivity(mResponse.getActivityUrl(), mContext);
        } else if (mResponse != null && mResponse.getResult() == ResultCode.SYSTEM_LOGIN_TOKEN_AUTH_TOKEN_INVALID_OR_EXPIRED) {
            Toast.makeText(mContext, "请求活动出错，请重试", Toast.LENGTH_SHORT).show();
            // Every path except success closes mobile data again.
            NetworkUtils.closeGprs(mContext);
        } else {
            // no response when the network never came up
            if (mResponse != null) {
                Toast.makeText(mContext, mResponse.getResult().errorMsg, Toast.LENGTH_SHORT).show();
            }
            NetworkUtils.closeGprs(mContext);
        }

    }

}
