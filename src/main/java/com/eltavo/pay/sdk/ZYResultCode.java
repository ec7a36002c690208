/*
 * Maps numeric server and client result codes to named constants, each carrying a user-facing
 * message that can be empty, and turns unknown codes into OTHER_ERROR.
 */
package com.eltavo.pay.sdk;

public enum ZYResultCode {
	/**
	 * 其他错误
	 */
	OTHER_ERROR(-1, "发生未知错误，请联系客服!"),
	/**
	 * 网络异常
	 */
	NET_ERROR(-2, ""),

	/**
	 * 服务器中的异常
	 */
	SERVER_ERROR(-3, ""),

	USER_CANCELED(-7, ""),
	/**
	 * 响应成功
	 */
	SUCCESS(0, ""),

	/**
	 * 发送的请求数据太长
	 */
	REQUEST_DATA_LENGTH_IS_TOO_LONG(6, "发送的请求数据太长。"),
	/**
	 * 接口已经停用，需要升级SDK。
	 */
	INTERFACE_HAS_DEACTIVATED(10, "接口已经停用，需要升级SDK。"),

	/**
	 * 服务器维护中。
	 */
	SERVER_MAINTENANCE(901, "服务器维护中。"),

	/**
	 * 用户未登录或已过期，请重新登录。
	 */
	INVALIDATE_LOGIN(903, "用户未登录或已过期，请重新登录。"),

	/**
	 * 接口参数出错。
	 */
	PARAMETER_INTERFACE_ERROR(906, "接口参数出错。"),
	/**
	 * 请求非法
	 */
	ILLEGAL_REQUEST(907, ""),

	/**
	 * 应用不可用。
	 */
	APP_UNUSED(908, "应用不可用。"),

	/**
	 * 邮箱格式错误。
	 */
	EMAIL_SCHEME_ERROR(909, ""),

	/**
     * 密码错误
     */
	PASSWORD_ERROR(910, ""),
	
	/**
	 * 邮件发送失败。
	 */
	EMAIL_SENT_FAILURE(911, "邮件发送错误。"),

    /**
     * 商品不存在
     */
    GOODS_NOT_EXIST(912,""),

    /**
     * 无用户详情
     */
    USER_HAS_NOT_DETAILS(4001, "用户无详细资料"), 

    /**
     * 用户名为空
     */
    USER_NAME_NULL(3005, "用户名为空。"), 
    
    /**
     * 密码为空
     */
    PASSWORD_NULL(3006, ""), 
    
    /**
     * 交易号不存在
     */
    RECHARGE_ID_NOT_EXIST(7001, "交易号不存在。"), 
    /**
     * 购买个数不足
     */
    GOODS_NOT_ENOUGH(11002,"商品个数不够"),

    /**
     * 余额不足
     */
    BALANCE_NOT_ENOUGH(12001,""),

    /**
     * 下单成功但付款失败
     */
    PAYMENT_FAILURE_ORDERED(12007,"下单成功！付款失败！"),

    /**
     * 商品已被购买
     */
    GOODS_PURCHASED(12008,"商品已被购买"),

    /**
     * 余额不足
     */
    BALANCE_NOT_ENOUGH_CUSTOM(29001,""),

    /**
     * 下单成功但付款失败
     */
    PAYMENT_FAILURE_ORDERED_CUSTOM(29007,"下单成功！付款失败！"),

    /**
     * 交易不存在
     */
    PAYMENT_ID_NOT_EXIST(22002,""),

    /**
     * FeedBackData格式错误
     */
    FEED_BACK_DATA_SCHEME_ERROR(15001, "");
    
    
    /**
     * 响应码
     */
    public final int code;
    /**
     * 错误信息
     */
    public final String errorMsg;

    /**
     * Both values are public finals, so each constant's code and message never change.
     */
    private ZYResultCode(int code, String error) {
        this.code = code;
        this.errorMsg = error;
    }

    /**
     * 根据code匹配返回的结果码，找不到时返回OTHER_ERROR
     * 
     * @param code
     *            响应码
     */
    public static ZYResultCode getResultCode(int code) {
        // Scans every constant without stopping early. The codes listed here are distinct, so at
        // most one matches: 903 gives INVALIDATE_LOGIN and 999 stays OTHER_ERROR. If a duplicate
        // code were added, the constant declared later would win.
        ZYResultCode result = OTHER_ERROR;
        for (ZYResultCode resultCode : ZYResultCode.values()) {
            if (resultCode.code == code) {
                result = resultCode;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // For example, GOODS_NOT_ENOUGH gives "result code:11002 msg:商品个数不够".
        builder.append("result code:").append(code).append(" msg:").append(errorMsg);
        return builder.toString();
    }
}
