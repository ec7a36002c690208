/*
 * Routes analytics events from the account screens to two optional back ends, each enabled only
 * when its class can be found at runtime. App-level events go to DroiAnalytics. SDK-level events
 * are packed into a pipe-joined header and a JSON body, then handed to one shared AnalyticsModule.
 * The singleton's constructor probes for both classes once, and each send method returns silently
 * when its back end is absent or its inputs are empty. The JSON body carries a session hash only
 * after updateSession has set mSession.
 */
package com.ixvirex.sdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.ixvirex.sdk.account.task.DroiStatisticsReportTask;
import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.MD5Util;
import com.ixvirex.sdk.account.util.Utils;
import com.ixvirex.sdk.analytics.DroiAnalytics;
import com.ixvirex.sdk.analytics.priv.AnalyticsModule;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsModule {

	/**
	 * Header defaults used by buildAnalyticsHeader; the short sendSDKAnalyticData passes
	 * PID_STATISTICS, SID_NONE and DEFAULT_LP, and ANALYTICS_PID_DEBUG is the first argument given
	 * to AnalyticsModule.send.
	 */
	public static final int ANALYTICS_SID_NONE = -1;
	public static final int ANALYTICS_PID_NONE = -1;
	public static final int ANALYTICS_PID_DEBUG = 0;
	public static final int ANALYTICS_PID_STATISTICS = 1;
	public static final String ANALYTICS_DEFAULT_LP = "DROI_ACCOUNT_SYSTEM";
	public static final String ANALYTICS_TYPE_ACCOUNT_SYSTEM = "d1";
	public static final String ANALYTICS_TYPE_01 = "m01";

	/**
	 * Keys of the outer JSON message: the message type and the nested content object.
	 */
	private static final String KEY_ANALYTICS_TYPE = "mt";
	private static final String KEY_ANALYTICS_CONTENT = "mc";

	/**
	 * Keys inside the content object built by buildAnalyticsContent; er is written only when the
	 * result string is non-empty.
	 */
	private static final String KEY_ANALYTICS_ACTION = "ei";
	private static final String KEY_ANALYTICS_TIME = "ti";
	private static final String KEY_ANALYTICS_SESSION = "si";
	private static final String KEY_ANALYTICS_DEVID = "di";
	private static final String KEY_ANALYTICS_RESULT = "er";

	private static StatisticsModule mInstance = null;
	/**
	 * Static, so every send shares one module, created from the application context on the first
	 * SDK send and reused afterwards.
	 */
	private static AnalyticsModule mAnalyticsModule;
	/**
	 * Set once in the constructor; they gate the DroiAnalytics and AnalyticsModule sends
	 * respectively.
	 */
	private boolean isAppAnalyticEnabled = false;
	private boolean isSDKAnalyticEnabled = false;
	/**
	 * MD5 session hash written by updateSession; null until that has run.
	 */
	private String mSession;
	/**
	 * Holds only the most recently started report task; each report replaces it.
	 */
	private DroiStatisticsReportTask mReportTask;


	/**
	 * Each flag becomes true only if the named class is found; nothing rechecks it later.
	 */
	private StatisticsModule() {
		String coreClassName = "com.ixvirex.sdk.core.Core";
		if (Utils.isClassExist(coreClassName)) {
			isSDKAnalyticEnabled = true;
		}
		String analyticsClassName = "com.ixvirex.sdk.analytics.DroiAnalytics";
		if (Utils.isClassExist(analyticsClassName)) {
			isAppAnalyticEnabled = true;
		}
	}

	/**
	 * Synchronized so concurrent first calls still create a single instance.
	 */
	public static synchronized StatisticsModule getInstance() {
		if (mInstance == null) {
			mInstance = new StatisticsModule();
		}
		return mInstance;
	}


	/**
	 * Uses the map overload only when the map has entries; a null or empty map falls back to the
	 * plain event call.
	 */
	private void sendAppAnalyticData(Context context, String event,
			Map<String, String> paramsMap) {
		if (!isAppAnalyticEnabled) {
			return;
		}

		if (context == null) {
			return;
		}

		if (TextUtils.isEmpty(event)) {
			return;
		}

		if (paramsMap != null && !paramsMap.isEmpty()) {
			DroiAnalytics.onEvent(context, event, paramsMap);
		} else {
			DroiAnalytics.onEvent(context, event);
		}
	}

	public void sendAppAnalyticData(Context context, String event, String value) {
		// The trailing null selects the four-argument overload, so arguments shift: event becomes
		// the page name, value becomes the event name, and no extra value is attached. E.g.
		// ("layout_droi_account_sdk_writeoff", "enter writeoff page") sends event
		// layout_droi_account_sdk_writeoff with EventName=enter writeoff page.
		sendAppAnalyticData(context, event, value, null);
		// The server report does not depend on isAppAnalyticEnabled, only on a non-empty uuid, and
		// it receives the unshifted event and value.
		if (!TextUtils.isEmpty(Utils.getUuid(context))) {
			statisticsReport(Utils.getUuid(context), context, event, value);
		}
	}

	private void statisticsReport(String uuid, Context context, String event, String value) {
		// All listener callbacks are empty, so the report's outcome is ignored.
		mReportTask = new DroiStatisticsReportTask(uuid, context, event, value, new TaskListener<String>() {
			@Override
			public void onTaskPreExecute() {

			}

			@Override
			public void onTaskPostExecute(String result) {

			}

			@Override
			public void onTaskRunning() {

			}

			@Override
			public void onTaskCanceled() {

			}
		});
		mReportTask.execute();

	}

	/**
	 * Sends under pageName a map with EventName set to event, plus event→value when value is
	 * non-empty; e.g. (ctx, "p", "e", "v") sends event p with {EventName=e, e=v}.
	 */
	public void sendAppAnalyticData(Context context, String pageName, String event, String value) {
		if (!isAppAnalyticEnabled) {
			return;
		}

		if (context == null) {
			return;
		}
		if (TextUtils.isEmpty(pageName)) {
			return;
		}

		if (TextUtils.isEmpty(event)) {
			return;
		}

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("EventName", event);

		if (!TextUtils.isEmpty(value)) {
			paramsMap.put(event, value);
		}
		sendAppAnalyticData(context, pageName, paramsMap);
	}

	/**
	 * The session is the MD5 of app id and device id (each skipped when empty) followed by the
	 * current millisecond time, so each call yields a new session.
	 */
	public void updateSession(Context context) {
		String devId = DroiAccount.getDeviceId(context);
		String appId = DroiAccountSDKCoreHelper.getAppId();
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(appId)) {
			sb.append(appId);
		}
		if (!TextUtils.isEmpty(devId)) {
			sb.append(devId);
		}
		sb.append(System.currentTimeMillis());
		mSession = MD5Util.md5(sb.toString());
	}


	public void sendSDKAnalyticData(Context context, int eventAction, String eventResult) {
		if (!isSDKAnalyticEnabled) {
			return;
		}
		if (context == null) {
			return;
		}
		// Short form: message type m01, which with the defaults produces the header
		// d1|1|-1|DROI_ACCOUNT_SYSTEM.
		sendSDKAnalyticData(context, ANALYTICS_TYPE_01, eventAction, eventResult, ANALYTICS_PID_STATISTICS, ANALYTICS_SID_NONE, ANALYTICS_DEFAULT_LP);
	}

	public void sendSDKAnalyticData(Context context, String messageType, int eventAction, String eventResult, int transferProtocol, int statisticsServerId, String loginPath) {
		if (!isSDKAnalyticEnabled) {
			return;
		}
		if (context == null) {
			return;
		}
		String devId = DroiAccount.getDeviceId(context);
		// Without a device id nothing is sent, since the content needs it.
		if (TextUtils.isEmpty(devId)) {
			return;
		}

		AnalyticsModule analyticsModule = null;
		// Locking the singleton keeps concurrent first sends from creating two cached modules.
		synchronized (StatisticsModule.this) {
			if (mAnalyticsModule == null) {
				Context ctx = context.getApplicationContext();
				// With no application context, a module is built on the given context for this
				// call only and not cached, so the next call tries again.
				if (ctx == null) {
					analyticsModule = new AnalyticsModule(context);
				} else {
					mAnalyticsModule = new AnalyticsModule(ctx);
				}
			}

			if (mAnalyticsModule != null) {
				analyticsModule = mAnalyticsModule;
			}
		}
		String logHeader = buildAnalyticsHeader(transferProtocol, statisticsServerId, loginPath);
		String logContent = buildAnalyticsContent(messageType, eventAction, eventResult, devId);
		if (null != analyticsModule) {
			// logContent may be null after a negative action or a JSON failure; it is passed on as
			// it is.
			analyticsModule.send(ANALYTICS_PID_DEBUG, logHeader, logContent);
		}
	}


	/**
	 * Returns null for a negative action, empty type or empty device id, or on JSONException;
	 * otherwise {"mt":type,"mc":{"ei":action,"ti":millis,"si":session,"di":devId,"er":result}}.
	 */
	private String buildAnalyticsContent(String messageType, int action, String result, String devId) {
		if (action < 0 || TextUtils.isEmpty(messageType) || TextUtils.isEmpty(devId)) {
			return null;
		}
		JSONObject messageJson = null;
		String logContent = null;

		long currentDate = System.currentTimeMillis();

		try {
			JSONObject contentJson = new JSONObject();
			contentJson.put(KEY_ANALYTICS_ACTION, action);
			contentJson.put(KEY_ANALYTICS_TIME, currentDate);
			contentJson.put(KEY_ANALYTICS_SESSION, mSession);
			contentJson.put(KEY_ANALYTICS_DEVID, devId);
			if (!TextUtils.isEmpty(result)) {
				contentJson.put(KEY_ANALYTICS_RESULT, result);
			}

			messageJson = new JSONObject();
			messageJson.put(KEY_ANALYTICS_TYPE, messageType);
			messageJson.put(KEY_ANALYTICS_CONTENT, contentJson);

			logContent = messageJson.toString();
		} catch (JSONException e) {
			AccountLog.e(e);
		}

		return logContent;
	}

	/**
	 * Joins the fixed type d1 and the three fields with '|'; a null loginPath appends the text
	 * null.
	 */
	private String buildAnalyticsHeader(int transferProtocol, int statisticsServerId, String loginPath) {
		StringBuffer sb = new StringBuffer();
		sb.append(ANALYTICS_TYPE_ACCOUNT_SYSTEM).append("|").append(transferProtocol).append("|").append(statisticsServerId).append("|").append(loginPath);
		return sb.toString();
	}


}
