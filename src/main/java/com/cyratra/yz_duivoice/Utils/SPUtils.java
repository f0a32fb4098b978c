/*
 * Keeps the app's small settings (wake-up state, wake word, DDS version, duplex mode, speed, serial
 * number, ...) in one SharedPreferences file. Each get returns the stored value, or the default
 * when the key was never written. Each put is committed before it returns, because some callers
 * end the process with System.exit right after writing.
 */
package com.cyratra.yz_duivoice.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    private static final String SP_NAME = "yz_duivoice";

    private static volatile SPUtils instance = null;

    private SharedPreferences sharedPreferences;

    /**
     * The application context is kept, so a Service or BroadcastReceiver context passed to the
     * first call is not held.
     * @param context
     */
    private SPUtils(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        sharedPreferences = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 获取单例
     * @param context
     * @return
     */
    public static SPUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (SPUtils.class) {
                if (instance == null) {
                    instance = new SPUtils(context);
                }
            }
        }
        return instance;
    }

    public boolean get(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public String get(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public float get(String key, float defValue) {
        return sharedPreferences.getFloat(key, defValue);
    }

    public void put(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).commit();
    }

    public void put(String key, String value) {
        sharedPreferences.edit().putString(key, value).commit();
    }

    public void put(String key, float value) {
        sharedPreferences.edit().putFloat(key, value).commit();
    }
}
