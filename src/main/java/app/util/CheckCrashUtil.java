/*
 * Counts consecutive DDS start attempts in LocalKeysStore so that repeated failing starts can be
 * detected. startInitDds runs at each start: it increments the stored count, or, once the count
 * exceeds MAX_INIT_COUNT, deletes the "dds" folder under the files dir and writes 0.
 * scheduleInitReset starts a thread running DdsInitTask, which zeroes the count after
 * INIT_DELAY_MS. Only starts that end before that reset therefore accumulate.
 */
package app.util;

import android.content.Context;

import com.quavador.libbase.file.FileUtils;

import app.bus2.Logger;
import app.costtime.LocalKeysStore;

/**
 * 检测dds启动奔溃
 */

public class CheckCrashUtil {
    public static String TAG = "AI-CheckCrashUtil";
    /**
     * volatile so that the unlocked read in getInstance sees a fully constructed instance.
     */
    public static volatile CheckCrashUtil instance;
    public static int MAX_INIT_COUNT = 4;
    public static int INIT_DELAY_MS = 10000;

    public static String getTag() {
        return TAG;
    }

    /**
     * 获取CheckCrashUtil实例
     *
     * @return CheckCrashUtil实例
     */
    public static CheckCrashUtil getInstance() {
        // Double-checked locking: the unlocked read skips synchronization once the instance
        // exists, and the second read inside the lock stops two threads from each creating one.
        CheckCrashUtil lc = instance;
        if (lc == null) {
            synchronized (CheckCrashUtil.class) {
                lc = instance;
                if (lc == null) {
                    instance = lc = new CheckCrashUtil();
                }
            }
        }
        return lc;
    }

    private int readInitCount() {
        LocalKeysStore localKeysStore = LocalKeysStore.getInstance();
        String key = "/local_keys/initCount";
        int initCount = localKeysStore.getInt(key, 0);
        Logger.logInfoObjects(TAG, "getCount =", initCount);
        return initCount;
    }

    public void scheduleInitReset() {
        Logger.logInfoObjects(TAG, "initDDSSuccess...");
        Runnable task = new DdsInitTask(this);
        new Thread(task, TAG).start();
    }

    private void writeInitCount(int count) {
        Logger.logInfoObjects(TAG, "putCount =", count);
        LocalKeysStore localKeysStore = LocalKeysStore.getInstance();
        String key = "/local_keys/initCount";
        localKeysStore.saveKey(key, count);
    }

    private void resetDdsData(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getFilesDir().getAbsolutePath());
        sb.append("/dds/");
        String dataHome = sb.toString();
        Logger.logInfoObjects(TAG, "resetDDS dataHome =", dataHome);
        boolean ok = FileUtils.deleteDir(dataHome);
        Logger.logInfoObjects(TAG, "deleDir =", dataHome, ", ok =", ok);
    }

    private boolean needResetDds(int initCount) {
        // The comparison is strict: with MAX_INIT_COUNT 4, stored counts 0 to 4 are incremented,
        // so the reset happens on the start that reads 5, the sixth attempt in a row without a
        // zeroing.
        boolean needReset = initCount > MAX_INIT_COUNT;
        Logger.logInfoObjects(TAG, "needResetDDS =", needReset);
        return needReset;
    }

    public void startInitDds(Context context) {
        Logger.logInfoObjects(TAG, "startInitDDS...");
        int initCount = readInitCount();
        if (needResetDds(initCount)) {
            resetDdsData(context);
            // After deleting, the count restarts at 0 rather than 1, so the resetting start itself
            // is not counted.
            writeInitCount(0);
        } else {
            initCount = initCount + 1;
            Logger.logInfoObjects(TAG, "startInitDDS count =", initCount);
            writeInitCount(initCount);
        }
    }

    public static void setInitCount(CheckCrashUtil instance, int count) {
        instance.writeInitCount(count);
    }
}
