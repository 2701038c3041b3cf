package com.taldavio.battery.batteryconversionlib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.taldavio.battery.batteryconversionlib";
  public static final String BUILD_TYPE = "release";
}
