package com.ixvirex.sdk.account;

/**
 *  获取账户信息回调接口
 */
public interface GetAccountInfoCallBack {
	/**
	 * 获取到账号信息时会执行的回调函数
	 * @param succeed  true：表示成功  false：表示异常
	 * @param accountInfo  账号信息
	 */
	public void onGetAccountInfo(boolean succeed, String accountInfo);
}
