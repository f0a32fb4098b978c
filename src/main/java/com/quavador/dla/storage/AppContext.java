/*
 * Process-wide static holder for a Context; getContext returns null until setContext runs.
 */
package com.quavador.dla.storage;

import android.content.Context;

public final class AppContext {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        AppContext.context = context;
    }
}
