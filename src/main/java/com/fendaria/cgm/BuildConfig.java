package com.fendaria.cgm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.fendaria.cgm.region1.mgdl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dxcm1mgdl";
  public static final int VERSION_CODE = 10013;
  public static final String VERSION_NAME = "1.1.5.12";
  // Fields from product flavor: dxcm1mgdl
  public static final String UNITS = "MgDl";
}
