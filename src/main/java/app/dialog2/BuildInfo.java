/*
 * Fixed build constants: a release build for a car device type, with debug off, version 1.0 and
 * version code 1.
 */
package app.dialog2;

public final class BuildInfo {
    public static final String buildType = "release";
    public static final String packageName = "com.quavador.dds.libprocessor";
    public static final String deviceType = "car";
    public static final boolean debug = false;
    public static final int versionCode = 1;
    public static final String versionName = "1.0";
}
