/*
 * Caches one PrefStore per preferences name, each wrapping the private SharedPreferences of that
 * name, and offers string reads and synchronous writes. For each name the first context passed
 * wins, and later calls reuse that instance whatever context they pass.
 */
package com.quavador.dla.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class PrefStore {
    private final static ConcurrentMap<String, PrefStore> instances =
            new ConcurrentHashMap<>();

    public static PrefStore of(final Context context, final String prefs) {
        // putIfAbsent keeps the first stored instance under races, but a candidate is still built
        // on every call and discarded when one already exists.
        instances.putIfAbsent(prefs, new PrefStore(context, prefs));
        return instances.get(prefs);
    }

    private SharedPreferences prefs;

    private PrefStore(Context context, String prefs) {
        this.prefs = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously and returns whether the write succeeded, so callers block until
     * the value is persisted.
     */
    public final boolean putString(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public final String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public final String getStringOrEmpty(String key) {
        return prefs.getString(key, "");
    }
}
