/*
 * Wraps named SharedPreferences files, keeping one cached wrapper per namespace, with typed
 * getters that fall back to fixed defaults and setters that write synchronously. Callers get
 * instances through getInstance or getDefault, which share a static concurrent map keyed by the
 * resolved namespace. Every setter commits a single edit and then runs the shell sync command,
 * so a put returns only after the commit and the sync process have finished.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.util2.ContextHolder;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class PreferenceStore {
    /**
     * Keyed by the namespace after blank names are mapped to "LocalKeys", so "", null and "  " all
     * share one entry.
     */
    public static Map<String, PreferenceStore> instanceCache = new ConcurrentHashMap<>();
    public SharedPreferences prefs;

    /**
     * Opens the private preference file named by namespace; calling this directly skips the cache
     * and yields a separate wrapper, so getInstance is the usual entry point.
     */
    public PreferenceStore(String namespace) {
        prefs = ContextHolder.getContext().getSharedPreferences(namespace, Context.MODE_PRIVATE);
    }

    public static PreferenceStore getDefault() {
        return getInstance("");
    }

    /**
     * Only forgets the wrappers; stores already handed out keep working, and the next getInstance
     * for a namespace builds a fresh one.
     */
    public static void clearCache() {
        instanceCache.clear();
    }

    /**
     * 空白的 namespace 使用 "LocalKeys"，实例按 namespace 缓存
     */
    public static PreferenceStore getInstance(String namespace) {
        if (isBlank(namespace)) {
            namespace = "LocalKeys";
        }
        // A miss creates the wrapper and caches it, so later calls with the same namespace return
        // the same object.
        PreferenceStore preferenceStore = instanceCache.get(namespace);
        if (preferenceStore == null) {
            preferenceStore = new PreferenceStore(namespace);
            instanceCache.put(namespace, preferenceStore);
        }
        return preferenceStore;
    }

    /**
     * 同步到磁盘
     */
    public static void flushToDisk() {
        Process process = null;
        try {
            // Runs the external sync command and waits for it to finish; a failure to run it is
            // printed and otherwise ignored.
            process = Runtime.getRuntime().exec("sync");
            process.getOutputStream().close();
            process.getInputStream().close();
            process.getErrorStream().close();
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * 判断字符串为空
     */
    public static boolean isBlank(String value) {
        // Null, the empty string and strings made only of whitespace count as blank; the first
        // non-whitespace character ends the scan with false.
        if (value == null) {
            return true;
        }
        int length = value.length();
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public int getIntOrMinusOne(String key) {
        return getInt(key, -1);
    }

    public float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    public float getFloatOrMinusOne(String key) {
        return getFloat(key, -1);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public boolean getBooleanOrFalse(String key) {
        return getBoolean(key, false);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public long getLongOrMinusOne(String key) {
        return getLong(key, -1);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public String getStringOrEmpty(String key) {
        return getString(key, "");
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return prefs.getStringSet(key, defaultValue);
    }

    public Set<String> getStringSetOrEmpty(String key) {
        // A missing key yields the immutable empty set rather than null.
        return getStringSet(key, Collections.emptySet());
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public void putInt(String key, int value) {
        // commit writes synchronously, and every setter, remover and clear below repeats this
        // one-edit, commit, then sync pattern.
        prefs.edit().putInt(key, value).commit();
        flushToDisk();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
        flushToDisk();
    }

    public void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).commit();
        flushToDisk();
    }

    public void putBoolean(String key, boolean v) {
        prefs.edit().putBoolean(key, v).commit();
        flushToDisk();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
        flushToDisk();
    }

    public void putStringSet(String key, Set<String> values) {
        prefs.edit().putStringSet(key, values).commit();
        flushToDisk();
    }

    public void remove(String key) {
        prefs.edit().remove(key).commit();
        flushToDisk();
    }

    public void clear() {
        prefs.edit().clear().commit();
        flushToDisk();
    }
}
