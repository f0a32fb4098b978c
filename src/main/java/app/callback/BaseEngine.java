/*
 * Base of the engines whose callbacks reach their listener through a CallbackHandler on a given
 * Looper: each callback is a Message whose what is an EngineMessageType code. The types the
 * handler does not deliver itself go to dispatchCallback.
 */
package app.callback;

import android.os.Looper;

import app.core.EngineListener;

public abstract class BaseEngine {

    public enum EngineMessageType {
        MSG_INIT, MSG_CANCEL, MSG_ERROR, MSG_READY_FOR_SPEECH, MSG_CONNECT_STATE, MSG_RMS_CHANGED,
        MSG_RENRILIO_DATA;

        /** The type whose code (its position) is code, or null. */
        public static EngineMessageType fromCode(int code) {
            EngineMessageType[] types = values();
            return code >= 0 && code < types.length ? types[code] : null;
        }
    }

    public EngineListener listener;
    public CallbackHandler callbackHandler;

    public BaseEngine(Looper looper) {
        callbackHandler = new CallbackHandler(this, looper);
    }

    /** Drops the callbacks not yet delivered. */
    public void removeCallbackMsg() {
        callbackHandler.removeCallbacksAndMessages(null);
    }

    public abstract void dispatchCallback(EngineMessageType type, Object obj);
}
