/*
 * Remembers in the app's preferences whether this SDK version has started before, so that data
 * left by an older version is wiped once on the first start after an upgrade.
 */
package com.quavador.dui.dds.utils;

import android.content.Context;

import app.bus.node.dds.DdsBuildConfig;

public class PrefUtil {
    private static final String PREF_NAME = "dds_sdk";
    // One key per SDK version, so a new version reads true again.
    private static final String KEY_VERSION_FIRST_START = "version_first_start_" + DdsBuildConfig.VERSION_NAME;

    public static boolean isVersionFirstStart(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_VERSION_FIRST_START, true);
    }

    public static void setVersionFirstStarted(Context context, boolean first) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_VERSION_FIRST_START, first).commit();
    }
}
