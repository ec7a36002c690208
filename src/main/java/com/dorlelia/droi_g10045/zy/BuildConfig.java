package com.dorlelia.droi_g10045.zy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dorlelia.droi_g10045.zy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "g10045";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
}
