/*
 * Keeps the sign-in tokens in the private "dds_oauth" preferences, so they outlive the process.
 */
package com.quavador.dui.oauth.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the access and refresh tokens under their own keys in one preferences file; callers pass
 * any Context, and each call reopens that file by name, so every caller reads and writes the same
 * stored tokens.
 */
public class OauthPreferenceUtil {
    public static final String PREFS_NAME = "dds_oauth";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_REFRESH_TOKEN = "refresh_token";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** null when none is stored */
    public static String getAccessToken(Context context) {
        return prefs(context).getString(KEY_ACCESS_TOKEN, null);
    }

    public static void setAccessToken(Context context, String token) {
        // apply updates the in-memory value at once but writes to disk in the background; a null
        // token removes the key, so a later read gives null.
        prefs(context).edit().putString(KEY_ACCESS_TOKEN, token).apply();
    }

    /** null when none is stored */
    public static String getRefreshToken(Context context) {
        return prefs(context).getString(KEY_REFRESH_TOKEN, null);
    }

    public static void setRefreshToken(Context context, String token) {
        prefs(context).edit().putString(KEY_REFRESH_TOKEN, token).apply();
    }

    public static void clear(Context context) {
        // Drops every key in the file, both tokens included.
        prefs(context).edit().clear().apply();
    }
}
