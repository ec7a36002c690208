/*
 * Holds the SDK's configuration and session state behind one lazily created instance. Construction
 * loads a properties file from external storage, reads the app id, app key and channel from
 * manifest meta-data through KKUtils, and restores the cached app detail from shared preferences.
 * It then resets the user and creates a fresh 3DES key and IV, keeping their RSA-encrypted forms
 * for later requests. The app id, key and channel are static fields, so the static getters see
 * them only after getInstance has run. The other members hold the token, public key and several
 * URLs that callers set.
 */
package com.eltavo.pay.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.eltavo.pay.sdk.crypt.DES3;
import com.eltavo.pay.sdk.crypt.RSA;
import com.eltavo.pay.sdk.entity.ZYAppDetail;
import com.eltavo.pay.sdk.entity.ZYUser;
import com.eltavo.pay.sdk.server.RequestBuilderHelper;
import com.eltavo.pay.sdk.utils.KKUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.UUID;

public class ZYDataManager {
	/**
	 * 常量
	 */
	private static final String APP_ID_META = "zy_app_id";
	private static final String APP_KEY_META = "zy_app_key";
	private static final String CHANNEL_META = "zy_channel";

	/**
	 * Used when the manifest gives no channel; getChannelFromMeta falls back to it.
	 */
	private static final String DEFAULT_CHANNEL = "-1";
	private static final String APP_INFO = "app_info";
	private static final String MESSAGE_APP_LAST_ID = "message_app_last_id";
	private static final String PHONE_ID = "phone_id";
	private static final String KK_PREFERENCE = "";
	private static final String IS_AUTO_LOGIN = "is_auto_login";
	private static final String PROPERTY_USER_NAME = "user";

	private static final String DEFAULT_PUBLIC_KEY = "";
	/**
	 * Returned by getTokenId whenever the stored token is null or empty, and set again on each
	 * construction.
	 */
	public static final String DEFAULT_TOKEN_ID = "00000000000000000000000000000000";
    public static final String SHARED_PREFERENCE_NAMES = "com.ixvirex.sdk.account_pref";
    public static final short SDK_VERSION = 32;
	/**
	 * 存储properties相关路径
	 */
	public static final String SAVE_DIR = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ ""
			+ File.separator;
	/**
	 * Loaded by initProperties and rewritten by saveProperties; it sits in shared external
	 * storage, not in app-private space.
	 */
	public static final String PROPERTIES_FILE = SAVE_DIR + "ZhuoYiGame.properties";

	/**
	 * 单例实例
	 */
	private static ZYDataManager sDataManager;

	/**
	 * 静态变量
	 */
	private static String mAppId;
	private static String mAppKey;
	/**
	 * Starts as the DEFAULT_CHANNEL object itself; initValues replaces it with the manifest value
	 * while it still refers to that constant.
	 */
	private static String mChannelId = DEFAULT_CHANNEL;

	/**
	 * 变量
	 */
	private ZYUser mUser;
	private String mPublicKey;
	private String mTokenId;
	private ZYAppDetail mAppDetail;
	private String desKey;
	private String desIv;
	private Properties mSaveProperties;

	private String mRechargeUrl;
	private String mGiftUrl;
	private String mStrategyUrl;
	private String mCenterUrl;

	/**
	 * Synchronized so two concurrent first calls cannot build two instances; the first call does
	 * file and preference I/O on the calling thread.
	 */
	public synchronized static ZYDataManager getInstance() {
		if (sDataManager == null) {
			sDataManager = new ZYDataManager();
		}
		return sDataManager;
	}

	private ZYDataManager() {
		initValues();
	}

	/**
	 * 初始化数据
	 */
	private void initValues() {
		// 初始化配置
		initProperties();
		// 初始化AppId,AppKey,ChannelId
		if (TextUtils.isEmpty(mAppId)) {
			// These fields are static and outlive any instance, so meta-data is read only while
			// they are still empty.
			mAppId = getAppIdFromMeta();
		}
		if (TextUtils.isEmpty(mAppKey)) {
			mAppKey = getAppKeyFromMeta();
		}
		// 渠道号仍为默认值时从配置中读取
		if (mChannelId == DEFAULT_CHANNEL) {
			mChannelId = getChannelFromMeta();
		}
		// 初始化TokenId
		mTokenId = ZYDataManager.DEFAULT_TOKEN_ID;
		// 初始化应用平台信息
		mAppDetail = getAppDetailFromPreference();
		// 初始化Rsa公钥
		 mPublicKey = DEFAULT_PUBLIC_KEY;
		// 初始化登陆用户信息
		resetUser();
		// 初始化DES加密的key以及iv
		generateDes();
	}

	/**
	 * 重置用户信息
	 */
	public void resetUser() {
		// Replaces the user instead of clearing it, so objects returned earlier by getUser keep
		// the old data.
		mUser = new ZYUser();
	}

	public ZYUser getUser() {
		return mUser;
	}

	/**
	 * 从AndroidManifest.xml中获取AppId
	 */
	private String getAppIdFromMeta() {
		return KKUtils.getAppKey(ZYGameManager.getApplicationContext(),
				APP_ID_META);
	}

	private ZYAppDetail getAppDetailFromPreference() {
		SharedPreferences pres = ZYGameManager.getApplicationContext()
				.getSharedPreferences(KK_PREFERENCE, Context.MODE_PRIVATE);
		// Null when nothing was cached; the value is passed to ZYAppDetail as is.
		String argumentMessageJson = pres.getString(APP_INFO, null);
		return new ZYAppDetail(argumentMessageJson);
	}

	/**
	 * Clears every key in three preference files, not only the app detail: the default SDK store,
	 * which also holds the phone id and message id, the account store and ZYGameManager's name
	 * store. Because mAppDetail is set to null, hasAppDetails returns false afterwards.
	 */
	public void removeAppDetailInfo(Context context) {
		mAppDetail = null;
		SharedPreferences preference = context.getSharedPreferences(
				KK_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = preference.edit();
		ed.clear();
		ed.commit();

		SharedPreferences accountPreference = context.getSharedPreferences(
				SHARED_PREFERENCE_NAMES, Context.MODE_PRIVATE);
		SharedPreferences.Editor accountEditor = accountPreference.edit();
		accountEditor.clear();
		accountEditor.commit();

		SharedPreferences userNamePreference = context.getSharedPreferences(
				ZYGameManager.NAME_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor userNameEditor = userNamePreference.edit();
		userNameEditor.clear();
		userNameEditor.commit();
	}

	/**
	 * 从AndroidManifest.xml中获取ChannelId，没有时为-1
	 */
	private String getChannelFromMeta() {
		String result = KKUtils.getAppKey(
				ZYGameManager.getApplicationContext(), CHANNEL_META);
		// Missing or empty meta-data becomes -1, so the channel is never empty after init.
		if (TextUtils.isEmpty(result)) {
			result = DEFAULT_CHANNEL;
		}
		return result;
	}

	/**
	 * 从缓存中获取应用广播信息的定制id
	 */
	private int getAppMessageIdFromPreference() {
		SharedPreferences pres = ZYGameManager.getApplicationContext()
				.getSharedPreferences(KK_PREFERENCE, Context.MODE_PRIVATE);
		// Returns 0 when no id has been stored.
		return pres.getInt(MESSAGE_APP_LAST_ID, 0);
	}

	/**
	 * 从缓存中获取机器ID
	 */
	private String getPhoneFromPreference() {
		SharedPreferences pres = ZYGameManager.getApplicationContext()
				.getSharedPreferences(KK_PREFERENCE, Context.MODE_PRIVATE);
		String phoneId = pres.getString(PHONE_ID, "");
		// Resolution order is the cached value, then the local MAC address, then a random UUID.
		// The first one found is written back, so later calls return the same id.
		if (TextUtils.isEmpty(phoneId)) {
			phoneId = RequestBuilderHelper
					.getLocalMacAddress(ZYGameManager.getApplicationContext());
			if (TextUtils.isEmpty(phoneId)) {
				phoneId = UUID.randomUUID().toString();
			}
			setPhoneId(phoneId);
		}
		return phoneId;
	}

	/**
	 * 缓存机器ID
	 */
	private boolean setPhoneId(String phoneId) {
		SharedPreferences pres = ZYGameManager.getApplicationContext()
				.getSharedPreferences(KK_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pres.edit();
		edit.putString(PHONE_ID, phoneId);
		// commit writes synchronously and returns whether it succeeded; getPhoneFromPreference
		// ignores the result.
		return edit.commit();
	}

	/**
	 * 从AndroidManifest.xml中获取AppKey
	 */
	private String getAppKeyFromMeta() {
		return KKUtils.getAppKey(ZYGameManager.getApplicationContext(),
				APP_KEY_META);
	}

	/*
	 * 生成DES需要的密钥key以及向量iv，并用RSA公钥加密
	 */
	public synchronized void generateDes() {
		// Each call creates a new random 24-character key and 8-character IV, the sizes 3DES and
		// its 8-byte block expect.
		String key = RequestBuilderHelper.generateRandomString(24);// key长度是24位
		String iv = RequestBuilderHelper.generateRandomString(8);// iv长度是8位

		// Both values are encrypted with whatever mPublicKey holds at this moment, so after
		// setPublicKey this method must run again for desKey and desIv to match the new key.
		try {
			String encryptedKey = new String(Base64.encode(
					RSA.encryptByPublicKey(key.getBytes(), mPublicKey,
							"10001"), Base64.NO_WRAP));
			String encryptedIv = new String(Base64.encode(
					RSA.encryptByPublicKey(iv.getBytes(), mPublicKey,
							"10001"), Base64.NO_WRAP));
			// DES3 and the encrypted fields change only after both encryptions succeed. On any
			// exception they keep their earlier values, which are null before the first success.
			DES3.setKEY(key.getBytes());
			DES3.setIV(iv.getBytes());
			desKey = encryptedKey;
			desIv = encryptedIv;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取配置
	 */
	private void initProperties() {
		File file = new File(PROPERTIES_FILE);
		mSaveProperties = new Properties();
		// A missing file is created empty so that saveProperties, which writes only to an existing
		// file, can store to it later. A load failure leaves the properties empty.
		if (file.exists()) {
			try {
				FileInputStream inputStream = new FileInputStream(file);
				mSaveProperties.load(inputStream);
				inputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Filled only by the constructor, so this throws until getInstance has run, and also when the
	 * manifest has no key.
	 */
	public static String getAppKey() throws Exception {
		if (TextUtils.isEmpty(mAppKey)) {
			throw new Exception("");
		}
		return mAppKey;
	}

	public String getDesKey() {
		return desKey;
	}

	public String getDesIv() {
		return desIv;
	}

	public void setPublicKey(String publicKey) {
		mPublicKey = publicKey;
	}

	public void setTokenId(String tokenId) {
		mTokenId = tokenId;
	}

	/**
	 * Throws only on null; an empty value cannot occur after init because the meta lookup falls
	 * back to -1.
	 */
	public String getChannelId() throws Exception {
		if (mChannelId == null) {
			throw new Exception("渠道不可为空！");
		}
		return mChannelId;
	}

	/**
	 * Saves the detail as JSON only when it has a non-empty app name. Otherwise null is written,
	 * which SharedPreferences treats as removing the key, while the in-memory field still keeps
	 * the given object.
	 */
	public void setAppDetail(ZYAppDetail appDetail) {
		this.mAppDetail = appDetail;
		String appDetailJson = null;
		if (hasAppDetails()) {
			appDetailJson = mAppDetail.toJsonString(true);
		}
		SharedPreferences pres = ZYGameManager.getApplicationContext()
				.getSharedPreferences(KK_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pres.edit();
		edit.putString(APP_INFO, appDetailJson);
		edit.commit();
	}

	public ZYAppDetail getAppDetail() {
		return mAppDetail;
	}

	/**
	 * Requires a non-null detail whose app name is not empty.
	 */
	public boolean hasAppDetails() {
		return mAppDetail != null
				&& (!TextUtils.isEmpty(mAppDetail.getAppName()));
	}

	/**
	 * Same rule as getAppKey: throws while the id is empty or the instance has not been built.
	 */
	public static String getAppId() throws Exception {
		if (TextUtils.isEmpty(mAppId)) {
			throw new Exception("");
		}
		return mAppId;
	}

	public String getPublicKey() {
		return mPublicKey;
	}

	/**
	 * Falls back to the default token when a null or empty token was set.
	 */
	public String getTokenId() {
		if (TextUtils.isEmpty(mTokenId)) {
			return DEFAULT_TOKEN_ID;
		}
		return mTokenId;
	}

	/**
	 * Returns false when the file is missing or an I/O error occurs. On success the whole
	 * in-memory set overwrites the file.
	 */
	boolean saveProperties() {
		File file = new File(PROPERTIES_FILE);
		if (file.exists()) {
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				mSaveProperties.store(fileOutputStream, null);
				fileOutputStream.close();
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	
	public String getmRechargeUrl() {
		return mRechargeUrl;
	}

	public void setmRechargeUrl(String mRechargeUrl) {
		this.mRechargeUrl = mRechargeUrl;
	}

	public String getmGiftUrl() {
		return mGiftUrl;
	}

	public void setmGiftUrl(String mGiftUrl) {
		this.mGiftUrl = mGiftUrl;
	}

	public String getmStrategyUrl() {
		return mStrategyUrl;
	}

	public void setmStrategyUrl(String mStrategyUrl) {
		this.mStrategyUrl = mStrategyUrl;
	}
	
	
	public String getCenterUrl() {
		return mCenterUrl;
	}

	public void setCenterUrl(String mCenterUrl) {
		this.mCenterUrl = mCenterUrl;
	}

	/**缓存活动链接地址
	 */
	private String mActivityUrl;
    /**
     * Kept in memory only and never persisted, like the other URL fields.
     */
    public void setActivityUrl(String data){
        mActivityUrl=data;
    }
    public String getActivityUrl(){
        return mActivityUrl;
    }
}
