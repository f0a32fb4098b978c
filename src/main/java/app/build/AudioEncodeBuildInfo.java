/*
 * Holds compile-time constants for a non-debug release build of the car flavor, version code 1
 * named 1.0.
 */
package app.build;

public final class AudioEncodeBuildInfo {
    public static final boolean debug = false;
    public static final String packageName = "com.quavador.libaudioencode";
    public static final String buildType = "release";
    public static final String flavor = "car";
    public static final int versionCode = 1;
    public static final String versionName = "1.0";
}
