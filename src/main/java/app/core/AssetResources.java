/*
 * Process-wide switches of the engine layer, set at start: the log levels the debug config hands
 * down, the application context for resource copies, and flags read by the kernels (enabled:
 * paired beam output; pinyinCheckEnabled: wake words are checked against the pinyin list). loaded
 * turns true once the class has been initialised.
 */
package app.core;

import android.content.Context;

public final class AssetResources {
    public static boolean enabled;
    public static boolean pinyinCheckEnabled;
    public static Context context;
    public static boolean loaded = true;
    public static int level;
    public static int debugLevel;

    public static void setLevel(int value) {
        level = value;
    }

    public static void setDebugLevel(int value) {
        debugLevel = value;
    }
}
