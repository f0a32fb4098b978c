// Stands in for Bugly's crash reporting (com.tencent.bugly:crashreport, whose classes and Android-only native library can't be used here): called members only; nothing is sent anywhere.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    private static final String TAG = "CrashReport";

    /**
     * Logs the app id and debug flag; crashes stay with the process's own handlers.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        Log.d(TAG, "initCrashReport: appId = " + appId + "   isDebug = " + isDebug + " (not reported anywhere)");
    }

    public static class UserStrategy {

        public UserStrategy(Context context) {
        }

        // Only the main process would upload; with no upload, there is nothing to choose.
        public void setUploadProcess(boolean uploadProcess) {
        }
    }
}
