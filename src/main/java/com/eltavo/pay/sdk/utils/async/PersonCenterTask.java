/*
 * Requests the personal-center URL for a third-party platform user id in the background, then acts
 * on the result on the main thread. A success result opens that URL through startWebActivity. Any
 * other result shows a toast where possible and calls NetworkUtils.closeGprs. The request is
 * skipped when the inherited mIsNetworkAvailable flag is false after BaseTask's own background
 * step, which leaves mResponse null.
 */
package com.eltavo.pay.sdk.utils.async;

import android.content.Context;
import android.widget.Toast;

import com.eltavo.pay.sdk.server.KKInnerApi;
import com.eltavo.pay.sdk.server.ResultCode;
import com.eltavo.pay.sdk.server.response.PersonCenterResponse;
import com.eltavo.pay.sdk.utils.NetworkUtils;
import com.eltavo.pay.sdk.utils.ZYResourceUtil;

/**
 * 请求个人中心网页的异步任务类
 * 
 */
public class PersonCenterTask extends BaseTask
{

	/**
	 * 请求个人中心返回的信息
	 */
	private PersonCenterResponse mResponse;

	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * 第三方平台的用户ID
	 */
	private String mPlatformUin;

	public PersonCenterTask(Context context, String platform_uin)
	{
		super(context, context.getString(ZYResourceUtil.getString(context, "request_person_center")));
		this.mContext = context;
		this.mPlatformUin = platform_uin;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		super.doInBackground(params);
		if (mIsNetworkAvailable)
		{
			mResponse = KKInnerApi.getCenterUrl(mContext, mPlatformUin);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		// A null mResponse, as left by a skipped request, falls through to the last branch, which
		// shows no toast and only calls closeGprs.
		if (mResponse != null && mResponse.getResult() == ResultCode.SUCCESS)
		{
			// 启动网页页面
				startWebActivity(mResponse.getCenterUrl(),mContext);
		}
		else if (mResponse != null && mResponse.getResult() == ResultCode.SYSTEM_LOGIN_TOKEN_AUTH_TOKEN_INVALID_OR_EXPIRED)
		{
			Toast.makeText(mContext, "请数据出错，请重试", Toast.LENGTH_SHORT).show();
			NetworkUtils.closeGprs(mContext);
		}
		else
		{
			if (mResponse != null)
			{
				Toast.makeText(mContext, mResponse.getResult().errorMsg, Toast.LENGTH_SHORT).show();
			}
			NetworkUtils.closeGprs(mContext);
		}
	}
}
