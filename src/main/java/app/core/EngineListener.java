/*
 * Listener of an engine that records: init and errors, and the moment it is ready for speech.
 */
package app.core;

import com.quavador.lite.BaseListener;

public interface EngineListener extends BaseListener {
    void onReadyForSpeech();
}
