/*
 * Fetches a strategy page URL for the given platform user id and opens it with startWebActivity.
 * An invalid or expired token yields a fixed restart message, and other errors with a response
 * show errorMsg. Each failure closes GPRS.
 */
package com.eltavo.pay.sdk.utils.async;

import android.content.Context;
import android.widget.Toast;

import com.eltavo.pay.sdk.server.KKInnerApi;
import com.eltavo.pay.sdk.server.ResultCode;
import com.eltavo.pay.sdk.server.response.StrategyResponse;
import com.eltavo.pay.sdk.utils.NetworkUtils;
import com.eltavo.pay.sdk.utils.ZYResourceUtil;

public class StrategyTask extends BaseTask {

	private Context mContext;
	
	private String mPlatformUin;
	
	private StrategyResponse mResponse;

	public StrategyTask(Context context, String platformUin) {
		super(context, context.getString(ZYResourceUtil.getString(context, "request_strategy")));
		
		mContext = context;
		mPlatformUin = platformUin;
	}

	@Override
	protected Void doInBackground(Void... params) {
		
		super.doInBackground(params);
		
		// When mIsNetworkAvailable is false, mResponse stays null and lands in the final else
		// branch, which shows no toast and only calls closeGprs.
		if(mIsNetworkAvailable){
			mResponse = KKInnerApi.getStrategyUrl(mContext, mPlatformUin);
		}

		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		
		super.onPostExecute(result);
	
		if(mResponse != null && mResponse.getResult() == ResultCode.SUCCESS){
			
			startWebActivity(mResponse.getmStrategyUrl(), mContext);
			
		} else if(mResponse != null && mResponse.getResult() == ResultCode.SYSTEM_LOGIN_TOKEN_AUTH_TOKEN_INVALID_OR_EXPIRED) {
			Toast.makeText(mContext, "请求攻略出错，请重启游戏", Toast.LENGTH_SHORT).show();
			
			NetworkUtils.closeGprs(mContext);
			
		} else {
			if (mResponse != null) {
				Toast.makeText(mContext, mResponse.getResult().errorMsg, Toast.LENGTH_SHORT).show();
			}
			
			NetworkUtils.closeGprs(mContext);
		}
	}

}
