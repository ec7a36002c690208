/*
 * Each public call builds one request, passes it through exchange and wraps the raw NetResponse in
 * that action's response type. exchange makes sure a session exists by calling handshake, then
 * sends through send, which frames the request with ZYDataManager's token id and posts it to the
 * URL held in the app's string resources. When the token is rejected, exchange retries once after
 * a new handshake. In this class, the token id, server public key and 3DES key in ZYDataManager
 * are changed only by handshake and loginoutClearData, and the operation log in DBHelper is
 * uploaded on its own thread.
 */
package com.eltavo.pay.sdk.server;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.eltavo.pay.sdk.ZYDataManager;
import com.eltavo.pay.sdk.ZYGameManager;
import com.eltavo.pay.sdk.db.DBHelper;
import com.eltavo.pay.sdk.entity.PayParams;
import com.eltavo.pay.sdk.server.request.ActivityRequest;
import com.eltavo.pay.sdk.server.request.AppDetailRequest;
import com.eltavo.pay.sdk.server.request.BaseRequest;
import com.eltavo.pay.sdk.server.request.GiftRequest;
import com.eltavo.pay.sdk.server.request.IdealMoneyPayRequest;
import com.eltavo.pay.sdk.server.request.LoginCheckRequest;
import com.eltavo.pay.sdk.server.request.LoginoutRequest;
import com.eltavo.pay.sdk.server.request.NoticeRequest;
import com.eltavo.pay.sdk.server.request.OpRecordRequest;
import com.eltavo.pay.sdk.server.request.PayResultRequest;
import com.eltavo.pay.sdk.server.request.PersonCenterRequest;
import com.eltavo.pay.sdk.server.request.QueryAccountBalanceRequest;
import com.eltavo.pay.sdk.server.request.RechargeRequest;
import com.eltavo.pay.sdk.server.request.RechargeUrlRequest;
import com.eltavo.pay.sdk.server.request.StrategyRequest;
import com.eltavo.pay.sdk.server.request.TokenRequest;
import com.eltavo.pay.sdk.server.response.ActivityResponse;
import com.eltavo.pay.sdk.server.response.AppDetailResponse;
import com.eltavo.pay.sdk.server.response.BaseResponse;
import com.eltavo.pay.sdk.server.response.GiftResponse;
import com.eltavo.pay.sdk.server.response.IdealMoneyPayResponse;
import com.eltavo.pay.sdk.server.response.LoginCheckResponse;
import com.eltavo.pay.sdk.server.response.NetResponse;
import com.eltavo.pay.sdk.server.response.NoticeResponse;
import com.eltavo.pay.sdk.server.response.PayResultResponse;
import com.eltavo.pay.sdk.server.response.PersonCenterResponse;
import com.eltavo.pay.sdk.server.response.QueryAccountBalanceResponse;
import com.eltavo.pay.sdk.server.response.RechargeResponse;
import com.eltavo.pay.sdk.server.response.RechargeUrlResponse;
import com.eltavo.pay.sdk.server.response.RecordResponse;
import com.eltavo.pay.sdk.server.response.StrategyResponse;
import com.eltavo.pay.sdk.server.response.TokenResponse;
import com.eltavo.pay.sdk.utils.ZYResourceUtil;

/**
 * The pay server's actions, one blocking call each (not on the main thread). Each call returns a
 * response, an error one when the server can't be reached. The key handshake (action 51) is
 * made here: first with the public key held, and on 1001 again with the server's key and a new
 * 3DES key; its session token id goes with every later request.
 */
public class KKInnerApi {
	/**
	 * Name of the string resource that holds the server URL; send looks it up again on every call.
	 */
	private static final String SERVER_URL = "zy_pay_server_url";
	public static boolean mIsUploadRecordRunning = false;

	/**
	 * Always runs a fresh handshake instead of going through exchange, so the app detail is
	 * fetched in a new session and is not retried on INVALIDATE_TOKEN; a failed handshake's reply
	 * is wrapped as the answer.
	 */
	public static Object getAppDetail() {
		NetResponse token = handshake();
		if (new BaseResponse(token).getResult() != ResultCode.SUCCESS) {
			return new AppDetailResponse(token);
		}
		return new AppDetailResponse(send(new AppDetailRequest()));
	}

	public static LoginCheckResponse getLoginCheckResponse(int uid, String accessToken) {
		return new LoginCheckResponse(exchange(new LoginCheckRequest(uid, accessToken)));
	}

	public static RechargeUrlResponse getRechargeUrl(String orderId, String extra, int mode,
			float amount, String propsName, float accountBalance) {
		return new RechargeUrlResponse(exchange(new RechargeUrlRequest(orderId, extra, mode, amount,
				propsName, accountBalance)));
	}

	public static PersonCenterResponse getCenterUrl(Context context, String platformUin) {
		return new PersonCenterResponse(exchange(new PersonCenterRequest(context, platformUin)));
	}

	public static RechargeResponse recharge() {
		return new RechargeResponse(exchange(new RechargeRequest()));
	}

	public static GiftResponse getGiftUrl(Context context, String channelId, String platformUin) {
		return new GiftResponse(exchange(new GiftRequest(context, channelId, platformUin)));
	}

	public static ActivityResponse getActivityUrl(Context context, String channelId, String platformUin) {
		return new ActivityResponse(exchange(new ActivityRequest(context, channelId, platformUin)));
	}

	public static StrategyResponse getStrategyUrl(Context context, String platformUin) {
		return new StrategyResponse(exchange(new StrategyRequest(context, platformUin)));
	}

	public static PayResultResponse getPayResult(String orderId) {
		return new PayResultResponse(exchange(new PayResultRequest(orderId)));
	}

	/**
	 * Ends the server session; the next call makes a new one.
	 */
	public static void loginoutClearData() {
		// Goes through exchange, so with no session a handshake runs first just to end it.
		exchange(new LoginoutRequest());
		// Reset whatever the server answered, so the next exchange starts with a handshake.
		ZYDataManager.getInstance().setTokenId(ZYDataManager.DEFAULT_TOKEN_ID);
	}

	public static QueryAccountBalanceResponse getAccountBalance(String platformUin) {
		return new QueryAccountBalanceResponse(exchange(new QueryAccountBalanceRequest(platformUin)));
	}

	public static IdealMoneyPayResponse idealMoneyPay(PayParams params) {
		return new IdealMoneyPayResponse(exchange(new IdealMoneyPayRequest(params.getOrderId(),
				params.getExtraParam(), params.getPropsName(), params.getAmount())));
	}

	public static NoticeResponse getNoticeResponse(Context context, String openId, String token) {
		return new NoticeResponse(exchange(new NoticeRequest(openId, token)));
	}

	/**
	 * @return the _id of the newest operation-log row, 0 when the log is empty
	 */
	public static Object getRecordIndex(Context context) {
		Cursor cursor = DBHelper.getInstance(context).query();
		try {
			// Rows come sorted by _id ascending, so the last row is the newest; for example, rows
			// 3 to 7 give 7.
			return cursor.moveToLast() ? cursor.getInt(cursor.getColumnIndex("_id")) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Uploads the oldest operation-log rows on a worker thread; the server's answer deletes the
	 * uploaded ones.
	 */
	public static void uploadLog(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The boxed index is compared with 0, so nothing is sent when the log is empty.
				if (!((Integer) getRecordIndex(context)).equals(0)) {
					// The RecordResponse is built only for what its constructor does with the
					// reply and the context.
					new RecordResponse(exchange(new OpRecordRequest(context)), context);
				}
			}
		}, "zy-upload-log").start();
	}

	/**
	 * Sends a request in the current session, first making one when there is none, and once
	 * again after a new handshake when the server no longer knows the session.
	 */
	private static NetResponse exchange(BaseRequest request) {
		ZYDataManager data = ZYDataManager.getInstance();
		// Holding the default token id means no session exists yet.
		if (ZYDataManager.DEFAULT_TOKEN_ID.equals(data.getTokenId())) {
			NetResponse token = handshake();
			if (new BaseResponse(token).getResult() != ResultCode.SUCCESS) {
				return token;
			}
		}
		NetResponse response = send(request);
		// Retried only once: a second INVALIDATE_TOKEN is returned to the caller as is.
		if (new BaseResponse(response).getResult() == ResultCode.INVALIDATE_TOKEN) {
			NetResponse token = handshake();
			if (new BaseResponse(token).getResult() != ResultCode.SUCCESS) {
				return token;
			}
			response = send(request);
		}
		return response;
	}

	/**
	 * Synchronized so only one handshake runs at a time; callers that each saw no session still
	 * run their own handshakes one after another.
	 */
	private static synchronized NetResponse handshake() {
		ZYDataManager data = ZYDataManager.getInstance();
		String packageName = ZYGameManager.getApplicationContext().getPackageName();
		// The token request goes out framed with the default id, which buildRequest accepts only
		// when it is 32 characters long.
		data.setTokenId(ZYDataManager.DEFAULT_TOKEN_ID);
		NetResponse net = send(new TokenRequest(packageName));
		TokenResponse response = new TokenResponse(net);
		if (response.getResult() == ResultCode.INVALIDATE_PUBLIC_KEY
				&& !TextUtils.isEmpty(response.getPublicKey())) {
			data.setPublicKey(response.getPublicKey());
			data.generateDes();
			net = send(new TokenRequest(packageName));
			response = new TokenResponse(net);
		}
		// On any failure the default id stays set, so the next exchange handshakes again.
		if (response.getResult() == ResultCode.SUCCESS && !TextUtils.isEmpty(response.getToken())) {
			data.setTokenId(response.getToken());
		}
		// Returns the raw reply of the last attempt; callers read its result through BaseResponse.
		return net;
	}

	private static NetResponse send(BaseRequest request) {
		Context context = ZYGameManager.getApplicationContext();
		try {
			// A missing resource, a wrong-length token id or any other exception here becomes
			// NET_ERROR instead of reaching the caller.
			String url = context.getString(ZYResourceUtil.getString(context, SERVER_URL));
			return HttpConnectionHelper.post(url,
					RequestBuilderHelper.buildRequest(request, ZYDataManager.getInstance().getTokenId()), request);
		} catch (Exception e) {
			e.printStackTrace();
			return new NetResponse(ResultCode.NET_ERROR, null);
		}
	}
}
