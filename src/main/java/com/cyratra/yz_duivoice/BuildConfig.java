package com.cyratra.yz_duivoice;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.cyratra.yz_duivoice";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "YZ150S";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "Voice_300_2023-07-31-15-41";
}
