package com.tortatec.melons.keyboard.emoji;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tortatec.melons.keyboard.emoji.emojione";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "emojione";
  public static final int VERSION_CODE = 60;
  public static final String VERSION_NAME = "1.2.6";
  // Fields from the variant
  public static final boolean IS_AD_ENABLE = true;
}
