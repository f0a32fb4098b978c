// Stand-in for the engine library's com.quavador.export.listeners.AICloudVoiceCopyListener (vendor SDK, not available).
package com.quavador.export.listeners;

/**
 * Replies of the voice-copy service: code 0 with the reply body, or -1 (the text request: the
 * HTTP status) with the body or the failure's message.
 */
public interface AICloudVoiceCopyListener {
    void onInit(int status);

    void onText(int code, String data);

    void onUpload(int code, String data);

    void onTraining(int code, String data);

    void onQuery(int code, String data);

    void onResult(int code, String data);
}
