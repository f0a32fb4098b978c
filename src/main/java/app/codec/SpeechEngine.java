/*
 * Holds shared state for native speech engines: a process-wide library-loaded flag, plus a
 * per-instance engine id and started flag. Its guards log an error before an operation when either
 * per-instance value is unset.
 */
package app.codec;

import android.util.Log;

public abstract class SpeechEngine {

    public static boolean mLoadSoOk = false;
    public long mEngineId = 0;
    public boolean mIsStarted = false;
    public final String TAG = "Opus";

    public static boolean isSoValid() {
        return mLoadSoOk;
    }

    public boolean checkCore(String methodName) {
        if (mEngineId == 0) {
            Log.e(TAG, "core is null when call " + methodName);
            return false;
        }
        return true;
    }

    /**
     * Sets up the engine for one direction (type) with its JSON settings; returns the engine id,
     * 0 on failure.
     */
    public abstract long ddsInit(int type, String config);

    /**
     * Converts len bytes of input into out; returns the number of bytes written.
     */
    public abstract int ddsFeed(byte[] in, int len, byte[] out);

    public abstract void ddsDestroy();

    public boolean checkStart(String methodName) {
        if (!mIsStarted) {
            Log.e(TAG, "must call realStart before call " + methodName);
        }
        return mIsStarted;
    }

}
