package com.nortatra.uwanjani;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.nortatra.uwanjani";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1612;
  public static final String VERSION_NAME = "1.6.1.2";
}
