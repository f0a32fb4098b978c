/*
 * Prints tagged debug lines to logcat with an AIN- prefix, but only while level is DEBUG or lower.
 */
package com.quavador.ainlog;

import android.util.Log;

public final class AinLogger extends AinLoggerBase {

  private static int level = Log.WARN;

  public static void log(String tag, String message) {
    // Null messages stop here, so printLog's "(null)" substitution is never reached through log.
    if (message != null) {
      logInternal(tag, message);
    }
  }

  private static synchronized void logInternal(String tag, String message) {
    printLog(tag, message);
  }

  private static synchronized void printLog(String tag, String message) {
      if (level > Log.DEBUG) {
          return;
      }

      String format = "";
      if (message == null) {
          message = "(null)";
      }

      if (level == Log.VERBOSE) {
         // At VERBOSE, each line starts with nanoTime in seconds, so 2500000000 ns prints as 2.5.
         format = "" + System.nanoTime()/1000000000f;
      }

      message = format + "\t" + "" + message;

      Log.d("AIN-"+tag, message);
  }
}
