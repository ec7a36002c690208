package com.ixvirex.sdk.account;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.ixvirex.sdk.account";
  public static final String BUILD_TYPE = "debug";
  public static final boolean DEBUG = true;
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.008";
}
