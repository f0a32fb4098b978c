/*
 * Log helpers: a message followed by a value, written through Logger under the given tag.
 */
package speech.util.common.text;

import app.bus2.Logger;

public class StringUtils {

    /**
     * Debug log of msg followed by value.
     */
    public static void log(Object value, String msg, Object tag) {
        Logger.logDebug(String.valueOf(tag), msg + value);
    }

    /**
     * Error log of msg followed by the throwable.
     */
    public static void logError(Throwable e, String msg, String tag) {
        Logger.logError(tag, msg + e);
    }
}
