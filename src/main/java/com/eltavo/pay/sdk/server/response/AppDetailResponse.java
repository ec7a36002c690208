/*
 * Turns a successful app-detail reply into one ZYAppDetail. parseData reads each field from the
 * decoded JSON with a default for when it is absent. It takes the three tip switches from a second
 * JSON object that arrives as a string inside the first, then builds the entity in a single call
 * that getAppDetail hands out.
 */
package com.eltavo.pay.sdk.server.response;

import android.text.TextUtils;

import com.eltavo.pay.sdk.entity.ZYAppDetail;
import com.eltavo.pay.sdk.server.ResultCode;
import com.eltavo.pay.sdk.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailResponse extends BaseResponse {
    /**
     * Stays null when the result is not SUCCESS or when either JSON parse fails, because the
     * entity is only built after every field has been read.
     */
    private ZYAppDetail appDetail;

    public AppDetailResponse(NetResponse res) {
        super(res);
    }

    @Override
    void parseData(String data) {
        try {
            if (header.result == ResultCode.SUCCESS) {
                JSONObject object = new JSONObject(data);
                int app_id = JSONUtils.getInt(object, "app_id", 0);
                String app_name = JSONUtils.getString(object, "app_name", "");
                String version_name = JSONUtils.getString(object, "version_name", "");
                String small_icon = JSONUtils.getString(object, "small_icon", "");
                String big_icon = JSONUtils.getString(object, "big_icon", "");
                String app_copyright = JSONUtils.getString(object, "app_copyright", "");
                int currency_type = JSONUtils.getInt(object, "currency_type", 0);
                String currency_name = JSONUtils.getString(object, "currency_name", "");
                String currency_unit = JSONUtils.getString(object, "currency_unit", "");
                float currency_proportion = JSONUtils.getFloat(object, "currency_proportion", 0.0f);
                int has_game_gift = JSONUtils.getInt(object, "has_game_gift", 0);
                int has_game_guide = JSONUtils.getInt(object, "has_game_guide", 0);
                int uin = JSONUtils.getInt(object, "uin", 0);
                String access_token = JSONUtils.getString(object, "access_token", "");
                int isOpenUserLog = JSONUtils.getInt(object, "isOpenUserLog", 0);
                int bGetLoginPromotionCard = JSONUtils.getInt(object, "bGetLoginPromotionCard", 0);
                String userPromotionsUrl = JSONUtils.getString(object, "userPromotionsUrl", "");
                String eventTipCtrl = JSONUtils.getString(object, "eventTipCtrl", "");
                // eventTipCtrl holds JSON encoded as a string, so it needs its own parse; an empty
                // or missing value gives null here, and that null is passed to each of the three
                // reads below. A non-empty string that is not valid JSON throws, skips the rest
                // and leaves appDetail null.
                JSONObject tipCtrl = TextUtils.isEmpty(eventTipCtrl) ? null : new JSONObject(eventTipCtrl);
                int bShowRechargeTip = JSONUtils.getInt(tipCtrl, "bShowRechargeTip", 0);
                int bShowEventTip = JSONUtils.getInt(tipCtrl, "bShowEventTip", 0);
                int bShowGameGiftTip = JSONUtils.getInt(tipCtrl, "bShowGameGiftTip", 0);
                // Arguments are positional, so their order must match the ZYAppDetail
                // constructor's parameters; swapping two ints or two Strings would still compile.
                appDetail = new ZYAppDetail(app_id, app_name, version_name, small_icon,
                        big_icon, app_copyright, currency_type, currency_name, currency_unit,
                        currency_proportion, has_game_gift, has_game_guide, uin, access_token,
                        isOpenUserLog, bGetLoginPromotionCard, userPromotionsUrl,
                        bShowRechargeTip, bShowEventTip, bShowGameGiftTip);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ZYAppDetail getAppDetail() {
        return appDetail;
    }
}
