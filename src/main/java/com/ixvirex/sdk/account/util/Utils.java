/*
 * Static helpers for an Android account SDK: they validate account strings (phone, email,
 * anonymous ID, password, ID number), turn server replies into DroiError values, sign request
 * parameters and persist login state. Login state lives in one private SharedPreferences file,
 * com.ixvirex.sdk.account_pref. saveAccountInfo and updateAccountPassword also copy openid, token,
 * username, password and cardno into a dot-named text file in the app's files directory, and
 * getAccountInfo(String, Context) reads that file before it falls back to preferences.
 * Classification chains getAccountUtype to getAccountType, which tries isNumber, then
 * isEmailAddress, then isAnonymAccount. The class keeps no mutable fields, so all shared state
 * goes through preferences and files.
 */
package com.ixvirex.sdk.account.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.Toast;

import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.account.Constants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 账户相关工具方法
 */
public final class Utils {

	/**
	 * Lowercase hex digits indexed by nibble value; toHexString reads two entries per byte.
	 */
	private static final char[] HEX_CHAR = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d', 'e', 'f'};

	/**
	 * Eleven characters: a 1, then one of 3, 4, 5, 7, 8 or 9, then nine digits. For example
	 * "19912345678" matches here but not the pattern in isMobileNO, which has no 9 in its second
	 * position.
	 */
	private static final String PHONE_REGULAR = "^1[345789]{1}[0-9]{1}[0-9]{8}$";
	private static final String EMAIL_REGULAR="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
	/**
	 * One ASCII letter followed by exactly seven digits, so the whole string is 8 characters long,
	 * e.g. "a1234567".
	 */
	private static final String ANONYM_REGULAR="^[a-zA-Z]{1}\\d{7}$";
	/**
	 * Because matches() must consume the whole input, this accepts 6 to 16 letters, digits or
	 * underscores. "abc_123" passes, while "abc-123" and "abc12" fail.
	 */
	private static final String PASSWD_REGULAR="[A-Za-z0-9_]{6,16}$";

	// 渠道号的meta-data键
	private static final String CHANNEL_META="zy_channel";
	// 默认的渠道号
	private static final String DEFAULT_CHANNEL = "-1";

	/**
	 * This preference key is "open_id", separate from the "openid" key that the login save methods
	 * write, so the two values are stored independently.
	 */
	private static final String OPEN_ID = "open_id";
	private static final String UUID = "uuid";

	/**
	 * An empty string matches "[0-9]*" and returns true. Signs, spaces and decimal points make it
	 * return false.
	 */
	public static boolean isNumeric(String s){
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(s);
		if( !isNum.matches() ){
			return false;
		}
		return true;
	}

	/**
	 * Accepts 11 digits that start with 1 and have 3, 4, 5, 7 or 8 second. Null or empty input
	 * returns false before the regex runs.
	 */
	public static boolean isMobileNO(String mobiles) {
		if (TextUtils.isEmpty(mobiles)) {
			return false;
		}        
		return mobiles.matches("[1][34578]\\d{9}");
	}
	/**
	 * When code is 0, msg is treated as a JSON reply, and its "result" field becomes the error
	 * code. Its "msg" field, if present, becomes the appended message. If "msg" is absent and the
	 * result is nonzero, the raw body is appended instead: {"result":1001} gives code 1001 with
	 * that whole string. A body that is not JSON, or has no "result", gives 480004 with the raw
	 * text. Any nonzero code is passed through unchanged together with msg.
	 */
	public static DroiError buildAccountDroiError(int code, String msg) {
		DroiError error = new DroiError();
		if (code==0) {
			try {
				JSONObject jsonObj = new JSONObject(msg);
				int resultCode = jsonObj.getInt("result");
				error.setCode(resultCode);
				try {
					String message = jsonObj.getString("msg");
					error.setAppendedMessage(message);
				}catch(JSONException e){
					if(resultCode!=0){
						error.setAppendedMessage(msg);
					}
				}
			} catch (JSONException e){
				error.setCode(480004);
				error.setAppendedMessage(msg);
			}
		} else {
			error.setCode(code);
			error.setAppendedMessage(msg);
		}
		return error;
	}

	/**
	 * Same flow as buildAccountDroiError, but the code comes from the "code" field. A "msg" that
	 * is missing or empty appends nothing, and there is no raw-body fallback for it. A body that
	 * is not JSON, or has no "code", still yields 480004 with the raw text.
	 */
	public static DroiError buildFinanceDroiError(int code, String msg) {
		DroiError error = new DroiError();
		if (code==0) {
			try {
				JSONObject jsonObj = new JSONObject(msg);
				error.setCode(jsonObj.getInt("code"));
				try {
					String message = jsonObj.getString("msg");
					if(!TextUtils.isEmpty(message)){
						error.setAppendedMessage(message);
					}
				} catch (JSONException ignore) {}
			} catch (JSONException e){
				error.setCode(480004);
				error.setAppendedMessage(msg);
			}
		} else {
			error.setCode(code);
			error.setAppendedMessage(msg);
		}
		return error;
	}

	public static boolean isNetworkAvailable(Context context) {
		// Starts as true, so if the lookup throws (for example for lack of the network-state
		// permission), the method logs the error and reports the network as available.
		boolean isAvail = true;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
			if (cm == null) {
				isAvail = false;
			} else {
				NetworkInfo ni = cm.getActiveNetworkInfo(); 
				isAvail = ni != null && ni.isConnected();
			}
		} catch (Exception e) {
			AccountLog.e("The android.permission.ACCESS_NETWORK_STATE needed!");
		}

		return isAvail; 
	}

	/**
	* check permission.
	* @param context the application context.
	* @param permission
	* @return if exists return true, else return false.
	*/
	public static boolean hasPermission(Context context,
									String permission) {
		int ret = context.checkCallingOrSelfPermission(permission);
		// Any result other than PERMISSION_DENIED counts as granted.
		boolean bPermit = (ret != PackageManager.PERMISSION_DENIED);
		AccountLog.i("hasPermission : " + bPermit + " | " + permission);
		return bPermit;
	}

	/**
	* check package installed.
	* @param context the application context.
	* @param pkgname the installed app package.
	* @return if exists return true, else return false.
	*/
	public static boolean isInstalled(Context context, String pkgname) {
		boolean ret = false;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(pkgname, 0);
			// The package name is compared as well, so true means the lookup returned info for
			// exactly pkgname. An unknown package throws NameNotFoundException, which is logged,
			// and the method returns false.
			if ((info != null) && pkgname.equals(info.packageName)) {
				ret = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
            AccountLog.w(e);
		}
		return ret;
	}

    /**
     * Returns null when the asset cannot be opened. BitmapFactory.decodeStream also returns null
     * for data it cannot decode.
     */
    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        AssetManager assetManager = context.getResources().getAssets();

        Bitmap bitmap = null;
        try {
			InputStream istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
        } catch (IOException e) {
			// 资源文件不存在
		}
        return bitmap;
    }

	/**
	 * 获取账号类型
	 * @param account
	 * @return
	 * 1 手机号
	 * 2 邮箱
	 * 3 匿名账号
	 */
	public static int getAccountType(String account){
		if(!TextUtils.isEmpty(account)){
			if(isNumber(account)){
				if((account.length() == 11) && account.startsWith("1")){
					return 1;
				}
			}else if(isEmailAddress(account)){
				return 2;
			}else if(isAnonymAccount(account)){
			    return 3;
            }
		}
		return -1;
	}
	/**
	 * 获取账号类型
	 * @param account
	 * @return
	 * "eltavo"
	 * "mail"
	 * "anonym"
	 * ""
	 */
	public static String getAccountUtype(String account){
		// Maps 1, 2 and 3 from getAccountType to the string codes the javadoc lists. -1 maps to
		// the empty string.
		int type=getAccountType(account);
		if(type==1){
			return "eltavo";
		}else if(type==2){
			return "mail";
		}else if(type==3){
			return "anonym";
		}
		return "";
	}

	/**
	 * 判断是否是手机号
	 * 
	 * @param phone
	 * @return
	 */
	public static boolean isNumber(String phone) {

		if (phone == null) {
			return false;
		}

		if (TextUtils.isEmpty(phone)) {
			return false;
		}

		// PHONE_REGULAR alone already fixes the length at 11 and the first digit at 1.
		Pattern p = Pattern.compile(PHONE_REGULAR);
		Matcher m = p.matcher(phone);

		return m.matches();
	}

	public static boolean isValidPhone(String phone){
		// The length and prefix checks agree with what PHONE_REGULAR already requires, so this
		// returns the same value as isNumber.
		return isNumber(phone) && (phone.length() == 11) && phone.startsWith("1");
	}

	/**
	 * 验证密码的合法性
	 * @param passwd
	 * @return
	 */
	public static boolean isValidPasswd(String passwd){
		if (TextUtils.isEmpty(passwd)) {
			return false;
		}
		// The pattern is compiled on every call. Empty input has already returned false above,
		// because the pattern needs at least 6 characters.
		Pattern p = Pattern.compile(PASSWD_REGULAR);
		Matcher m = p.matcher(passwd);

		return m.matches();
	}

	/**
	 * 判断是否是邮箱
	 * @param email
	 * @return
	 */
	public static boolean isEmailAddress(String email) {
		if (email == null) {
			return false;
		}

		if (TextUtils.isEmpty(email)) {
			return false;
		}

		return isValidEmailAddress(email);
	}

	/**
	 * 判断是否是匿名账号
	 * @param account
	 * @return
	 */
	public static boolean isAnonymAccount(String account) {
		if (account == null) {
			return false;
		}

		if (TextUtils.isEmpty(account)) {
			return false;
		}

		// The length check rejects anything that is not 8 characters before the regex runs, and
		// ANONYM_REGULAR also requires exactly 8.
		if (account.length()!=8) {
			return false;
		}

		return isValidAnonymAccount(account);
	}

	/**
	 * 判断是否是邮箱
	 * 
	 * @param email
	 * @return
	 */
	public static boolean isValidEmailAddress(String email) {
		// Unlike isEmailAddress, this has no null guard, so callers must pass a non-null string.
		Pattern p = Pattern.compile(EMAIL_REGULAR);
		Matcher m = p.matcher(email);
		return m.matches();
	}
	
	public static boolean isValidAnonymAccount(String anonym){
		Pattern p=Pattern.compile(ANONYM_REGULAR);
		Matcher m=p.matcher(anonym);
		return m.matches();
	}

	/**
	 * 获取应用签名的MD5值
	 * @param context
	 * @return
	 */
	public static String getMD5Signature(Context context) {
		String retString = null ;
		if ( null != context ) {			
			String pkgName = context.getPackageName();

			// 获得PackageManager对象
			PackageManager pm = context.getPackageManager();

			try {
				@SuppressLint("PackageManagerGetSignatures") PackageInfo pi = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);

				if(pi.signatures.length <= 0) {
					return null;
				}

				Signature signature = pi.signatures[0];

				MessageDigest digest = null; 

				try {
					digest = MessageDigest.getInstance("MD5");
				} catch(NoSuchAlgorithmException e) {
					e.printStackTrace();
					return null;
				}
				retString = toHexString(digest.digest(signature.toByteArray()));

			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}		


		}		
		return retString;
	}	

	/**
	 * Each byte becomes two characters, high nibble first. The >>> 4 followed by & 0x0F keeps sign
	 * extension out: byte -1 (0xFF) gives k = -1, and (k >>> 4) & 0x0F = 15 and k & 0x0F = 15,
	 * which produces "ff". Byte 0x3A produces "3a".
	 */
	private static String toHexString(byte[] bytes) {		
		char[] buf = new char[bytes.length * 2];

		for (int i = 0, j = 0, k; i < bytes.length; ) {
			k = bytes[i++];

			buf[j++] = HEX_CHAR[(k >>> 4) & 0x0F];
			buf[j++] = HEX_CHAR[ k & 0x0F];
		}

		return new String(buf);
	}

	/**
	 * The result is MD5Util.md5 of 32 fresh bytes from SecureRandom, so its form is whatever that
	 * helper produces for a byte array.
	 */
	public static String getRandomString(final int length) {  
		// 随机种子
		SecureRandom random = new SecureRandom();

		// 定义一个固定长度的byte类型数据
		byte[] result = new byte[32];
		random.nextBytes(result);

		return MD5Util.md5(result);
	}

	/**
	 * 根据参数签名接口sign生成参数
	 * @param signList
	 * @return
	 */
	public static String getParamsSign(TreeMap<String, String> signList){
		if ((signList==null)||(signList.isEmpty())) {
			return null;
		}

		// 排序操作
		TreeMap<String, String> treeMap = new TreeMap<String, String>(new Comparator<String>() {
			@Override
			public int compare(String object1, String object2) {
				return object1.compareTo(object2);
			}
		});
		treeMap.putAll(signList);

		// 把排序后的key取出来循环遍历
		StringBuilder paramsSb = new StringBuilder();
		boolean isFirstParam = true;
		for (Map.Entry<String, String> entry : treeMap.entrySet()) {
			if(!TextUtils.isEmpty(entry.getValue())) {
				if(isFirstParam) {
					isFirstParam = false;
				} else {
					paramsSb.append("&");
				}
				paramsSb.append(entry.getKey()).append("=").append(entry.getValue());
			}

		}

		String paramsSrc = paramsSb.toString();
		if (!TextUtils.isEmpty(paramsSrc)) {
			return MD5Util.md5(paramsSrc).toUpperCase();
		} else {
			return null;
		}		
	}

	/**
	 * Class.forName also initializes the class when it is found. Only ClassNotFoundException maps
	 * to false.
	 */
	public static boolean isClassExist(String className){
		Class<?> loadClass = null;

		try {
			loadClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
		}

		return null != loadClass;
	}

	/**
	 * 获取剪贴板内容
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static CharSequence getClipboardContent(Context context){
		if(null == context){
			return "";
		}

		CharSequence clipboardText = "";
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			if(clipboard.hasPrimaryClip()){
				clipboardText = clipboard.getPrimaryClip().getItemAt(0).getText();
			}
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			if(clipboard.hasText()){
				clipboardText = clipboard.getText();
			}
		}
		return clipboardText;
	}

	/**
	 * 显示软键盘
	 */
	public static void showKeyboard(Context context, View view) {
		if(context == null || view == null){
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    // SHOW_IMPLICIT makes the request a non-forced one, so the input method may decline it.
	    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

	/**
	 * 隐藏软键盘
	 */
	public static void closeKeyboard(Context context, View view) {
		if(context == null || view == null){
			return;
		}
	    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    // The window token must come from an attached view. HIDE_NOT_ALWAYS hides the keyboard
	    // unless it was shown with SHOW_FORCED.
	    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

	/**
	 * 查询某手机号是否需要绑定
	 */
	public static boolean needBinding(Context context, String phone) {
		if (context == null || TextUtils.isEmpty(phone)) return true;
		SharedPreferences sp = context.getSharedPreferences("com.ixvirex.sdk.account_pref", Context.MODE_PRIVATE);
		return sp.getBoolean(phone, true);
	}

	/**
	 * 标记某手机号是否需要绑定
	 */
	public static void saveBindingSelection(Context context, String phone, boolean needBinding) {
		if (context == null ||  TextUtils.isEmpty(phone)) return;
		SharedPreferences sp = context.getSharedPreferences("com.ixvirex.sdk.account_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(phone, needBinding);
		// commit() writes synchronously, so the flag is on disk when this returns.
		editor.commit();
	}

	/*
	 * 保存登录信息（仅openid、token）
	 */
	public static void saveLoginInfoInternal(Context context, String loginString){
		if(TextUtils.isEmpty(loginString) || null == context){
			return;
		}

		try {
			JSONObject databackObj = new JSONObject(loginString);
			boolean ret = databackObj.getInt("result") == 0;

			if (ret) {
				// openid
				String openid = databackObj.getString("openid");
				// token
				String token = databackObj.getString("token");
				saveOpenIdToken(context, openid, token);
			}
		} catch (Exception e) {
			AccountLog.e("Save internal logininfo failed: illegal login result!");
		}
	}

	/**
	 * 保存登录信息
	 * @param context
	 * @param loginString 登录结果字符串
	 */
	public static void saveLoginInfo(Context context, String loginString, String password){
		if((TextUtils.isEmpty(loginString)) || (TextUtils.isEmpty(password)) || (null == context)){
			return;
		}

		try {
			JSONObject databackObj = new JSONObject(loginString);
			boolean ret = databackObj.getInt("result") == 0;

			if (ret) {
				JSONObject tempObj = null;
				// openid
				String openid = databackObj.getString("openid");
				// token
				String token = databackObj.getString("token");
				// userinfo
				tempObj = databackObj.getJSONObject("userinfo");
				// username
				String account = tempObj.getString("username");
				if (TextUtils.isEmpty(account)) {
					//anonym
					if (tempObj.has("anonym")) {
						account = tempObj.getString("anonym");
					} else {
						account = "";
					}
				}
				// cardno
				String cardno = tempObj.has("cardno") ? tempObj.getString("cardno") : "";
				// realage
				int realage = tempObj.has("realage") ? tempObj.getInt("realage") : 0;
				// realname
				String realname = tempObj.has("realname") ? tempObj.getString("realname") : "";
				// realbirth
				String realbirth = tempObj.has("realbirth") ? tempObj.getString("realbirth") : "";

				SharedPreferences sp = context.getSharedPreferences("com.ixvirex.sdk.account_pref", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("cardno", cardno);
				editor.putString("realname", realname);
				editor.putString("realbirth", realbirth);
				editor.putInt("realage", realage);
				editor.putBoolean("logout", false);
				editor.apply();

				saveAccountInfo(context, openid, token, account, password, cardno);
			}
		} catch (Exception e) {
			AccountLog.e("Save internal logininfo failed: illegal login result!");
		}
	}

	/*
	 * 保存账号信息，保存openid、token、username和password
	 */
	public static void saveAccountInfo(Context context, String openid, String token, String username, String password, String cardno){
		if(null == context || TextUtils.isEmpty(openid) || TextUtils.isEmpty(token) || TextUtils.isEmpty(username) || TextUtils.isEmpty(password)){
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("com.ixvirex.sdk.account_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("openid", openid);
		editor.putString("token", token);
		editor.putString("username", username);
		editor.putString("password", password);
		editor.putBoolean("logout", false);
		editor.apply();

		// 文件存储一份
		saveAccountToStorage(context, openid, token, username, password, cardno);
	}

	/*
	 * 更新账号信息，更新openid、token、username、cardno
	 */
	public static void updateAccountInfo(Context context, String openid, String token, String username, String cardno){
		if(null == context || TextUtils.isEmpty(openid) || TextUtils.isEmpty(token) || TextUtils.isEmpty(username)){
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("com.ixvirex.sdk.account_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("openid", openid);
		editor.putString("token", token);
		editor.putString("username", username);
		editor.putString("cardno", cardno);
		editor.putBoolean("logout", false);
		editor.apply();
	}

	/*
	 * 保存账号信息，保存openid和token
	 */
	public static void saveOpenIdToken(Context context, String openid, String token){
		if(null == context || TextUtils.isEmpty(openid) || TextUtils.isEmpty(token)){
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("com.ixvirex.sdk.account_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("openid", openid);
		editor.putString("token", token);
		editor.commit();
	}

	/*
	 * 更新账号密码，并将openid、token、username和password存储到文件
	 */
	public static void updateAccountPassword(Context context, String password){
		if(null == context || TextUtils.isEmpty(password)){
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("com.ixvirex.sdk.account_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("password", password);
		editor.apply();

		// 文件存储一份
		saveAccountToStorage(context, sp.getString("openid", null), sp.getString("token", null),
				sp.getString("username", null), password, sp.getString("cardno", null));
	}

	/*
	 * 获取已保存的openid、token、cardno等信息
	 */
	public static String[] getOpenIdToken(Context context){
		String openid = "";
		String token = "";
		String cardno = "";
		if(null != context){
			SharedPreferences sp = context.getSharedPreferences("com.ixvirex.sdk.account_pref", Context.MODE_PRIVATE);
			openid = sp.getString("openid", null);
			token = sp.getString("token", null);
			cardno = sp.getString("cardno", null);
		}
		return new String[]{openid, token, cardno};
	}

	/*
	 * 获取已保存的openid、token、username、password
	 */
	public static String[] getAccountInfo(Context context){
		String openid = "";
		String token = "";
		String username = "";
		String password = "";
		if(null != context){
			SharedPreferences sp = context.getSharedPreferences("com.ixvirex.sdk.account_pref", Context.MODE_PRIVATE);
			openid = sp.getString("openid", null);
			token = sp.getString("token", null);
			username = sp.getString("username", null);
			password = sp.getString("password", null);
		}
		return new String[]{openid, token, username, password};
	}

	/*
	 * 获取已保存的openid、token、username、password，优先读取文件中的信息
	 */
	public static String[] getAccountInfo(String openids, Context context){
		String openid = "";
		String token = "";
		String username = "";
		String password = "";
		String fileOpenid = null;
		if (TextUtils.isEmpty(openids)) return new String[]{openid, token, username, password};

		HashMap<String, String> data = null == context ? null : getAccountFromStorage(context);
		if (null != data) {
			fileOpenid = data.get("openid");
			if (!TextUtils.isEmpty(fileOpenid) && fileOpenid.equals(openids)) {
				openid = fileOpenid;
				token = data.get("token");
				username = data.get("username");
				password = data.get("password");
				return new String[]{openid, token, username, password};
			}
		}

		if(null != context){
			SharedPreferences sp = context.getSharedPreferences("com.ixvirex.sdk.account_pref", Context.MODE_PRIVATE);

			String spOpenid = sp.getString("openid", null);
			String spToken = sp.getString("token", null);
			String spUsername = sp.getString("username", null);
			String spPassword = sp.getString("password", null);
			if ((!TextUtils.isEmpty(spOpenid)) && (!TextUtils.isEmpty(spToken)) && (!TextUtils.isEmpty(spUsername)) && (!TextUtils.isEmpty(spPassword))) {
				openid = spOpenid;
				token = spToken;
				username = spUsername;
				password = spPassword;
			}
		}
		return new String[]{openid, token, username, password};
	}

    /*
     * 保存此账号标记的open_id
     */
	public static boolean setOpenId(Context context, String openId) {
		// The return value is commit()'s success flag.
		SharedPreferences sp = context.getSharedPreferences("com.ixvirex.sdk.account_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(OPEN_ID, openId);
		return editor.commit();
	}

    /*
     * 获得此账号标记的open_id
     */
	public static String getOpenId(Context context) {
		return context.getSharedPreferences("com.ixvirex.sdk.account_pref", Context.MODE_PRIVATE).getString(OPEN_ID, null);
	}

	/*
     * 保存UUID
     */
	public static boolean setUuid(Context context, String uuid) {
		SharedPreferences sp = context.getSharedPreferences("com.ixvirex.sdk.account_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(UUID, uuid);
		return editor.commit();
	}

    /*
     * 获得此账号标记的uuid
     */
	public static String getUuid(Context context) {
		return context.getSharedPreferences("com.ixvirex.sdk.account_pref", Context.MODE_PRIVATE).getString(UUID, null);
	}

	/**
	 * Defaults to false for a null context or an unset key. The save and update methods above only
	 * ever write false.
	 */
	public static boolean getAccountIsLogout(Context context){
		if (null != context) {
			SharedPreferences sp = context.getSharedPreferences("com.ixvirex.sdk.account_pref", Context.MODE_PRIVATE);
			return sp.getBoolean("logout", false);
		}
		return false;
	}

	private static String getFilesPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}


	/**
	 * FileWriter truncates the file, so every call replaces it with one line of the form
	 * "openid:x;token:y;username:z;password:p;cardno:c". getAccountFromStorage parses that format
	 * back.
	 */
	private static void saveAccountToStorage(Context context, String openid, String token, String username, String password, String cardno) {
		File file = new File(getFilesPath(context) + "/.droi_account.txt");
		if(!file.exists()){
			try{
				file.createNewFile();
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		try{
			BufferedWriter bwr = new BufferedWriter(new FileWriter(file));
			bwr.write("openid" + ":" + openid + ";" + "token" + ":" + token
					+ ";" + "username" + ":" + username + ";" + "password" + ":" + password + ";" + "cardno" + ":" + cardno);
			bwr.flush();
			bwr.close();
		}catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Splits the file text on ";" and each piece on ":", keeping the parts before and after the
	 * first colon. An empty value such as "cardno:" splits into one element, so [1] throws; the
	 * catch then returns the map holding the earlier pairs. A missing file gives null, and an
	 * empty one gives null because the map is never created.
	 */
	public static HashMap<String, String> getAccountFromStorage(Context context) {

		File file = new File(getFilesPath(context) + "/.droi_account.txt");
		if (!file.exists()) {
			return null;
		}

		HashMap<String, String> hashMap = null;
		String savedata = null;
		try {
			savedata = txt2String(file);

			if(!TextUtils.isEmpty(savedata)){
				hashMap = new HashMap<String, String>();

				String[] wholetext = savedata.split(";");
				if(null == wholetext){
					return null;
				}
				for (int i = 0; i < wholetext.length; i++) {
					hashMap.put(wholetext[i].split(":")[0], wholetext[i].split(":")[1]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return hashMap;
	}

	/**
	 * Lines are appended without separators. A read error is logged, and whatever was read so far
	 * is returned, "" if nothing.
	 */
	public static String txt2String(File file){
		StringBuilder result = new StringBuilder();
		try{
			BufferedReader br = new BufferedReader(new FileReader(file));//构造一个BufferedReader类来读取文件
			String s = null;
			while((s = br.readLine())!=null){//使用readLine方法，一次读一行
				result.append(s);
			}
			br.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return result.toString();
	}

	/**
	 * Masks the middle four digits of each 11-digit run: "13812345678" becomes "138****5678". The
	 * input must be non-null.
	 */
	public static String phoneNumberConvert(String phone) {
		return phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
	}

	/**
	 * requestWindowFeature only takes effect before the activity's content is set, so call this
	 * before setContentView. Any SCREEN_ORIENTATION other than 0 or 1 leaves the orientation
	 * unspecified.
	 */
	public static void setScreenOrientation(Activity activity){
		if(Constants.SCREEN_ORIENTATION == 1){
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else if(Constants.SCREEN_ORIENTATION == 0){
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else{
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static void removeAccountFromStorage(Context context){
		File file = new File(getFilesPath(context) + "/.droi_account.txt");
		if(file.exists()){
			file.delete();
		}
	}

	/**
	 * clear() drops every key in the account file, including the binding flags, open_id, uuid and
	 * logout, not just the login fields.
	 */
	public static void removeAccountFromSP(Context context){
	    SharedPreferences sp = context.getSharedPreferences("com.ixvirex.sdk.account_pref", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sp.edit();
	    editor.clear();
        editor.apply();
	}

	/**
     * 验证身份证号码的正确性
	 */
	public static boolean isIDNumber(String idNumber){
		if (null == idNumber || "".equals(idNumber))
			return false;
		// 新身份证号码
		String regx = "(^[1-9]\\d{5}(18|19|20)\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)";
		// 判断号码的长度 15位或18位
		if (idNumber.matches(regx)){

			// 判断最后一位的值
			int totalNumber = 0;
			if (idNumber.length() == 18){
				try {
					char[] chars = idNumber.toCharArray();
					// 前十七位加权因子
					int[] idCardWi = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
					// 这是除以11后，可能产生的11位余数对应的验证码
					String[] idCardY = {"1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2"};
					// Each of the first 17 digits is multiplied by its weight and summed. The sum
					// modulo 11 indexes idCardY: a sum of 100 gives 100 % 11 = 1, so the expected
					// last character is "0". The comparison ignores case, so x equals X.
					for (int i = 0; i < idCardWi.length; i++) {
						int current = Integer.parseInt(String.valueOf(chars[i]));
						int count = current * idCardWi[i];
						totalNumber = totalNumber + count;
					}
					// 算出校验码
					String strVerifyCode = idCardY[totalNumber % 11];
					String lastStr = String.valueOf(chars[17]);
					// 最后一位校验码与计算出来的校验码相比较
					return strVerifyCode.toUpperCase().equals(lastStr.toUpperCase());
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The bitmap height is the sum of the children's heights, so content scrolled out of view is
	 * included. The width is the ScrollView's own. RGB_565 drops alpha, so transparent areas come
	 * out opaque.
	 */
	public static Bitmap shotScrollView(ScrollView scrollView) {
		int h = 0;
		Bitmap bitmap = null;
		// 获取ScrollView实际高度
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			h += scrollView.getChildAt(i).getHeight();
		}
		bitmap = Bitmap.createBitmap(scrollView.getWidth(), h,
				Bitmap.Config.RGB_565);
		final Canvas canvas = new Canvas(bitmap);
		scrollView.draw(canvas);
		return bitmap;
	}

	/**
	 * Writes a JPEG at quality 100, named by the current time in milliseconds, into a folder at
	 * the external storage root. It then inserts a copy into MediaStore, broadcasts a media scan
	 * for the file and shows a toast. Write failures are only logged, and the insert, broadcast
	 * and toast still run.
	 */
	public static void saveImage(Bitmap bitmap, Context context) {
		File sdCardRoot = Environment.getExternalStorageDirectory();
		File fileDir = new File(sdCardRoot, "Boohee");
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(fileDir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// 获取比特图输出流将其压缩到指定文件路径
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// 将文件插入相册
			MediaStore.Images.Media.insertImage(context.getContentResolver(),
					file.getAbsolutePath(), fileName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// 更新相册中的图片
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.fromFile(file)));

		Toast.makeText(context, "截图已保存至相册", Toast.LENGTH_LONG).show();
	}

	/**
	 * Creates the parent directories on first use. Each call overwrites the file with
	 * uuid.getBytes() in the platform default charset, and readUuidFile decodes it the same way.
	 */
	public static void saveUuidFile(Context context, String uuid) {
		try {
			File file = new File(getSDPath(context) + "/droi_pay/uuid.txt");
			if (!file.exists()) {
				File dir = new File(file.getParent());
				dir.mkdirs();
				file.createNewFile();
			}
			FileOutputStream fileOutputStream;
			fileOutputStream = new FileOutputStream(file);
			fileOutputStream.write(uuid.getBytes());
			fileOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole file in 1024-byte chunks. Returns null when the file is missing or reading
	 * fails.
	 */
	public static String readUuidFile(Context context){
		try {
			File file = new File(getSDPath(context) + "/droi_pay/uuid.txt");
			if (!file.exists()) return null;
			FileInputStream fileInputStream = new FileInputStream(file);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int length = 0;
			while ((length = fileInputStream.read(buff)) != -1) {
				byteArrayOutputStream.write(buff, 0, length);
			}
			String uuid = byteArrayOutputStream.toString();
			byteArrayOutputStream.close();
			fileInputStream.close();
			return uuid;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getSDPath(Context context) {
		String sdPath;
		try {
			// getExternalFilesDir can return null when external storage is unavailable. The
			// resulting NullPointerException is caught and a path is built by hand under
			// getSdDir().
			sdPath = context.getExternalFilesDir("").getAbsolutePath();
		} catch (Exception e) {
			sdPath = getSdDir() + "/Android/data/" + context.getPackageName() + "/files";
		}
		return sdPath;
	}

	public static String getSdDir() {
		String sdDir = null;
		String storageState = Environment.getExternalStorageState();
		// Returns null unless the storage state is exactly MEDIA_MOUNTED, so read-only storage
		// also gives null.
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			sdDir = Environment.getExternalStorageDirectory().toString();
		}
		return sdDir;
	}

	public static String getAppName(Context context) {
		try {
			// The label is a CharSequence, and + "" turns it into a String. Any failure is logged
			// and gives null.
			return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).loadLabel(context.getPackageManager()) + "";
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getAppVersionName(Context context) {
		String versionName = null;
		PackageManager pm = context.getPackageManager();
		try {
			versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Reads the zy_channel meta-data entry through getAppKey and substitutes "-1" when it is
	 * absent or empty.
	 */
	public static String getChannelId(Context context) {
		String channelId = Utils.getAppKey(context, CHANNEL_META);
		if (TextUtils.isEmpty(channelId)) {
			channelId = DEFAULT_CHANNEL;
		}
		return channelId;
	}

	public static String getAppKey(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Object value = null;
			String appKey = null;
			if (ai != null && ai.metaData != null) {
				value = ai.metaData.get(key);
				if (value != null) {
					// String.valueOf accepts any meta-data type, so a numeric entry such as 100
					// comes back as "100". A missing key or an absent metaData bundle gives null.
					appKey = String.valueOf(value);
				}
			}
			return appKey;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static long nowTimestamp() {
		// Integer division truncates to whole seconds, so 1700000123456 ms gives 1700000123.
		return System.currentTimeMillis() / 1000;
	}
}
