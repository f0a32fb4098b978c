/*
 * Set by the app through Agent.setTTSRequestListener when it speaks for the SDK (TTS_MODE
 * external): TtsExNode hands it each start and stop.
 */
package com.quavador.dui.dds.agent.tts;

public interface TTSRequestListener {

    /**
     * @param type "text", "ssml" or "audio" (a URL to play)
     * @param data the whole control message as JSON
     */
    void onStart(String type, String data);

    void onStop();
}
