/*
 * Hashes text or bytes with MD5 and writes the 16-byte digest as 32 lowercase hex characters.
 */
package com.ixvirex.sdk.account.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lowercase hex.
 */
public class MD5Util {

    public static String md5(String text) {
        try {
            // Every Java platform must support UTF-8, so this checked exception is wrapped in an
            // unchecked one instead of being passed to callers.
            return md5(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff makes a negative byte such as -1 print as ff, and %02x pads
                // small values, so 5 becomes 05.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
