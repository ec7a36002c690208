package com.ixvirex.sdk.account;

import android.content.Intent;

/**
 * Kind of grant an authorization asks for; its OAuth response_type travels in the intent.
 */
public enum AuthType {
    AUTH_TOKEN("token");

    private static final String EXTRA_AUTH_TYPE = "auth_type";

    private final String mResponseType;

    AuthType(String responseType) {
        mResponseType = responseType;
    }

    public String getResponseType() {
        return mResponseType;
    }

    public void fillIntent(Intent intent) {
        intent.putExtra(EXTRA_AUTH_TYPE, mResponseType);
    }

    /**
     * Null when the intent names no known type.
     */
    public static AuthType fromIntent(Intent intent) {
        String responseType = intent.getStringExtra(EXTRA_AUTH_TYPE);
        for (AuthType type : values()) {
            if (type.mResponseType.equals(responseType)) {
                return type;
            }
        }
        return null;
    }
}
