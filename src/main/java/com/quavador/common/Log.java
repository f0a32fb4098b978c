/*
 * Engine-side logging names, passed on to app.bus2.Logger, whose level gates them. parseDuiliteLog
 * gives the "prof" value that engine configs hand to the native engines.
 */
package com.quavador.common;

import app.bus2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class Log {

    /**
     * A task run later by whoever holds it.
     */
    public interface do_ {
        void a();
    }

    public static void v(String tag, String msg) {
        Logger.logVerboseObjects(tag, msg);
    }

    public static void d(String tag, String msg) {
        Logger.logDebugObjects(tag, msg);
    }

    public static void i(String tag, String msg) {
        Logger.logInfoObjects(tag, msg);
    }

    /**
     * Engine lifecycle calls (init, start, stop, ...), logged at info.
     */
    public static void in(String tag, String msg) {
        Logger.logInfoObjects(tag, msg);
    }

    public static void w(String tag, String msg) {
        Logger.logWarnObjects(tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger.logErrorObjects(tag, msg);
    }

    /**
     * {"enable": 1} while the logger lets debug output through, else {"enable": 0}.
     */
    public static JSONObject parseDuiliteLog() {
        JSONObject prof = new JSONObject();
        try {
            prof.put("enable", Logger.isDebugEnabled() ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return prof;
    }
}
