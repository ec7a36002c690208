/*
 * Turns the pay server's app-detail JSON into fields and back: the string constructor reads each
 * key through JSONUtils with a default, toJsonString writes the same keys so its output can be fed
 * back in, and the getters expose part of the fields. The eventTipCtrl flags travel as JSON text
 * nested inside the outer object, parsed again on read and turned into a string on write.
 */
package com.eltavo.pay.sdk.entity;

import android.text.TextUtils;

import com.eltavo.pay.sdk.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's detail and the logged-in user's uid and access token as the pay server sends them
 * (keys of the app-detail reply), kept in the preferences as the same JSON.
 */
public class ZYAppDetail {
	private int appId;
	private String appName;
	private String versionName;
	private String smallIcon;
	private String bigIcon;
	private String appCopyright;
	private int currencyType;
	private String currencyName;
	private String currencyUnit;
	private float currencyProportion;
	private int hasGameGift;
	private int hasGameGuide;
	/**
	 * Read from the key uin and returned by getUserId.
	 */
	private int uin;
	private String accessToken;
	private int isOpenUserLog;
	/**
	 * Filled from the key bGetLoginPromotionCard and written back under that name.
	 */
	private int getLoginPromotionCard;
	private String userPromotionsUrl;
	private int showRechargeTip;
	private int showEventTip;
	private int showGameGiftTip;

	/**
	 * @param json the server's reply or the stored JSON; null or unparsable gives an empty detail
	 */
	public ZYAppDetail(String json) {
		// Null or empty input leaves every field at its Java default, so strings are null here,
		// while a parsed reply with a missing key gives "" and 0.
		if (TextUtils.isEmpty(json)) {
			return;
		}
		// A JSONException partway through keeps the fields already read and leaves the rest at
		// their defaults; for example, a malformed eventTipCtrl still keeps app_id and
		// access_token.
		try {
			JSONObject o = new JSONObject(json);
			appId = JSONUtils.getInt(o, "app_id", 0);
			appName = JSONUtils.getString(o, "app_name", "");
			versionName = JSONUtils.getString(o, "version_name", "");
			smallIcon = JSONUtils.getString(o, "small_icon", "");
			bigIcon = JSONUtils.getString(o, "big_icon", "");
			appCopyright = JSONUtils.getString(o, "app_copyright", "");
			currencyType = JSONUtils.getInt(o, "currency_type", 0);
			currencyName = JSONUtils.getString(o, "currency_name", "");
			currencyUnit = JSONUtils.getString(o, "currency_unit", "");
			currencyProportion = JSONUtils.getFloat(o, "currency_proportion", 0.0f);
			hasGameGift = JSONUtils.getInt(o, "has_game_gift", 0);
			hasGameGuide = JSONUtils.getInt(o, "has_game_guide", 0);
			uin = JSONUtils.getInt(o, "uin", 0);
			accessToken = JSONUtils.getString(o, "access_token", "");
			isOpenUserLog = JSONUtils.getInt(o, "isOpenUserLog", 0);
			getLoginPromotionCard = JSONUtils.getInt(o, "bGetLoginPromotionCard", 0);
			userPromotionsUrl = JSONUtils.getString(o, "userPromotionsUrl", "");
			// eventTipCtrl is read as text and parsed as its own object; when it is absent or
			// empty the three tip flags stay 0.
			String tips = JSONUtils.getString(o, "eventTipCtrl", "");
			if (!TextUtils.isEmpty(tips)) {
				JSONObject t = new JSONObject(tips);
				showRechargeTip = JSONUtils.getInt(t, "bShowRechargeTip", 0);
				showEventTip = JSONUtils.getInt(t, "bShowEventTip", 0);
				showGameGiftTip = JSONUtils.getInt(t, "bShowGameGiftTip", 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores each argument as given, in the same order as the JSON keys, with no defaults for null
	 * strings.
	 */
	public ZYAppDetail(int app_id, String app_name, String version_name, String small_icon,
			String big_icon, String app_copyright, int currency_type, String currency_name,
			String currency_unit, float currency_proportion, int has_game_gift, int has_game_guide,
			int uin, String access_token, int isOpenUserLog, int bGetLoginPromotionCard,
			String userPromotionsUrl, int bShowRechargeTip, int bShowEventTip, int bShowGameGiftTip) {
		this.appId = app_id;
		this.appName = app_name;
		this.versionName = version_name;
		this.smallIcon = small_icon;
		this.bigIcon = big_icon;
		this.appCopyright = app_copyright;
		this.currencyType = currency_type;
		this.currencyName = currency_name;
		this.currencyUnit = currency_unit;
		this.currencyProportion = currency_proportion;
		this.hasGameGift = has_game_gift;
		this.hasGameGuide = has_game_guide;
		this.uin = uin;
		this.accessToken = access_token;
		this.isOpenUserLog = isOpenUserLog;
		this.getLoginPromotionCard = bGetLoginPromotionCard;
		this.userPromotionsUrl = userPromotionsUrl;
		this.showRechargeTip = bShowRechargeTip;
		this.showEventTip = bShowEventTip;
		this.showGameGiftTip = bShowGameGiftTip;
	}

	/**
	 * @param withUser whether the uid and access token go in too
	 * @return the detail in the keys the constructor reads
	 */
	public String toJsonString(boolean withUser) {
		JSONObject o = new JSONObject();
		try {
			o.put("app_id", appId);
			o.put("app_name", appName);
			o.put("version_name", versionName);
			o.put("small_icon", smallIcon);
			o.put("big_icon", bigIcon);
			o.put("app_copyright", appCopyright);
			o.put("currency_type", currencyType);
			o.put("currency_name", currencyName);
			o.put("currency_unit", currencyUnit);
			// JSONObject.put with a double throws JSONException for NaN or infinity; the catch
			// below then returns the object holding only the keys put before it.
			o.put("currency_proportion", (double) currencyProportion);
			o.put("has_game_gift", hasGameGift);
			o.put("has_game_guide", hasGameGuide);
			// Without the user, uin and access_token are left out, so reading this JSON back gives
			// uin 0 and an empty access token.
			if (withUser) {
				o.put("uin", uin);
				o.put("access_token", accessToken);
			}
			o.put("isOpenUserLog", isOpenUserLog);
			o.put("bGetLoginPromotionCard", getLoginPromotionCard);
			o.put("userPromotionsUrl", userPromotionsUrl);
			JSONObject t = new JSONObject();
			t.put("bShowRechargeTip", showRechargeTip);
			t.put("bShowEventTip", showEventTip);
			t.put("bShowGameGiftTip", showGameGiftTip);
			// Stored as a string, not a nested object, which matches how the constructor reads it.
			o.put("eventTipCtrl", t.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns JSON text even after a put failed.
		return o.toString();
	}

	public int getAppId() {
		return appId;
	}

	public String getAppName() {
		return appName;
	}

	public int getUserId() {
		return uin;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public int hasGameGift() {
		return hasGameGift;
	}

	public int hasGameGuide() {
		return hasGameGuide;
	}

	public int getShowRechargeTip() {
		return showRechargeTip;
	}

	public int getShowEventTip() {
		return showEventTip;
	}

	public int getShowGameGiftTip() {
		return showGameGiftTip;
	}

	public int getGetLoginPromotionCard() {
		return getLoginPromotionCard;
	}

	public String getUserPromotionsUrl() {
		return userPromotionsUrl;
	}
}
