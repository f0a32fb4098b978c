/*
 * Writes log lines to a text file in the player cache directory on a background thread when the
 * LOG_TO_FILE config flag is set. The singleton reads the flag once, at construction. When the
 * flag is set, the constructor starts the shared worker thread and creates the file, and log then
 * queues one LogWriteTask per line. When the flag is off or the path is empty, lines are dropped.
 */
package app.audio2;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import app.bus2.Logger;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libbase.file.FileUtils;
import com.quavador.libcomm.business.config.PlayerConfig;

public class LogFileWriter {
    public static volatile LogFileWriter instance;
    /**
     * Static and created with its HandlerThread at class load, so all instances share one thread.
     * A HandlerThread can be started only once, so only one enabled instance can be built.
     */
    public static LogThread worker = new LogThread();
    public String logPath;
    public boolean enabled = PlayerConfig.getInstance().getBooleanConfig("LOG_TO_FILE");


    public static String getLogPath(LogFileWriter logFileWriter) {
        return logFileWriter.logPath;
    }

    public LogFileWriter() {
        if (enabled) {
            LogThread.start(worker);
            logPath = PlayerConfig.getInstance().getCachePath("QUAVADOR_LOG.txt");
            FileUtils.createOrExistsFile(logPath);
        }
    }

    public static LogFileWriter getInstance() {
        if (instance == null) {
            synchronized (LogFileWriter.class) {
                if (instance == null) {
                    instance = new LogFileWriter();
                }
            }
        }
        return instance;
    }

    public void log(String line) {
        if (!enabled) return;
        if (TextUtils.isEmpty(logPath)) return;
        LogThread.post(worker, new LogWriteTask(this, line));
    }

    private static class LogThread {

        public HandlerThread thread;
        public Handler handler;

        {
            thread = new HandlerThread("dds-Log");
        }

        public LogThread() {
        }

        private void startThread() {
            Logger.logInfoObjects("buslog", "init log thread...");
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        private void stopThread() {
            try {
                thread.quit();
                thread = null;
                handler = null;
            } catch (Exception e) {
                AIJavaException.printException(e);
            }
        }


        public static void start(LogThread logThread) {
            logThread.startThread();
        }

        public static void post(LogThread logThread, Runnable runnable) {
            logThread.post(runnable);
        }

        private void post(Runnable runnable) {
            postDelayed(runnable, 0);
        }

        /**
         * Tasks run in posting order on the worker. Before startThread, or once stopThread has
         * nulled the handler, tasks are dropped.
         */
        private void postDelayed(Runnable runnable, long l) {
            if (handler != null) {
                handler.postDelayed(runnable, l);
            }
        }

    }
}
