/*
 * Validates strings against fixed regular expressions: a six-digit code, a 6 to 16 character
 * password of letters, digits and underscore, and an 11-digit mobile number.
 */
package com.eltavo.pay.sdk.utils.threadpool;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 手机号的验证
 *
 */
public class StringRegularUtils {
    private static final String CODE_REGULAR = "[0-9]{6}";
    private static final String PASSWD_REGULAR = "[A-Za-z0-9_]{6,16}$";

    /**
     * matches() needs the whole string to fit, so 16 characters pass and 17 fail.
     */
    public static boolean getRegular(String str) {
        Pattern pattern = Pattern.compile(PASSWD_REGULAR);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    public static boolean getRegularCode(String str) {
        Pattern pattern = Pattern.compile(CODE_REGULAR);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * 验证手机号码格式
     *
     */
    public static boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        } else {
            // Needs 1, then 3, 5 or 8, then nine digits: 13812345678 passes, 12812345678 fails.
            return mobiles.matches("[1][358]\\d{9}");// 验证手机号
        }
    }
}
