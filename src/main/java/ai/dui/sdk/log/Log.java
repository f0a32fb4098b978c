/*
 * Static logging facade that sends each message to a native file appender and, separately, to the
 * Android console, each gated by its own level. init runs once per process. It opens the appender
 * under the process name, resolves the device id, loads the first Uploader service, builds the
 * LogSalvager and starts a DateChecker for expiry cleanup. Until init runs, xlog is null and
 * consoleLogLevel is LEVEL_NONE, so every logging call is dropped. uploadLog asks the salvager for
 * a task and passes it to the uploader.
 */
package ai.dui.sdk.log;

import app.recorder.MiscUtils;
import app.salvage.LogSalvager;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Looper;

import app.device.DeviceIdentifier;

import com.quavador.kernel.ailog.LogImp;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.atomic.AtomicBoolean;

public class Log {

    /**
     * Levels rise with severity; every gate compares with <=, so a threshold lets its own level
     * and all higher ones through, and LEVEL_NONE (6) lets nothing through.
     */
    public final static int LEVEL_VERBOSE = 0;
    public final static int LEVEL_DEBUG = 1;
    public final static int LEVEL_INFO = 2;
    public final static int LEVEL_WARNING = 3;
    public final static int LEVEL_ERROR = 4;
    public final static int LEVEL_FATAL = 5;
    public final static int LEVEL_NONE = 6;

    /**
     * Set by the first init call and never cleared, so the first configuration stays in force for
     * the process.
     */
    public final static AtomicBoolean initialized = new AtomicBoolean(false);
    public static String apiKey;
    public static String apiSecret;
    /**
     * Starts at LEVEL_NONE so nothing reaches the console before init copies the configured level.
     */
    public static int consoleLogLevel = LEVEL_NONE;

    public static LogImp xlog;
    public static Uploader uploader = null;
    public static LogSalvager salvager = null;

    public static void init(Context context) {
        init(context, new LogConfig.Builder(context).build());
    }

    public static void init(Context context, LogConfig config) {
        // getAndSet checks and sets in one atomic step, so of two concurrent callers only one
        // continues. The flag is set before the checks below, so later calls return early even if
        // this one throws.
        if (initialized.getAndSet(true)) {
            android.util.Log.d("ALOG", "had initialized, ignore");
            return;
        }

        // Only a null apiKey is rejected here; the blank-credential and uploader checks come
        // later, after the appender is open.
        if (config.salvageEnabled && null == config.apiKey) {
            throw new IllegalArgumentException("open log salvage need application id");
        }

        android.util.Log.d("ALOG", "initialize start");

        Log.apiKey = config.apiKey;
        Log.apiSecret = config.apiSecret;
        Log.consoleLogLevel = config.consoleLogLevel;

        // 使用封装的Library
        System.loadLibrary("ailog");
        // 在私有目录又建一个文件夹
        final File cacheDir = new File(context.getFilesDir(), "alog-cache");

        // The process name becomes the log file prefix, and DateChecker gets the same value so it
        // can strip it when reading file dates.
        final String namePrefix = getProcessName(context);

        xlog = new com.quavador.kernel.ailog.Xlog();
        xlog.appenderOpen(
                config.fileLogLevel,            // 日志输出等级
                0,                              // 日志输出方式
                cacheDir.getAbsolutePath(),     // Alog打印日志路径
                config.fileLogDir,              // log文件存储路径
                namePrefix,                     // 日志名称
                config.cacheDays
        );
        // Console output is left to each logging method below, which writes to android.util.Log
        // under consoleLogLevel.
        xlog.setConsoleLogOpen(0, false);

        // These calls come after appender setup, so they reach the log file as well as the
        // console.
        i("ALOG", "logConfig: \n" + config.toString());
        i("ALOG", "namePrefix: " + namePrefix);
        i("ALOG", "cacheDir: " + cacheDir.getAbsolutePath());

        final String deviceId;
        // A non-blank configured id wins; otherwise DeviceIdentifier derives one from the context.
        if (!MiscUtils.isBlank(config.deviceId)) {
            deviceId = config.deviceId;
        } else {
            deviceId = DeviceIdentifier.getDeviceId(context);
        }
        i("ALOG", "deviceId: auto=" + MiscUtils.isBlank(config.deviceId)
                + ", value=" + deviceId);


        // Only the first Uploader provider found is used, and any others are ignored. It is
        // initialized with the static apiKey and apiSecret set above.
        ServiceLoader<Uploader> loader = ServiceLoader.load(Uploader.class);
        Iterator<Uploader> iterator = loader.iterator();
        if (iterator.hasNext()) {
            uploader = iterator.next();
            uploader.initialize(context.getApplicationContext(), deviceId, apiKey, apiSecret);

            i("ALOG", "uploader service found: " + uploader.getClass());
        } else {
            i("ALOG", "uploader service not found");
        }

        // Created whether or not salvage is enabled, because uploadLog uses it in either case.
        salvager = new LogSalvager(apiKey, apiSecret, deviceId, config.fileLogDir, config.outputCacheDir);

        // When salvage is enabled, blank credentials or a missing uploader abort init with
        // IllegalStateException, after the appender is already open.
        if (config.salvageEnabled) {
            if (MiscUtils.isBlank(apiKey) || MiscUtils.isBlank(apiSecret)) {
                throw new IllegalStateException("open log salvage need api key and secret");
            }
            if (null == uploader) {
                throw new IllegalStateException("open log salvage need upload implement");
            }
        }

        // 监听时间改变，清理日志等操作
        new DateChecker(context, config.cacheDays, config.fileLogDir, namePrefix);

        android.util.Log.d("ALOG", "initialize finish");
    }

    /**
     * Matches this process's pid against the running processes; if the list is unavailable or has
     * no match, the result is "main".
     */
    public static String getProcessName(Context context) {
        final int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> running = manager.getRunningAppProcesses();
        if (null == running) {
            return "main";
        }
        for (ActivityManager.RunningAppProcessInfo process : running) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return "main";
    }

    /**
     * Returns false regardless of the configured salvageEnabled value.
     */
    public static boolean isSalvageEnabled() {
        return false;
    }

    /**
     * verbose日志输出
     */
    public static void v(String TAG, String message) {
        v(TAG, message, null);
    }

    public static void d(String TAG, String message) {
        d(TAG, message, null);
    }

    public static void i(String TAG, String message) {
        i(TAG, message, null);
    }

    public static void w(String TAG, String message) {
        w(TAG, message, null);
    }

    public static void e(String TAG, String message) {
        e(TAG, message, null);
    }

    public static void f(String TAG, String message) {
        f(TAG, message, null);
    }

    /**
     * Writes to the file appender when its level for id 0 allows this level, then checks the
     * console separately. Without a throwable, a null message is written as an empty string; with
     * one, the stack trace follows the message on a new line. The other level methods have the
     * same shape.
     */
    public static void v(String TAG, String message, Throwable throwable) {
        if (xlog != null && xlog.getLogLevel(0) <= LEVEL_VERBOSE) {
            xlog.logV(0, TAG, "", "", 0, android.os.Process.myPid(),
                    Thread.currentThread().getId(),
                    Looper.getMainLooper().getThread().getId(),
                    (null == throwable) ? ((null == message) ? "" : message)
                            : message + "\n" + android.util.Log.getStackTraceString(throwable));
        }
        // Example: with consoleLogLevel LEVEL_INFO (2), v and d skip the console while i, w, e and
        // f print.
        if (consoleLogLevel <= LEVEL_VERBOSE) {
            android.util.Log.v(TAG, message, throwable);
        }
    }

    public static void d(String TAG, String message, Throwable throwable) {
        if (xlog != null && xlog.getLogLevel(0) <= LEVEL_DEBUG) {
            xlog.logD(0, TAG, "", "", 0, android.os.Process.myPid(),
                    Thread.currentThread().getId(),
                    Looper.getMainLooper().getThread().getId(),
                    (null == throwable) ? ((null == message) ? "" : message)
                            : message + "\n" + android.util.Log.getStackTraceString(throwable));
        }
        if (consoleLogLevel <= LEVEL_DEBUG) {
            android.util.Log.d(TAG, message, throwable);
        }
    }

    public static void i(String TAG, String message, Throwable throwable) {
        if (xlog != null && xlog.getLogLevel(0) <= LEVEL_INFO) {
            xlog.logI(0, TAG, "", "", 0, android.os.Process.myPid(),
                    Thread.currentThread().getId(),
                    Looper.getMainLooper().getThread().getId(),
                    (null == throwable) ? ((null == message) ? "" : message)
                            : message + "\n" + android.util.Log.getStackTraceString(throwable));
        }
        if (consoleLogLevel <= LEVEL_INFO) {
            android.util.Log.i(TAG, message, throwable);
        }
    }

    public static void w(String TAG, String message, Throwable throwable) {
        if (xlog != null && xlog.getLogLevel(0) <= LEVEL_WARNING) {
            xlog.logW(0, TAG, "", "", 0, android.os.Process.myPid(),
                    Thread.currentThread().getId(),
                    Looper.getMainLooper().getThread().getId(),
                    (null == throwable) ? ((null == message) ? "" : message)
                            : message + "\n" + android.util.Log.getStackTraceString(throwable));
        }
        if (consoleLogLevel <= LEVEL_WARNING) {
            android.util.Log.w(TAG, message, throwable);
        }
    }

    public static void e(String TAG, String message, Throwable throwable) {
        if (xlog != null && xlog.getLogLevel(0) <= LEVEL_ERROR) {
            xlog.logE(0, TAG, "", "", 0, android.os.Process.myPid(),
                    Thread.currentThread().getId(),
                    Looper.getMainLooper().getThread().getId(),
                    (null == throwable) ? ((null == message) ? "" : message)
                            : message + "\n" + android.util.Log.getStackTraceString(throwable));
        }
        if (consoleLogLevel <= LEVEL_ERROR) {
            android.util.Log.e(TAG, message, throwable);
        }
    }

    public static void f(String TAG, String message, Throwable throwable) {
        if (xlog != null && xlog.getLogLevel(0) <= LEVEL_FATAL) {
            xlog.logF(0, TAG, "", "", 0, android.os.Process.myPid(),
                    Thread.currentThread().getId(),
                    Looper.getMainLooper().getThread().getId(),
                    (null == throwable) ? ((null == message) ? "" : message)
                            : message + "\n" + android.util.Log.getStackTraceString(throwable));
        }
        // Fatal messages are printed to the console at error priority.
        if (consoleLogLevel <= LEVEL_FATAL) {
            android.util.Log.e(TAG, message, throwable);
        }
    }

    /**
     * 刷新写入到日志文件
     */
    public static void flush() {
        // Does nothing before init, since xlog is still null.
        if (xlog != null) {
            xlog.appenderFlush(0, false);
        }
    }

    /**
     * 刷新写入到日志文件,同步刷新
     */
    public static void flushSync() {
        // LogSalvager calls this before zipping, so the archive holds everything logged so far.
        if (xlog != null) {
            xlog.appenderFlush(0, true);
        }
    }

    public static int getConsoleLogLevel() {
        return consoleLogLevel;
    }

    /**
     * @param newLogLevel[LEVEL_VERBOSE,LEVEL_DEBUG,LEVEL_INFO,LEVEL_WARNING,LEVEL_ERROR,LEVEL_FATAL,LEVEL_NONE]
     */
    public static void setConsoleLogLevel(int newLogLevel) {
        // 设置控制台的log级别
        Log.consoleLogLevel = newLogLevel;
        // Takes effect on the next logging call; the value is not range-checked, and anything
        // above LEVEL_FATAL silences the console like LEVEL_NONE.
        android.util.Log.w("ALOG", "new console log level: " + newLogLevel);
    }


    /**
     * Built once when the class loads, before init; if a read fails, the catch keeps whatever text
     * was appended before it.
     */
    public static final String sysInfo;

    static {
        final StringBuilder builder = new StringBuilder();
        try {
            builder.append("VERSION.RELEASE:[").append(Build.VERSION.RELEASE)
                    .append("] VERSION.CODENAME:[").append(Build.VERSION.CODENAME)
                    .append("] VERSION.INCREMENTAL:[").append(Build.VERSION.INCREMENTAL)
                    .append("] BOARD:[").append(android.os.Build.BOARD)
                    .append("] DEVICE:[").append(android.os.Build.DEVICE)
                    .append("] DISPLAY:[").append(android.os.Build.DISPLAY)
                    .append("] FINGERPRINT:[").append(android.os.Build.FINGERPRINT)
                    .append("] HOST:[").append(android.os.Build.HOST)
                    .append("] MANUFACTURER:[").append(android.os.Build.MANUFACTURER)
                    .append("] MODEL:[").append(android.os.Build.MODEL)
                    .append("] PRODUCT:[").append(android.os.Build.PRODUCT)
                    .append("] TAGS:[").append(android.os.Build.TAGS)
                    .append("] TYPE:[").append(android.os.Build.TYPE)
                    .append("] USER:[").append(android.os.Build.USER)
                    .append("]");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        sysInfo = builder.toString();
    }

    public static String getSysInfo() {
        return sysInfo;
    }


    /**
     * Before init, uploader is null, so the second check throws before the salvager, also still
     * null, is used.
     */
    public static void uploadLog(String description) throws Exception {
        if (MiscUtils.isBlank(Log.apiKey) || MiscUtils.isBlank(Log.apiSecret)) {
            throw new IllegalStateException("upload log need api key and secret");
        }

        if (null == uploader) {
            throw new IllegalStateException("upload need uploader implement");
        }
        // Network, parse or zip failures inside createSalvageTask propagate to the caller; the
        // upload result itself is only logged, never thrown.
        final SalvageTask task = salvager.createSalvageTask();
        task.setDescription(description);

        final boolean succeed = uploader.upload(task);

        Log.v("ALOG", "Manual upload finish, result=" + succeed);
    }

}
