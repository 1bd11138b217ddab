package com.jd.o2o.lp.activity;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jd.o2o.lp.activity";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "LP_360";
  public static final int VERSION_CODE = 62;
  public static final String VERSION_NAME = "2.0.1";
}
