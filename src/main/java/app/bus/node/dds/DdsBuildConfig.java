/*
 * Compile-time constants for this build: release build type, car flavor, debug off, package name,
 * format version and version name.
 */
package app.bus.node.dds;

public final class DdsBuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.quavador.dui.dds";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "car";
  public static final int FORMAT_VERSION = 1;
  public static final String VERSION_NAME = "2.12.0.1_20230605_17.13.44";
}
