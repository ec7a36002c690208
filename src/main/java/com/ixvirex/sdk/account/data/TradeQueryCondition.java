/*
 * Builds the parameter set for a trade-record query, keeping every value in two places: a TreeMap
 * of strings whose keys stay in alphabetical order, and a JSONObject with typed values.
 * newInstance rejects a null context or a blank user id, then the constructor fills in appid,
 * sign, random, role and userid. Chained setters add optional filters and return the same
 * instance. getParamMap and getParamObject hand out the internal objects themselves, so setter
 * calls made later also change what a caller already holds.
 */
package com.ixvirex.sdk.account.data;

import android.content.Context;
import android.text.TextUtils;

import com.ixvirex.sdk.account.util.Utils;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易单查询参数
 */
public class TradeQueryCondition {
    /**
     * Sorted by key, so iterating the constructor's entries yields appid, random, role, sign,
     * userid in that order.
     */
    private TreeMap<String, String> mParamMap = new TreeMap<String, String>();
    /**
     * Holds the same entries as mParamMap, but numbers stay JSON numbers: role is 0 here and "0"
     * in the map.
     */
    private JSONObject mParamJSON = new JSONObject();

    /**
     * 创建TradeQueryCondition实例对象
     *
     * @param context 上下文对象
     * @param userId  用户ID
     * @return 返回TradeQueryCondition实例对象
     */
    public final static synchronized TradeQueryCondition newInstance(Context context, String userId) {
        // The trim check also rejects whitespace-only ids such as " ", which isEmpty alone would
        // accept.
        if (context == null || TextUtils.isEmpty(userId) || TextUtils.isEmpty(userId.trim())) {
            return null;
        }

        // Uses the application context when one exists and the given context otherwise; the
        // constructor only uses it to compute the signature and does not keep it.
        Context appContext = context.getApplicationContext();
        if (appContext != null)
            return new TradeQueryCondition(appContext, userId);
        else
            return new TradeQueryCondition(context, userId);
    }

    private TradeQueryCondition(Context context, String userId) {
        String sign = Utils.getMD5Signature(context);
        String appId = DroiAccountSDKCoreHelper.getAppId();
        // A fresh 32-character string for each instance, so two conditions for the same user
        // differ in this field.
        String random = Utils.getRandomString(32);
        // Each key has its own try, so a JSONException on one key does not skip the others; the
        // map is written only after the JSON put succeeds, which keeps both stores in step.
        try {
            mParamJSON.put("appid", appId);
            mParamMap.put("appid", appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            mParamJSON.put("sign", sign);
            mParamMap.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            mParamJSON.put("random", random);
            mParamMap.put("random", random);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // role is 0 for every instance and no setter changes it.
            mParamJSON.put("role", 0);
            mParamMap.put("role", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            mParamJSON.put("userid", userId);
            mParamMap.put("userid", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置交易订单号
     *
     * @param orderNo 订单号
     * @return 返回原实例对象
     */
    public TradeQueryCondition setOrderNo(String orderNo) {
        try {
            // A null orderNo removes the key from the JSON, but the map stores the key with a null
            // value.
            mParamJSON.put("orderno", orderNo);
            mParamMap.put("orderno", orderNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 设置查询返回数据页码
     *
     * @param page 页码
     * @return 返回原实例对象
     */
    public TradeQueryCondition setPage(int page) {
        try {
            // Each setter overwrites any earlier value for its key, so calling setPage(1) and then
            // setPage(3) keeps 3.
            mParamJSON.put("page", page);
            // Stringified for the map, so page 2 becomes "2"; page is not range-checked.
            mParamMap.put("page", String.valueOf(page));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 设置查询返回数据条数
     *
     * @param pageSize 显示条数
     * @return 返回原实例对象
     */
    public TradeQueryCondition setPageSize(int pageSize) {
        try {
            mParamJSON.put("pagesize", pageSize);
            mParamMap.put("pagesize", String.valueOf(pageSize));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * 设置查询的交易状态
     *
     * @param dealType 交易状态
     */
    public TradeQueryCondition setDealType(int dealType) {
        try {
            mParamJSON.put("dealtype", dealType);
            mParamMap.put("dealtype", String.valueOf(dealType));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 设置查询的交易来源
     *
     * @param source 交易来源
     * @return 返回原实例对象
     */
    public TradeQueryCondition setSource(int source) {
        try {
            mParamJSON.put("source", source);
            mParamMap.put("source", String.valueOf(source));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 设置查询的起始时间
     *
     * @param startTime 查询的起始时间
     */
    public TradeQueryCondition setStartTime(long startTime) {
        try {
            // Kept as a long in the JSON and as its decimal string in the map, with no unit
            // conversion.
            mParamJSON.put("starttime", startTime);
            mParamMap.put("starttime", String.valueOf(startTime));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 设置查询的结束时间
     *
     * @param endTime 查询结束时间
     */
    public TradeQueryCondition setEndTime(long endTime) {
        try {
            mParamJSON.put("endtime", endTime);
            mParamMap.put("endtime", String.valueOf(endTime));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Returns the live map, so edits made by the caller also change this instance's parameters.
     */
    public TreeMap<String, String> getParamMap() {
        return mParamMap;
    }

    /**
     * Returns the live JSONObject, not a snapshot.
     */
    public JSONObject getParamObject() {
        return mParamJSON;
    }
}
