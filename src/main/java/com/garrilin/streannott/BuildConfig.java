package com.garrilin.streannott;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garrilin.grupow";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "grupow";
  public static final int VERSION_CODE = 2019032000;
  public static final String VERSION_NAME = "3.5.16";
}
