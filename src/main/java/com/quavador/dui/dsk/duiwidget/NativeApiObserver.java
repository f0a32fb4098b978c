/*
 * Receives a native API query ("native://" topic) with its scheme removed, and the query's
 * parameters as JSON text. The answer goes back through Agent.feedbackNativeApiResult.
 */
package com.quavador.dui.dsk.duiwidget;

public interface NativeApiObserver {

    void onQuery(String nativeApi, String data);
}
