/*
 * Fixed release-build constants with debugging off, plus the application id, flavor, version code
 * and version name.
 */
package com.ralvodor.teacher;

public final class AppBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralvodor.teacher";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "beiliao";
  public static final int VERSION_CODE = 1131;
  public static final String VERSION_NAME = "4.60.4";
}
