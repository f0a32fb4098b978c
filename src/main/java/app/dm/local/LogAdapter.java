/*
 * Logger's listener while the debug config is on: each line goes to the platform log when its
 * level is at or above the config's log level (2 verbose ... 6 error), fatal lines always.
 */
package app.dm.local;

import android.util.Log;

import app.bus2.Logger;

public class LogAdapter implements Logger.LogListener {
    public DebugConfig2 config;

    public LogAdapter(DebugConfig2 config) {
        this.config = config;
    }

    private boolean enabled(int level) {
        return level >= config.logLevel;
    }

    @Override
    public void onDebug(String tag, String msg) {
        if (enabled(Log.DEBUG)) {
            Log.d(tag, msg);
        }
    }

    @Override
    public void onInfo(String tag, String msg) {
        if (enabled(Log.INFO)) {
            Log.i(tag, msg);
        }
    }

    @Override
    public void onWarn(String tag, String msg) {
        if (enabled(Log.WARN)) {
            Log.w(tag, msg);
        }
    }

    @Override
    public void onError(String tag, String msg) {
        if (enabled(Log.ERROR)) {
            Log.e(tag, msg);
        }
    }

    @Override
    public void onVerbose(String tag, String msg) {
        if (enabled(Log.VERBOSE)) {
            Log.v(tag, msg);
        }
    }

    @Override
    public void onFatal(String tag, String msg) {
        Log.e(tag, msg);
    }
}
