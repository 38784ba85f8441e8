package com.payu.ppiscanner;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.payu.ppiscanner";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.1.7";
}
