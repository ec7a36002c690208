package com.ixvirex.sdk.core.priv;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Base64 without line breaks, and MD5 digests.
 */
public class Base64Codec
{
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    /**
     * null gives null.
     */
    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * The raw 16-byte MD5 digest.
     */
    public static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
