package com.welmelin.fci;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welmelin.fcigl";
  public static final String IAP_CHANNEL = "gl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "originalGl";
  public static final int VERSION_CODE = 97886;
  public static final String VERSION_NAME = "1.0.9";
  // Field from product flavor: originalGl
  public static final String FLAVOR_base = "gl";
  // Field from product flavor: originalGl
  public static final String FLAVOR_publisher = "original";
}
