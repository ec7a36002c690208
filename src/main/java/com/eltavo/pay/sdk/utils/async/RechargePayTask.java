/*
 * Requests a recharge URL for the part of the order that the balance does not cover. On success it
 * opens the URL through the inherited startRechargeActivity; otherwise it reports failure to the
 * global recharge listener. It is started from the balance dialog with the balance that dialog
 * showed.
 */
package com.eltavo.pay.sdk.utils.async;

import android.content.Context;

import com.eltavo.pay.sdk.ZYGameManager;
import com.eltavo.pay.sdk.entity.PayParams;
import com.eltavo.pay.sdk.listener.ZYRechargeListener;
import com.eltavo.pay.sdk.server.KKInnerApi;
import com.eltavo.pay.sdk.server.ResultCode;
import com.eltavo.pay.sdk.server.response.RechargeUrlResponse;
import com.eltavo.pay.sdk.utils.ZYResourceUtil;

public class RechargePayTask extends BaseTask {

	private Context mContext;
	
	private float mAccountBalance;
	
	private RechargeUrlResponse mResponse;
	
	private PayParams mParams;

	public RechargePayTask(Context context, PayParams payParams, float accountBalance) {
		super(context, context.getString(ZYResourceUtil.getString(context, "paying")));
		
		mContext = context;
		mParams = payParams;
		mAccountBalance = accountBalance;
	}

	@Override
	protected Void doInBackground(Void... params) {
		
		// 根据用户的可用金额，开始进行充值
		float moneyNeedToPay =  mParams.getAmount() - mAccountBalance;
		// The request is made without a network check; the literal 0 and the balance are sent
		// along with the order fields.
		mResponse = KKInnerApi.getRechargeUrl(mParams.getOrderId(), 
								mParams.getExtraParam(),0, 
								moneyNeedToPay, 
								mParams.getPropsName(), 
								mAccountBalance);
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		
		super.onPostExecute(result);
		
		// A null response or any non-success result goes to the listener, if one is registered,
		// with errorMsg or null. No closeGprs call is made here.
		if(mResponse != null && mResponse.getResult() == ResultCode.SUCCESS){
			startRechargeActivity(mParams, mResponse.getRechargeUrl(),mContext);
		} else {
			
			final ZYRechargeListener listener = ZYGameManager.getZYRechargeListener();
			if(listener != null){
				listener.fail(mParams, mResponse != null ? mResponse.getResult().errorMsg : null);
			}
		}
	}

}
