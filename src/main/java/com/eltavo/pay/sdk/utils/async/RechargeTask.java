/*
 * Requests a recharge web URL with no order attached and opens it through startRechargeActivity
 * with null pay params. Failures appear as toasts rather than listener calls. An invalid or
 * expired login token gets a fixed restart-the-game message, and other errors show and log the
 * server's errorMsg. Both failure branches close GPRS.
 */
package com.eltavo.pay.sdk.utils.async;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.eltavo.pay.sdk.server.KKInnerApi;
import com.eltavo.pay.sdk.server.ResultCode;
import com.eltavo.pay.sdk.server.response.RechargeResponse;
import com.eltavo.pay.sdk.utils.NetworkUtils;
import com.eltavo.pay.sdk.utils.ZYResourceUtil;

public class RechargeTask extends BaseTask {

	private Context mContext;
	
	private RechargeResponse mResponse;

	public RechargeTask(Context context) {
		super(context, context.getString(ZYResourceUtil.getString(context, "request_recharge")));
		
		mContext = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		
		super.doInBackground(params);
		
		if(mIsNetworkAvailable){
			mResponse = KKInnerApi.recharge();
		}

		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		
		super.onPostExecute(result);
	
		// Outcomes are checked in order: success opens the page, then the token failure shows its
		// fixed toast. Everything else, including no network and a null response, falls to the
		// last branch, where the toast and log appear only if a response exists.
		if(mResponse != null && mResponse.getResult() == ResultCode.SUCCESS){
			startRechargeActivity(null, mResponse.getmRechargeWebUrl(),mContext);
		} else if(mResponse != null && mResponse.getResult() == ResultCode.SYSTEM_LOGIN_TOKEN_AUTH_TOKEN_INVALID_OR_EXPIRED){
			
			Toast.makeText(mContext, "请求充值出错，请重启游戏", Toast.LENGTH_SHORT).show();
			
			NetworkUtils.closeGprs(mContext);
			
		} else {
			if (mResponse != null) {
				Toast.makeText(mContext, mResponse.getResult().errorMsg, Toast.LENGTH_SHORT).show();
				Log.e("result", mResponse.getResult().errorMsg);
			}
			
			NetworkUtils.closeGprs(mContext);
		}
	}

}
