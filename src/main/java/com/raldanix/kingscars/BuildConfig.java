package com.raldanix.kingscars;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.raldanix.simplycab";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "simplycabs";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.8";
  // Fields from build type: release
  // Fields from product flavor: simplycabs
  public static final Integer clientid = 33;
  public static final String pp_live_client_id = "";
  public static final String pp_sandbox_client_id = "";
}
