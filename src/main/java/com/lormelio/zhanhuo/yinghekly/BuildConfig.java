package com.lormelio.zhanhuo.yinghekly;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lormelio.zhanhuo.yinghekly";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zhyx_yh_5001";
  public static final int VERSION_CODE = 54;
  public static final String VERSION_NAME = "1.0.54";
}
