package com.meldalio.tolino.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.ottomedia.epub";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prodOttomediaFat";
  public static final int VERSION_CODE = 71;
  public static final String VERSION_NAME = "3.2.3";
  // Fields from the variant
  public static final String VERSION = "6bc013f";
  public static final String TAG = "release_3.2.3_rc1";
  public static final String ENVIRONMENT = "prod";
  public static final String BRANDING = "ottomedia";
  public static final String RESELLER_ID = "0";
  public static final boolean ORC_USING = false;
  public static final String ORC_APPLANG_DEFAULT = "DE";
  public static final String ORC_JSON = null;
  public static final String ORC_URL = null;
  // Fields from product flavor: prodOttomediaFat
  public static final String FLAVOR_environment = "prod";
  public static final String FLAVOR_partner = "ottomedia";
  public static final String FLAVOR_architecture = "fat";
}
