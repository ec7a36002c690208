/*
 * Fetches the account balance for a platform user id in the background. It then either reports
 * failure to the globally registered recharge listener or shows a pay dialog. The dialog compares
 * the order amount from PayParams with the returned balance. Its confirm button starts
 * IdealMoneyPayTask when the balance covers the amount and RechargePayTask otherwise, and both are
 * given that balance. Failure paths notify the listener and call NetworkUtils.closeGprs, and the
 * inherited mIsNetworkAvailable flag decides whether a request is made at all.
 */
package com.eltavo.pay.sdk.utils.async;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.eltavo.pay.sdk.ZYGameManager;
import com.eltavo.pay.sdk.entity.PayParams;
import com.eltavo.pay.sdk.listener.ZYRechargeListener;
import com.eltavo.pay.sdk.server.KKInnerApi;
import com.eltavo.pay.sdk.server.ResultCode;
import com.eltavo.pay.sdk.server.response.QueryAccountBalanceResponse;
import com.eltavo.pay.sdk.utils.NetworkUtils;
import com.eltavo.pay.sdk.utils.ZYResourceUtil;

public class QueryAccountBalanceTask extends BaseTask {

	private Context mContext;
	private String mPlatformUin;
	private PayParams mParams;
	/**
	 * Stays null when no request is made or the call returns nothing; onPostExecute treats null
	 * the same as a non-success result.
	 */
	private QueryAccountBalanceResponse mResponse = null;
	private RechargePayTask mRechargePayTask;
	private IdealMoneyPayTask mIdealMoneyPayTask;

	public QueryAccountBalanceTask(Context context, String pu, PayParams payParams) {
		super(context, context.getString(ZYResourceUtil.getString(context, "query_account_balance")));
		
		mContext = context;
		mPlatformUin = pu;
		mParams = payParams;
	}

	@Override
	protected Void doInBackground(Void... params) {
		
		// Called before mIsNetworkAvailable is checked; the flag is inherited and only read in
		// this class.
		super.doInBackground(params);
		
		if(mIsNetworkAvailable){
			mResponse = KKInnerApi.getAccountBalance(mPlatformUin);
		}

		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		
		super.onPostExecute(result);
		
		// Fetched once for both failure paths below; it may be null, so each use is guarded.
		final ZYRechargeListener listener = ZYGameManager.getZYRechargeListener();
		
		// With no network the listener gets the "net_work_fail" message, and no dialog or
		// closeGprs call follows.
		if (!mIsNetworkAvailable) {
			// 网络连接失败
			if(listener != null){
				listener.fail(mParams, mContext.getString(ZYResourceUtil.getString(mContext, "net_work_fail")));
			}
			
			return;
		}

		// Only a non-null response with ResultCode.SUCCESS opens the dialog. Anything else,
		// including a null response, reports its errorMsg (or null) and then closes GPRS.
		if(mResponse != null && mResponse.getResult() == ResultCode.SUCCESS){
			
			Dialog dialog = createPayDialog();
			dialog.show();
			
		} else {
			
			if (listener != null) {
				listener.fail(mParams, mResponse != null ? mResponse.getResult().errorMsg : null);
			}
			
			NetworkUtils.closeGprs(mContext);
		}
	}
	
	/**
	 * Called only after a successful response, so mResponse is non-null here. Back presses and
	 * outside touches are ignored, so the cancel and pay buttons are the only ways out, and each
	 * dismisses the dialog.
	 */
	private Dialog createPayDialog(){
		
		final Dialog dialog 
		= new Dialog(mContext, ZYResourceUtil.getStyle(mContext, "zhuoyi_dialog"));
		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(ZYResourceUtil.getLayout(mContext, "zy_pay_dialog_layout"), null);
		dialog.setContentView(view);
		
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		
		TextView cancel = view.findViewById(ZYResourceUtil.getId(mContext, "zy_pay_dialog_cancel"));
		
		TextView propsName = view.findViewById(ZYResourceUtil.getId(mContext, "zy_pay_content_goodname"));
		TextView totalPrice = view.findViewById(ZYResourceUtil.getId(mContext, "zy_pay_content_amount"));
		TextView accountBalance = view.findViewById(ZYResourceUtil.getId(mContext, "zy_pay_content_balance"));
		TextView payOrRecharge = view.findViewById(ZYResourceUtil.getId(mContext, "zy_pay_dialog_imagebtn_id"));
		
		// 设置数据
		float amount = mParams.getAmount();
		
		propsName.setText(mParams.getPropsName());
		totalPrice.setText(amount + "");
		
		// The balance compared against the order amount; both floats are shown through string
		// concatenation, e.g. "6.0" and "4.5".
		float availableBalance = mResponse.getmOfficePresent();
		accountBalance.setText(availableBalance + "");
		// 是充值还是支付
		final boolean isPayOrRecharge;
		// 余额是否能够购买
		if(availableBalance < amount){
			// 余额不足，直接去充值
			isPayOrRecharge = false;
			payOrRecharge.setText(ZYResourceUtil.getString(mContext, "zy_recharge_pay"));
		} else { // 直接从余额中购买
			isPayOrRecharge = true;
			payOrRecharge.setText(ZYResourceUtil.getString(mContext, "zy_confirm_pay"));
		}
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final ZYRechargeListener listener = ZYGameManager.getZYRechargeListener();
				if (listener != null) {
					// Reports failure with a fixed message; closeGprs runs only when a listener is
					// registered.
					listener.fail(mParams, "用户取消支付");
					NetworkUtils.closeGprs(mContext);
				}
				
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		
		payOrRecharge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isPayOrRecharge was fixed when the dialog was built, but the balance is read
				// from mResponse again at click time. Each branch starts its task on the thread
				// pool executor before dismissing the dialog.
				if(isPayOrRecharge){
					// 从账户余额中购买
					mIdealMoneyPayTask = new IdealMoneyPayTask(mContext, mParams, mResponse.getmOfficePresent());
					mIdealMoneyPayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					
				} else { // 充值后购买
						mRechargePayTask = new RechargePayTask(mContext, mParams, mResponse.getmOfficePresent());
						mRechargePayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
				}
			}
		});
		
		return dialog;
	}
}
