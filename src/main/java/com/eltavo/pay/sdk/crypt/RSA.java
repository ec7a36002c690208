package com.eltavo.pay.sdk.crypt;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption (PKCS#1 v1.5 padding) with a public key given as hex modulus and hex exponent.
 */
public class RSA {

	public static byte[] encryptByPublicKey(byte[] data, String modulus, String exponent) throws Exception {
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
				new RSAPublicKeySpec(new BigInteger(modulus, 16), new BigInteger(exponent, 16)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(data);
	}
}
