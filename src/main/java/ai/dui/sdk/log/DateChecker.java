/*
 * Deletes .xlog files older than cacheDays from logDir whenever the system date or time changes.
 * The constructor registers a DateChangeReceiver for both broadcasts. The receiver submits a
 * CleanupTask to this checker's cached thread pool, which calls cleanLogs. Because
 * cleanExpiredLogs is synchronized, overlapping broadcasts run one scan at a time.
 */
package ai.dui.sdk.log;

import app.salvage.DateChangeReceiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DateChecker {
    public int cacheDays;
    public String logDir;
    public String namePrefix;
    public String TAG = "DateChecker";
    public ExecutorService executor;

    public DateChecker(Context context, int cacheDays, String logDir, String namePrefix) {
        this.cacheDays = cacheDays;
        this.logDir = logDir;
        this.namePrefix = namePrefix;
        this.executor = Executors.newCachedThreadPool();

        Log.d(TAG, "register android.intent.action.DATE_CHANGED");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);

        final DateChangeReceiver receiver = new DateChangeReceiver(this);

        context.registerReceiver(receiver, intentFilter);
    }

    private synchronized void cleanExpiredLogs() {
        File rootFile = new File(logDir);

        File[] listFiles = rootFile.listFiles();
        // listFiles returns null when logDir is missing or not a directory; the scan is then
        // skipped.
        if (null == listFiles) {
            Log.e("ALOG", "Local log file not found");
            return;
        }
        for (File file : listFiles) {
            Log.d(TAG, "file name : " + file.getName());
            String name = file.getName();

            if (!file.isFile() || !name.endsWith(".xlog")) {
                continue;
            }
            // Strips the prefix, the extension and every underscore to leave the date part, e.g.
            // prefix "app" turns "app_ABC.xlog" into "ABC", which getDayDiffer compares with
            // today's string.
            String fileDate = name.replace(namePrefix, "");
            fileDate = fileDate.replace(".xlog", "");
            fileDate = fileDate.replace("_", "");
            Log.d(TAG, "fileDate : " + fileDate);
            long time = System.currentTimeMillis();
            String currentTime = TimeUtil.getDateString(time);
            Log.d("ALOG", "curDay is : " + currentTime);
            int differ = TimeUtil.getDayDiffer(fileDate, currentTime);
            Log.d(TAG, "differ : " + differ);

            // Deletion is inclusive: with cacheDays 2 a file 2 days old is removed, and with
            // cacheDays 0 every parsed file whose differ is 0 or more goes. The delete result is
            // not checked.
            if (differ >= cacheDays) {
                Log.d(TAG, "delete : " + name);

                file.delete();
            }
        }
    }


    public static String getTag(DateChecker dateChecker) {
        return dateChecker.TAG;
    }

    /**
     * Entry point for CleanupTask, since cleanExpiredLogs itself is private.
     */
    public static void cleanLogs(DateChecker dateChecker) {
        dateChecker.cleanExpiredLogs();
    }

    public static ExecutorService getExecutor(DateChecker dateChecker) {
        return dateChecker.executor;
    }
}
