/*
 * Collects a user-profile update as a flat string map. newInstance requires a non-empty openId and
 * token, and the constructor stores them in paramsMap under openid and token. The optional setters
 * validate their input and put values that pass into a JSONObject; anything that fails is silently
 * ignored, and each setter still returns this for chaining. getUserInfoMap serialises the
 * JSONObject under the key data, so it belongs after the setters, and each call refreshes data
 * with the current fields.
 */
package com.ixvirex.sdk.account.data;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserInfoBean {
    /**
     * 男
     */
    public static final int GENDER_MALE = 0;
    /**
     * 女
     */
    public static final int GENDER_FEMALE = 1;
    /**
     * 保密
     */
    public static final int GENDER_SECRET = 2;

    /**
     * 创建UserInfoBean实例对象
     *
     * @param openId 用户ID
     * @param token  用户凭证
     * @return 返回UserInfoBean实例对象
     */
    public static UserInfoBean newInstance(String openId, String token) {
        // Returns null instead of throwing when either value is null or empty; a whitespace-only
        // value is accepted.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(token)) {
            return null;
        }
        return new UserInfoBean(openId, token);
    }

    private UserInfoBean(String openId, String token) {
        this.mOpenId = openId;
        this.mToken = token;
        paramsMap.put("openid", mOpenId);
        paramsMap.put("token", mToken);
    }

    /**
     * 设置昵称
     *
     * @param nickName 要设置的昵称
     * @return 返回原对象
     */
    public UserInfoBean setNickName(String nickName) {
        if (!TextUtils.isEmpty(nickName)) {
            try {
                mJSONObject.put("nickname", nickName);
            } catch (JSONException e) {
            }
        }
        return this;
    }

    /**
     * 设置用户性别(以常量形式传递)<br>
     * {@link UserInfoBean#GENDER_MALE}<br>
     * {@link UserInfoBean#GENDER_FEMALE}
     * <br>
     * {@link UserInfoBean#GENDER_SECRET}
     * <br>
     * <b>性别参数传递错误时忽略.</b>
     *
     * @param gender 要设置的用户性别{@link UserInfoBean#GENDER_MALE}或{@link UserInfoBean#GENDER_FEMALE}或{@link UserInfoBean#GENDER_SECRET}
     * @return 返回原对象
     */
    public UserInfoBean setGender(int gender) {
        // Only 0, 1 or 2 pass, so 3 or -1 leave any earlier gender unchanged; the value is stored
        // as a string, "1" for female.
        if (gender >= GENDER_MALE && gender <= GENDER_SECRET) {
            try {
                mJSONObject.put("gender", String.valueOf(gender));
            } catch (JSONException e) {
            }
        }
        return this;
    }

    /**
     * 设置年龄
     *
     * @param age 要设置的年龄
     * @return 返回原对象
     */
    public UserInfoBean setAge(int age) {
        // Zero and negative ages are skipped; a valid age is stored as a string, so 30 becomes
        // "30".
        if (age > 0) {
            try {
                mJSONObject.put("age", String.valueOf(age));
            } catch (JSONException e) {
            }
        }
        return this;
    }

    /**
     * 设置出生年月，格式为yyyy-MM-dd if format invalid,ignore
     *
     * @param birthday 要设置的用户出生年月，格式为yyyy-MM-dd
     * @return 返回原对象
     */
    public UserInfoBean setBirthday(String birthday) {
        if (!TextUtils.isEmpty(birthday)) {
            // A lenient SimpleDateFormat (the default) also accepts out-of-range parts such as
            // 2000-13-45, and parse reads only the leading date, so trailing text still passes.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // The parsed Date is discarded: a successful parse only decides that the original
                // string is stored unchanged, and a failed one drops it without reporting an
                // error.
                df.parse(birthday);
                mJSONObject.put("birthday", birthday);
            } catch (Exception e) {

            }
        }
        return this;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public String getToken() {
        return mToken;
    }

    public Map<String, String> getUserInfoMap() {
        // An empty JSONObject serialises to "{}", so data is written even when no setter was
        // called.
        String dataString = mJSONObject.toString();
        if (!TextUtils.isEmpty(dataString)) {
            paramsMap.put("data", dataString);
        }
        return paramsMap;
    }

    /**
     * Package-visible and shared by the constructor and getUserInfoMap; getUserInfoMap returns
     * this same map, not a copy.
     */
    final Map<String, String> paramsMap = new HashMap<String, String>();
    /**
     * Holds only values that passed validation, under the keys nickname, gender, age and birthday.
     */
    final JSONObject mJSONObject = new JSONObject();
    private String mOpenId;
    private String mToken;
}
