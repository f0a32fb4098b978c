/*
 * Device helpers for the SDK's start: the external cache directory, which may appear only after
 * storage is mounted, and a JSON summary of the hardware for the upload node.
 */
package com.quavador.dui.dds.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bus2.Logger;

public class DeviceUtil {
    private static final String TAG = "DeviceUtil";

    /**
     * Asks for the external cache directory up to tries times, one second apart, and returns its
     * absolute path, or null when it never appears.
     */
    public static String getExternalCacheBlocking(Context context, int tries) {
        for (int i = 0; i < tries; i++) {
            File dir = context.getExternalCacheDir();
            if (dir != null) {
                return dir.getAbsolutePath();
            }
            Logger.logWarnObjects(TAG, "external cache dir not ready, try", i + 1);
            if (i + 1 < tries) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * {manufacturer, model, board, hardware, abis, sdkInt, cpuCores, totalMem} of this device, as
     * JSON text.
     */
    public static String queryHardwareInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("model", Build.MODEL);
            info.put("board", Build.BOARD);
            info.put("hardware", Build.HARDWARE);
            JSONArray abis = new JSONArray();
            for (String abi : Build.SUPPORTED_ABIS) {
                abis.put(abi);
            }
            info.put("abis", abis);
            info.put("sdkInt", Build.VERSION.SDK_INT);
            info.put("cpuCores", Runtime.getRuntime().availableProcessors());
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(mem);
                info.put("totalMem", mem.totalMem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }
}
