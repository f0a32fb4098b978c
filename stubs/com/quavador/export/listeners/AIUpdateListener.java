// Stand-in for the engine library's com.quavador.export.listeners.AIUpdateListener (vendor SDK, not available).
package com.quavador.export.listeners;

/**
 * Outcome of an update handed to an engine (a vocabulary, a decoder network).
 */
public interface AIUpdateListener {
    void success();

    void failed();
}
