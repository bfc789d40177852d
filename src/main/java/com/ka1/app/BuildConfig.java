package com.ka1.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ka1.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "direct";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "2.3.3";
  // Extended Build Configuration fields.
  public static final String PLAY_PRODUCT_IDS = "";
  public static final boolean GOOGLE_PURCHASES_ENABLED = false;
  public static final boolean DIRECT_UPDATES = true;
}
