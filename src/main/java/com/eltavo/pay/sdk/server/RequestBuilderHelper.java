package com.eltavo.pay.sdk.server;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.eltavo.pay.sdk.server.request.BaseRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

/**
 * Builds what goes to the pay server. A request is a 32-byte big-endian header, the 32-character
 * session token id, then the body:
 * <pre>
 * 0-1   short randomNum
 * 2-5   int   body length
 * 6     byte  encryptionType (2 = 3DES body, 0 = plain)
 * 7-8   short interfaceIndex (the action)
 * 9-10  short sdkVersion
 * 11-31 byte[21] reserve
 * 32-63 token id (ASCII)
 * 64-   body (Base64 text)
 * </pre>
 */
public class RequestBuilderHelper {
	public static final int TOKEN_ID_LENGTH = 32;
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	public static byte[] buildRequest(BaseRequest request, String tokenId) throws Exception {
		byte[] body = request.getEncryptData();
		byte[] token = tokenId.getBytes("US-ASCII");
		if (token.length != TOKEN_ID_LENGTH) {
			throw new IOException("token id must have " + TOKEN_ID_LENGTH + " characters");
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeShort(request.randomNum);
		dos.writeInt(body.length);
		dos.writeByte(request.encryptionType);
		dos.writeShort(request.interfaceIndex);
		dos.writeShort(request.sdkVersion);
		dos.write(request.reserve, 0, 21);
		dos.write(token);
		dos.write(body);
		dos.flush();
		return bos.toByteArray();
	}

	public static short generateRandomShort() {
		return (short) RANDOM.nextInt(1 << 16);
	}

	public static String generateRandomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * @return the device id, or the Android id where the app may not read it
	 */
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			if (imei != null && imei.length() > 0) {
				return imei;
			}
		} catch (Exception e) {
			// needs READ_PHONE_STATE, and a system app on Android 10 and later
		}
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * @return the subscriber id, or "" where the app may not read it
	 */
	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getLocalMacAddress(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return wm.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return null;
		}
	}
}
