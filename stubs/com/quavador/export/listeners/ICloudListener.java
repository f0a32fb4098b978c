// Stand-in for the engine library's com.quavador.export.listeners.ICloudListener (vendor SDK, not available).
package com.quavador.export.listeners;

/**
 * A cloud engine's listener that also hears whether the connection is up.
 */
public interface ICloudListener {
    void onConnect(boolean connected);
}
