package com.lannora.unityPlugins;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lannora.unityPlugins";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "TOSCANA_Release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String dialogPermissionsFont = "";
  public static final boolean leaveBreadCrumb = false;
  public static final String base64PublicKey = "";
  public static final boolean loadComscoreLibrary = false;
  public static final String PUBLISHER_ID = "";
  public static final String PUBLISHER_SECRET = "";
  public static final boolean loadCrashlytics = true;
  public static final boolean loadSwrveLibrary = false;
  public static final boolean loadDMOAnalyticsLibrary = false;
}
