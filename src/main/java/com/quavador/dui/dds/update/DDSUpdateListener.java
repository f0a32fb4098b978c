/*
 * Progress and outcome of a resource update started with DDSUpdater.update.
 */
package com.quavador.dui.dds.update;

public interface DDSUpdateListener {

    /** A new resource version was found; changeLog describes it. */
    void onUpdateFound(String changeLog);

    /** The new resources are in place. */
    void onUpdateFinish();

    /** The update needs a newer SDK. */
    void onUpgrade(String version);

    void onError(int what, String error);

    /** Percent downloaded so far. */
    void onDownloadProgress(float progress);
}
