// Stand-in for the engine library's com.quavador.lite.BaseProcessor (vendor SDK, not available).
package com.quavador.lite;

/**
 * Base of the engine processors: messages are posted to the processor with sendMessage and
 * handled by the subclass in handleMessage.
 */
public abstract class BaseProcessor {

    public enum int_ {
        MSG_NEW, MSG_START, MSG_RECORDER_START, MSG_STOP, MSG_CANCEL, MSG_RAW_RECEIVE_DATA,
        MSG_RESULT_RECEIVE_DATA, MSG_VAD_RECEIVE_DATA, MSG_VAD_START, MSG_VAD_END,
        MSG_VOLUME_CHANGED, MSG_DOA, MSG_RESULT, MSG_RELEASE, MSG_ERROR
    }

    public enum MessageType {
        MSG_WAKEUP_CLOUD_CHECK, MSG_DOA
    }

    public void sendMessage(MessageType type, Object obj) {
        handleMessage(type, obj);
    }

    protected abstract void handleMessage(MessageType type, Object obj);
}
