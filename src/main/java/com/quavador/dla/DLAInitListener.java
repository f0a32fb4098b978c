/*
 * Signals that initialization finished; NodeInitCallback always calls it on the main thread.
 */
package com.quavador.dla;

public interface DLAInitListener {
    void onInitSuccess();
}
