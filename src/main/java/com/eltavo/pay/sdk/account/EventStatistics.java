/*
 * Holds the event name strings used by statistics for the recharge page, payment choices, the user
 * center, the floating window and the anonymous-account upgrade flow. Each one is a compile-time
 * constant except WEBVIEW_TITLE and RECHARGE_CLICK, which are mutable statics that any code can
 * reassign at runtime.
 */
package com.eltavo.pay.sdk.account;

public class EventStatistics {
    /**
     * 充值界面统计
     */
    public static final String RECHARAGE = "droi_pay_web_recharge";
    public static final String PAY = "droi_pay_web";
    /**
     * Not final and empty at start, so it holds whatever title was last assigned.
     */
    public static String WEBVIEW_TITLE = "";

    /**
     * 充值界面的返回按钮
     */
    public static final String BUTTON_BACK = "droi_recharage_back";
    /**
     * 充值界面的退出确认按钮
     */
    public static final String DIALOG_OK = "droi_recharage_dialog_ok";
    /**
     * 充值界面的退出取消按钮
     */
    public static final String DIALOG_CANCEL = "droi_recharage_dialog_cancel";
    /**
     * 支付宝支付
     */
    public static final String ALIPAY_PAY = "droi_pay_alipay";
    /**
     * 微信支付
     */
    public static final String WX_PAY = "droi_pay_wx";

    /**
     * Click events from the user center and the floating window follow, each name matching the
     * control it records.
     */
    public static final String CENTER_CLICK = "droi_center_click";

    public static final String MY_CENTER = "droi_pay_sdk_center";

    public static final String BIND_PHONE = "droi_center_bindphone_click";

    public static final String BIND_SUCCESS = "droi_pay_sdk_bind_phone";

    public static final String SHOW_FLOAT = "droi_pay_sdk_showfloat";

    public static final String LOGOUT_CLICK = "droi_center_logout_click";

    /**
     * Not final, unlike its neighbors, so its value can be changed at runtime.
     */
    public static String RECHARGE_CLICK = "droi_recharge_click";

    public static final String MY_RECHARGE_CLICK = "droi_center_recharge_click";

    public static final String VOUCHER_CLICK = "droi_center_voucher_click";

    public static final String GIFT_CLICK = "droi_gift_click";

    public static final String ACTIVITY_CLICK = "droi_activity_click";

    public static final String FLOAT_CLICK = "droi_page_click";

    public static final String FLOAT_PAGE = "droi_float_page_show";

    public static final String REPASSWORD_CLICK = "droi_center_repassword_click";

    public static final String WRITE_CLICK = "droi_center_write_click";

    public static final String WX_PAY_FRAME = "droi_pay_sdk_wx_pay_frame";

    public static final String LOUGOUT_DIALOG = "droi_show_logout_dialog";

    /**
     * Events of the anonymous-account upgrade flow: page shown, dialog choices, success and
     * upgrade.
     */
    public static final String UPDATE_PAGE = "droi_anonym_update_page";

    public static final String ANONYM_CANCEL = "droi_anonym_dialog_cancel";

    public static final String ANONYM_UPDATE_NEXT = "droi_anonym_dialog_update";

    public static final String ANONYM_SUCCESS = "droi_anonym_bind_success";

    public static final String ANONYM_UPDATE = "droi_pay_sdk_anonym_update";
}
