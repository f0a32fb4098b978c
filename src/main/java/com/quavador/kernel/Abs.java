/*
 * Base for classes holding a native core handle; checkCore logs and returns false when that handle
 * is zero.
 */
package com.quavador.kernel;

import android.util.Log;

public abstract class Abs {

    public boolean initialized = false;
    public long corePtr = 0;


    public final boolean checkCore(String where) {
        if (corePtr == 0) {
            Log.e("Opus", "core is null when call " + where);
            return false;
        }
        return true;
    }
}
