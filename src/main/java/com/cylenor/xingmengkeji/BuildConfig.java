package com.cylenor.xingmengkeji;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cylenor.xingmengkeji";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 400025;
  public static final String VERSION_NAME = "4.0.25";
  public static final String OAK = "YOUR_OAK";
}
