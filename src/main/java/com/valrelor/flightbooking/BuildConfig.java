package com.valrelor.flightbooking;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valrelor.jt.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lionAirProduction";
  public static final int VERSION_CODE = 10300;
  public static final String VERSION_NAME = "1.3.0";
  public static final String BASE_URL = "https://app.carrier.example";
  public static final String CLIENT_URL = "https://app.carrier.example/JT/Home";
  public static final String HTTP_AUTH_PASSWORD = "";
  public static final String HTTP_AUTH_USERNAME = "";
}
