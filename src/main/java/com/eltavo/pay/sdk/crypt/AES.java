package com.eltavo.pay.sdk.crypt;

import com.eltavo.pay.sdk.ZYDataManager;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts what the pay server's pages hand over in AES (ECB, PKCS5 padding); the key is the
 * MD5 of the app key, the secret this app shares with the pay server.
 */
public class AES {

	public static String decrypt(byte[] data) throws Exception {
		byte[] key = MessageDigest.getInstance("MD5").digest(ZYDataManager.getAppKey().getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		return new String(cipher.doFinal(data), "UTF-8");
	}
}
