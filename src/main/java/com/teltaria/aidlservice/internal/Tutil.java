package com.teltaria.aidlservice.internal;

import android.util.Base64;

import com.ixvirex.sdk.core.priv.CorePriv;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Byte helpers and the check of what the server signs.
 */
public class Tutil {

    /** The server's public key, Base64 of its X.509 encoding. */
    private static final String SETTING_PUBLIC_KEY = "droi_core_apm_public_key";
    private static final String SETTING_KEY_VERSION = "droi_core_apm_key_version";

    public static final int SIGNATURE_VALID = 0;
    public static final int SIGNATURE_INVALID = -1;
    public static final int SIGNATURE_NO_KEY = -2;

    private static Tutil instance;

    public static synchronized Tutil getInstance() {
        if (instance == null) {
            instance = new Tutil();
        }
        return instance;
    }

    public void htole16(short value, byte[] buf, int offset) {
        buf[offset] = (byte) value;
        buf[offset + 1] = (byte) (value >> 8);
    }

    public void htole32(int value, byte[] buf, int offset) {
        for (int i = 0; i < 4; i++) {
            buf[offset + i] = (byte) (value >> (8 * i));
        }
    }

    public void htole64(long value, byte[] buf, int offset) {
        for (int i = 0; i < 8; i++) {
            buf[offset + i] = (byte) (value >> (8 * i));
        }
    }

    /**
     * Version of the public key the client holds, so the server signs with the matching private
     * key; 0 when the setting is missing.
     */
    public int RsaKeyVersion() {
        String version = CorePriv.getSetting(SETTING_KEY_VERSION);
        return version == null ? 0 : Integer.parseInt(version.trim());
    }

    /**
     * Checks signature, Base64 of an RSA SHA-256 signature, over the JSON text of json (as
     * toString() writes it). SIGNATURE_VALID (0) when it holds.
     */
    public int ChkJSONStringDigitalSignature(JSONObject json, String signature) {
        String key = CorePriv.getSetting(SETTING_PUBLIC_KEY);
        if (key == null) {
            return SIGNATURE_NO_KEY;
        }
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(publicKey);
            verifier.update(json.toString().getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT)) ? SIGNATURE_VALID : SIGNATURE_INVALID;
        } catch (Exception ex) {
            return SIGNATURE_INVALID;
        }
    }
}
