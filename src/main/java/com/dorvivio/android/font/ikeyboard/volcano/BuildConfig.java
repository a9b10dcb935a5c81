package com.dorvivio.android.font.ikeyboard.volcano;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dorvivio.android.font.kikakeyboard.parisienne_regular";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kikakeyboard_parisienne_regular";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
