// Stands in for the LogImp interface of the native ailog library (libailog.so).
/*
 * A file log appender. Levels are ai.dui.sdk.log.Log's LEVEL_* values; id picks the appender (0 is
 * the default one).
 */
package com.quavador.kernel.ailog;

public interface LogImp {

    void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix, int cacheDays);

    void setConsoleLogOpen(long id, boolean open);

    int getLogLevel(long id);

    void logV(long id, String tag, String fileName, String funcName, int line, int pid, long tid, long mainTid, String log);

    void logD(long id, String tag, String fileName, String funcName, int line, int pid, long tid, long mainTid, String log);

    void logI(long id, String tag, String fileName, String funcName, int line, int pid, long tid, long mainTid, String log);

    void logW(long id, String tag, String fileName, String funcName, int line, int pid, long tid, long mainTid, String log);

    void logE(long id, String tag, String fileName, String funcName, int line, int pid, long tid, long mainTid, String log);

    void logF(long id, String tag, String fileName, String funcName, int line, int pid, long tid, long mainTid, String log);

    void appenderFlush(long id, boolean isSync);
}
