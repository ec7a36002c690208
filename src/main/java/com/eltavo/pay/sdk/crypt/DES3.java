/*
 * Runs 3DES in CBC mode over whole byte arrays with one key and IV shared by the whole process;
 * setKEY and setIV must both be called before either codec method, and every read or write of the
 * pair takes the class lock.
 */
package com.eltavo.pay.sdk.crypt;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES-CBC (PKCS5 padding) with the session's 24-byte key and 8-byte IV, which ZYDataManager
 * makes and sends to the pay server RSA-encrypted.
 */
public class DES3 {
	private static final String TRANSFORMATION = "DESede/CBC/PKCS5Padding";
	private static byte[] sKey;
	private static byte[] sIv;

	public static synchronized void setKEY(byte[] key) {
		sKey = key;
	}

	public static synchronized void setIV(byte[] iv) {
		sIv = iv;
	}

	public static byte[] des3EncodeCBC(byte[] data) throws Exception {
		return doFinal(Cipher.ENCRYPT_MODE, data);
	}

	public static byte[] des3DecodeCBC(byte[] data) throws Exception {
		return doFinal(Cipher.DECRYPT_MODE, data);
	}

	private static synchronized byte[] doFinal(int mode, byte[] data) throws Exception {
		if (sKey == null || sIv == null) {
			throw new IllegalStateException("3DES key not set");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// DESedeKeySpec throws InvalidKeyException for a key under 24 bytes, and CBC needs an
		// 8-byte IV.
		cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(sKey)),
				new IvParameterSpec(sIv));
		return cipher.doFinal(data);
	}
}
