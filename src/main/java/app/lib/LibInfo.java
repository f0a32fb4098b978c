/*
 * Holds fixed build metadata for the library: package name, product, debug flag, build type and
 * version.
 */
package app.lib;

public final class LibInfo {
  public static final String LIB_PACKAGE = "com.quavador.libcomm";
  public static final String CAR_PRODUCT = "car";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
