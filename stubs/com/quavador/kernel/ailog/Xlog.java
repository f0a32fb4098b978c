// Stands in for the Xlog class of the native ailog library (libailog.so); writes plain text files.
/*
 * Appends each line to logDir/<namePrefix>_<yyyyMMdd>.xlog, starting a new file when the day
 * changes, so DateChecker can read the day back from the name. A line reads
 * "[I][2024-03-05 08:30:00.123][pid, tid*][tag] msg", with * when tid is the main thread. Lines
 * are flushed as they are written, so a crash loses none. Until appenderOpen runs the level is
 * LEVEL_NONE and nothing is written.
 */
package com.quavador.kernel.ailog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog implements LogImp {

    // ai.dui.sdk.log.Log's LEVEL_VERBOSE .. LEVEL_NONE
    private static final int LEVEL_VERBOSE = 0;
    private static final int LEVEL_DEBUG = 1;
    private static final int LEVEL_INFO = 2;
    private static final int LEVEL_WARNING = 3;
    private static final int LEVEL_ERROR = 4;
    private static final int LEVEL_FATAL = 5;
    private static final int LEVEL_NONE = 6;

    private static final String LEVEL_CHARS = "VDIWEF";
    private static final int[] PRIORITIES = {android.util.Log.VERBOSE, android.util.Log.DEBUG,
            android.util.Log.INFO, android.util.Log.WARN, android.util.Log.ERROR, android.util.Log.ASSERT};

    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private int level = LEVEL_NONE;
    private boolean consoleOpen;
    private File logDir;
    private String namePrefix;
    private String day;
    private Writer writer;

    /**
     * mode (async or sync) and cacheDir (the native mmap buffer) have no use here, since every
     * line goes straight to its file; files older than cacheDays are left to DateChecker.
     */
    @Override
    public synchronized void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix, int cacheDays) {
        closeWriter();
        this.level = level;
        this.logDir = new File(logDir);
        this.namePrefix = namePrefix;
        this.logDir.mkdirs();
    }

    @Override
    public synchronized void setConsoleLogOpen(long id, boolean open) {
        consoleOpen = open;
    }

    @Override
    public synchronized int getLogLevel(long id) {
        return level;
    }

    @Override
    public void logV(long id, String tag, String fileName, String funcName, int line, int pid, long tid, long mainTid, String log) {
        write(LEVEL_VERBOSE, tag, fileName, funcName, line, pid, tid, mainTid, log);
    }

    @Override
    public void logD(long id, String tag, String fileName, String funcName, int line, int pid, long tid, long mainTid, String log) {
        write(LEVEL_DEBUG, tag, fileName, funcName, line, pid, tid, mainTid, log);
    }

    @Override
    public void logI(long id, String tag, String fileName, String funcName, int line, int pid, long tid, long mainTid, String log) {
        write(LEVEL_INFO, tag, fileName, funcName, line, pid, tid, mainTid, log);
    }

    @Override
    public void logW(long id, String tag, String fileName, String funcName, int line, int pid, long tid, long mainTid, String log) {
        write(LEVEL_WARNING, tag, fileName, funcName, line, pid, tid, mainTid, log);
    }

    @Override
    public void logE(long id, String tag, String fileName, String funcName, int line, int pid, long tid, long mainTid, String log) {
        write(LEVEL_ERROR, tag, fileName, funcName, line, pid, tid, mainTid, log);
    }

    @Override
    public void logF(long id, String tag, String fileName, String funcName, int line, int pid, long tid, long mainTid, String log) {
        write(LEVEL_FATAL, tag, fileName, funcName, line, pid, tid, mainTid, log);
    }

    @Override
    public synchronized void appenderFlush(long id, boolean isSync) {
        if (writer != null) {
            try {
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void write(int logLevel, String tag, String fileName, String funcName, int line,
                                    int pid, long tid, long mainTid, String log) {
        if (logLevel < level) {
            return;
        }
        if (consoleOpen) {
            android.util.Log.println(PRIORITIES[logLevel], tag, log);
        }
        if (logDir == null) {
            return;
        }
        Date now = new Date();
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(LEVEL_CHARS.charAt(logLevel)).append("][").append(timeFormat.format(now))
                .append("][").append(pid).append(", ").append(tid).append(tid == mainTid ? "*" : "")
                .append("][").append(tag).append(']');
        if (fileName != null && !fileName.isEmpty()) {
            sb.append('[').append(fileName).append(':').append(line).append(", ").append(funcName).append(']');
        }
        sb.append(' ').append(log).append('\n');
        try {
            String today = dayFormat.format(now);
            if (writer == null || !today.equals(day)) {
                closeWriter();
                day = today;
                writer = new OutputStreamWriter(new FileOutputStream(
                        new File(logDir, namePrefix + "_" + today + ".xlog"), true), StandardCharsets.UTF_8);
            }
            writer.write(sb.toString());
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            writer = null;
        }
    }
}
