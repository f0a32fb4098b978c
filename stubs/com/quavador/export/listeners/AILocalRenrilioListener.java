// Stand-in for the engine library's local voiceprint engine listener (vendor SDK, not available; its
// class name does not appear in the project).
package com.quavador.export.listeners;

import com.quavador.lite.BaseListener;

/**
 * Callbacks of the voiceprint engine; results are JSON with "option" and "state".
 */
public interface AILocalRenrilioListener extends BaseListener {
    void onResults(String result);
}
