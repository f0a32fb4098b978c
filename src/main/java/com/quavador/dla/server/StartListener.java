/*
 * Callback that DLAServerNode invokes once it is subscribed and ready.
 */
package com.quavador.dla.server;

public interface StartListener {
    void onReady();
}
