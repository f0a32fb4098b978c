/*
 * Static facade that passes each tag and message to the Logger call for the matching level.
 */
package com.quavador.ailog;

import app.bus2.Logger;

public class AILog {
    public static void d(String TAG,String msg){
        Logger.logDebugObjects(TAG,msg);
    }

    /**
     * Errors are logged at Logger's fatal level.
     */
    public static void e(String TAG,String msg){
        Logger.logFatalObjects(TAG,msg);
    }

    public static void i(String TAG,String msg){
        Logger.logInfoObjects(TAG,msg);
    }

    public static void v(String TAG,String msg){
        // Verbose messages go to logCost under the fixed category USER_AILog.
        Logger.logCost("USER_AILog",TAG,msg);
    }

    public static void w(String TAG,String msg){
        Logger.logWarnObjects(TAG,msg);
    }
}
