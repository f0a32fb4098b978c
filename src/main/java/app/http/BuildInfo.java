/*
 * Compile-time constants describing this library's build: package name, version code and name,
 * flavor, debug flag and build type.
 */
package app.http;

public final class BuildInfo {

    public static final String PACKAGE_NAME = "com.quavador.libnet";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String FLAVOR = "car";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
}
