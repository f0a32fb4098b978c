// Stand-in for the engine library's com.quavador.export.listeners.AILocalSevcListener (vendor SDK, not available).
package com.quavador.export.listeners;

import com.quavador.lite.BaseListener;

/**
 * Callbacks of the SEVC engine; onResultDataReceived carries the processed (mono) audio.
 */
public interface AILocalSevcListener extends BaseListener {
    void onResultDataReceived(byte[] buffer, int size);
}
