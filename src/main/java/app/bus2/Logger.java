/*
 * A static logging front end built on android.util.Log. Each method is gated by the level field.
 * When a listener is set, it receives the output in place of Log. The Objects variants check the
 * level before joining their arguments. Once a listener is set, the single-string methods pass
 * every message to it without any level check. Sampled logging writes one debug entry per N calls
 * for each key.
 */
package app.bus2;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Logger {

    public final static String USER_OUTPUT_PREFIX = "USER_O_";
    public final static String USER_INPUT_PREFIX = "USER_I_";
    public final static String COST_SUFFIX = "-COST";
    public final static String STAMP_SUFFIX = "-STAMP";

    /**
     * Compared with the Log priority constants, where VERBOSE is the lowest and ERROR the highest.
     * Messages below this value are skipped, so the default INFO level suppresses debug and
     * verbose output.
     */
    public static int level = Log.INFO;// 日志等级

    public static int defaultSampleInterval = 100; // 默认采样间隔（调用次数）

    /**
     * Per-key call counters for logSampled. A counter resets to zero each time it logs.
     */
    public final static Map<String, Integer> sampleCounts = new ConcurrentHashMap<String, Integer>();

    public static void init() {
    }

    public static void setListener(LogListener listener) {
        Logger.listener = listener;
    }

    /**
     * When non-null, all output goes here and Log is not called.
     */
    public static LogListener listener;


    public interface LogListener {

        void onDebug(String tag, String msg);

        void onInfo(String tag, String msg);

        void onWarn(String tag, String msg);

        void onError(String tag, String msg);

        void onVerbose(String tag, String msg);

        void onFatal(String tag, String msg);
    }

    public static boolean isDebugEnabled() {
        return level <= Log.DEBUG;
    }

    public static boolean isInfoEnabled() {
        return level <= Log.INFO;
    }


    /**
     * Index 1 of the stack is the method that called getCallerTag, so the result reads as
     * methodName_lineNumber. Above DEBUG, the fixed fallback is returned without building a stack
     * trace.
     */
    public static String getCallerTag() {
        if (level > Log.DEBUG) {
            return "defalut";
        }
        StringBuffer tag = new StringBuffer();
        try {
            tag.append(new Throwable().getStackTrace()[1].getMethodName());
            tag.append("_");
            tag.append(new Throwable().getStackTrace()[1].getLineNumber());
        } catch (Exception e) {
            return "defalut";
        }
        return tag.toString();
    }

    /**
     * tag长度不要超过23个字节
     */
    public static void logVerboseObjects(String tag, Object... objs) {
        if (level > Log.VERBOSE) {
            return;
        }
        logVerbose(tag, joinArgs(objs));
    }

    public static void logInfoObjects(String tag, Object... objs) {

        if (level > Log.INFO) {
            return;
        }
        logInfo(tag, joinArgs(objs));
    }

    /**
     * There is no level check here. The cost line reaches logInfo, which gates it only when no
     * listener is set.
     */
    public static void logCost(String tag, Object... objs) {
        String content = joinArgs(objs);
        logInfo(tag + COST_SUFFIX, content);
    }

    public static void logDebugObjects(String tag, Object... objs) {
        if (level > Log.DEBUG) {
            return;
        }
        logDebug(tag, joinArgs(objs));
    }

    public static void logWarnObjects(String tag, Object... objs) {
        if (level > Log.WARN) {
            return;
        }
        logWarn(tag, joinArgs(objs));
    }

    /**
     * STAMP_SUFFIX is always appended. The listener receives the message at any level.
     */
    public static void logErrorObjects(String tag, Object... objs) {

        String content = joinArgs(objs);
        tag = tag + STAMP_SUFFIX;
        if (listener != null) {
            listener.onError(tag, content);
            return;
        }

        if (level <= Log.ERROR) {
            Log.e(tag, content);
        }
    }

    public static void logFatalObjects(String tag, Object... objs) {
        logFatal(tag, joinArgs(objs));
    }

    /**
     * 记录用户输出日志，tag 加前缀 USER_O_
     */
    public static void logUserOutput(String tag, Object... objs) {

        tag = USER_OUTPUT_PREFIX + tag;
        logInfoObjects(tag, objs);
    }

    /**
     * 记录用户输入日志，tag 加前缀 USER_I_
     */
    public static void logUserInput(String tag, Object... objs) {

        tag = USER_INPUT_PREFIX + tag;
        logInfoObjects(tag, objs);
    }


    public static boolean isDebugLoggable() {
        return level <= Log.DEBUG;
    }


    public static void logFatal(String tag, String msg) {
        if (listener != null) {
            listener.onFatal(tag, msg);
            return;
        }
        if (level <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }

    /**
     * Unlike the other levels, this writes to Log.e without consulting level.
     */
    public static void logError(String tag, String msg) {
        if (listener != null) {
            listener.onError(tag, msg);
            return;
        }
        Log.e(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        if (listener != null) {
            listener.onWarn(tag, msg);
            return;
        }
        if (level <= Log.WARN) {
            Log.w(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (listener != null) {
            listener.onInfo(tag, msg);
            return;
        }
        if (level <= Log.INFO) {
            Log.i(tag, msg);
        }
    }


    public static void logDebug(String tag, String msg) {
        if (listener != null) {
            listener.onDebug(tag, msg);
            return;
        }
        if (level <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void logVerbose(String tag, String msg) {
        if (listener != null) {
            listener.onVerbose(tag, msg);
            return;
        }
        if (level <= Log.VERBOSE) {
            Log.v(tag, msg);
        }
    }


    /**
     * 按默认采样间隔打印 debug 日志
     *
     * @param tag 采样计数的key
     */
    public static void logSampledDefault(String tag, String msg, Object... msgs) {
        // msg is used as the tag for an unsampled verbose entry. At VERBOSE level, each call
        // therefore writes once, and every hundredth call also writes a debug entry.
        logVerboseObjects(msg, msgs);
        logSampled(tag, defaultSampleInterval, msg, msgs);
    }


    public static void logSampledTrace(String tag, String msg, Object... msgs) {
        logVerboseObjects(msg, msgs);
        logSampled(tag, 200, msg, msgs);
    }


    /**
     * Example with an interval of 100: calls 1 to 99 for a key are skipped, and call 100 logs and
     * resets the counter to 0. An interval of 1 or less logs every call. Exceptions are swallowed.
     */
    public static void logSampled(String tag, int sampleInterval, String msg, Object... msgs) {
        if (level > Log.DEBUG) {
            return;
        }
        try {
            int stackLimit = sampleInterval;
            boolean canLog = true;
            if (stackLimit > 1) {
                Integer count = sampleCounts.get(tag);
                if (count == null) {
                    count = 0;
                }
                count++;
                canLog = count % stackLimit == 0;
                if (canLog) {
                    count = 0;
                }
                sampleCounts.put(tag, count);
            }
            if (canLog) {
                logDebug(msg, joinArgs(msgs));
            }
        } catch (Exception e) {
        }

    }

    /**
     * Same counting as logSampled, but exceptions from the listener or from joining propagate to
     * the caller.
     */
    public static void logSampledUnguarded(String tag, int sampleInterval, String msg, Object... msgs) {
        if (level > Log.DEBUG) {
            return;
        }
        int stackLimit = sampleInterval;
        boolean canLog = true;
        if (stackLimit > 1) {
            Integer count = sampleCounts.get(tag);
            if (count == null) {
                count = 0;
            }
            count++;
            canLog = count % stackLimit == 0;
            if (canLog) {
                count = 0;
            }
            sampleCounts.put(tag, count);
        }
        if (canLog) {
            logDebug(msg, joinArgs(msgs));
        }
    }


    /**
     * Null or empty input gives "". A single element returns its toString with no leading space. A
     * single null element throws, which is caught and yields "". Several elements are each
     * prefixed with a space and nulls are skipped, so {"a", null, 3} becomes " a 3".
     */
    public static String joinArgs(Object[] objs) {

        if (objs == null) {
            return "";
        }

        String content = "";
        try {
            if (objs.length == 1) {
                return objs[0].toString();
            } else {
                StringBuilder sb = new StringBuilder();
                for (Object obj : objs) {
                    if (obj != null) {
                        sb.append(" ").append(obj.toString());
                    }
                }
                content = sb.toString();
            }
        } catch (Exception e) {
        }
        return content;
    }

    public static void setLevel(int logLevel) {
        level = logLevel;
    }

    // Short names used across the tree; each is the Objects variant of its level.

    public static void d(String tag, Object... objs) {
        logDebugObjects(tag, objs);
    }

    public static void D(String tag, Object... objs) {
        logDebugObjects(tag, objs);
    }

    public static void debug(String tag, Object... objs) {
        logDebugObjects(tag, objs);
    }

    public static void i(String tag, Object... objs) {
        logInfoObjects(tag, objs);
    }

    public static void I(String tag, Object... objs) {
        logInfoObjects(tag, objs);
    }

    public static void info(String tag, Object... objs) {
        logInfoObjects(tag, objs);
    }

    public static void w(String tag, Object... objs) {
        logWarnObjects(tag, objs);
    }

    public static void warn(String tag, Object... objs) {
        logWarnObjects(tag, objs);
    }

    public static void logWarnArgs(String tag, Object... objs) {
        logWarnObjects(tag, objs);
    }

    /**
     * The message is joined with the extra arguments as logWarnObjects joins them.
     */
    public static void logWarn(String tag, String msg, Object... objs) {
        if (level > Log.WARN) {
            return;
        }
        Object[] all = new Object[objs.length + 1];
        all[0] = msg;
        System.arraycopy(objs, 0, all, 1, objs.length);
        logWarn(tag, joinArgs(all));
    }

    public static void e(String tag, Object... objs) {
        logErrorObjects(tag, objs);
    }

    public static void error(String tag, Object... objs) {
        logErrorObjects(tag, objs);
    }

    public static void f(String tag, Object... objs) {
        logFatalObjects(tag, objs);
    }

    public static void fatal(String tag, Object... objs) {
        logFatalObjects(tag, objs);
    }

    /**
     * Level for routine messages passed to logObjects.
     */
    public static int getDefaultLevel() {
        return Log.DEBUG;
    }

    public static int traceLevel() {
        return Log.VERBOSE;
    }

    /**
     * Logs at the given Log priority through the matching Objects variant, so the level field
     * still gates it. ASSERT and anything above ERROR go to logFatalObjects.
     */
    public static void logObjects(int logLevel, String tag, Object... objs) {
        switch (logLevel) {
            case Log.VERBOSE:
                logVerboseObjects(tag, objs);
                break;
            case Log.DEBUG:
                logDebugObjects(tag, objs);
                break;
            case Log.INFO:
                logInfoObjects(tag, objs);
                break;
            case Log.WARN:
                logWarnObjects(tag, objs);
                break;
            case Log.ERROR:
                logErrorObjects(tag, objs);
                break;
            default:
                logFatalObjects(tag, objs);
                break;
        }
    }

}
