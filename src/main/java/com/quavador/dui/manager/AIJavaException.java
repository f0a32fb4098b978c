/*
 * Logs caught exceptions as full stack-trace strings. postException also passes the same string to
 * one process-wide callback, if one is registered. The callback sits in a static field, so
 * setExceptionCallback replaces any earlier one, and passing null turns forwarding off.
 */
package com.quavador.dui.manager;

import android.util.Log;

import app.bus2.Logger;

public class AIJavaException {
    public static final String TAG = "AIJavaException";
    public volatile static AIJavaException mInstance = new AIJavaException();
    public static ExceptionCallback mCallback = null;

    public static void postException(Exception e) {
        String errorStr = Log.getStackTraceString(e);
        Logger.logError(TAG, errorStr);
        if (mCallback != null) {
            mCallback.onException(errorStr);
        }
    }

    public static void printException(Exception e) {
        String errorStr = Log.getStackTraceString(e);
        Logger.logError(TAG, errorStr);
    }

    public static void setExceptionCallback(ExceptionCallback callback) {
        mCallback = callback;
    }

    public interface ExceptionCallback {
        void onException(String errorStr);
    }
}
