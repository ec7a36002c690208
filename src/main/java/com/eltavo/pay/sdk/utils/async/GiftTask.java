/*
 * Fetches a gift page URL for a channel and platform user behind the base task's dialog and
 * network wait. Once the dialog is gone, it opens the page or shows the failure.
 */
package com.eltavo.pay.sdk.utils.async;

import android.content.Context;
import android.widget.Toast;

import com.eltavo.pay.sdk.server.KKInnerApi;
import com.eltavo.pay.sdk.server.ResultCode;
import com.eltavo.pay.sdk.server.response.GiftResponse;
import com.eltavo.pay.sdk.utils.NetworkUtils;
import com.eltavo.pay.sdk.utils.ZYResourceUtil;

public class GiftTask extends BaseTask {
    private Context mContext;
    private GiftResponse mResponse;
    private String mChannelId;
    private String mPlatformUin;

    public GiftTask(Context context, String channelId, String platformUin) {
        super(context, context.getString(ZYResourceUtil.getString(context, "request_gift")));
        mContext = context;
        mChannelId = channelId;
        mPlatformUin = platformUin;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Sets mIsNetworkAvailable; while that stays false, no request is made and mResponse stays
        // null.
        super.doInBackground(params);

        if (mIsNetworkAvailable) {
            mResponse = KKInnerApi.getGiftUrl(mContext, mChannelId, mPlatformUin);
        }

        return null;

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Success opens the gift URL through startWebActivity, which also raises the static
        // float-view flag.
        if (mResponse != null && mResponse.getResult() == ResultCode.SUCCESS) {
            startWebActivity(mResponse.getmGiftUrl(), mContext);
        } else if (mResponse != null && mResponse.getResult() == ResultCode.SYSTEM_LOGIN_TOKEN_AUTH_TOKEN_INVALID_OR_EXPIRED) {
            Toast.makeText(mContext, "请求礼包出错，请重启游戏", Toast.LENGTH_SHORT).show();
            NetworkUtils.closeGprs(mContext);
        } else {
            // no response when the network never came up
            if (mResponse != null) {
                Toast.makeText(mContext, mResponse.getResult().errorMsg, Toast.LENGTH_SHORT).show();
            }
            // Mobile data is closed on each non-success path, including when there was no
            // response.
            NetworkUtils.closeGprs(mContext);
        }
    }

}
