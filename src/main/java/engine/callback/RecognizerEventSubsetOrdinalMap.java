/*
 * Maps MessageType ordinals to fixed numbers: MSG_RESULTS to 1, MSG_BEGINNING_OF_SPEECH to 2,
 * MSG_END_OF_SPEECH to 3 and MSG_RMS_CHANGED to 4. Every other type, MSG_DOA_RESULT included,
 * stays 0.
 */
package engine.callback;

import sdk.core.message.MessageHandler;

public final class RecognizerEventSubsetOrdinalMap {
    public static final int[] $SwitchMap$b$a$D$int_$do_ = new int[MessageHandler.MessageType.values().length];
    static {
        // Separate try blocks let a constant missing at run time leave only its own entry at 0
        // without stopping class initialization.
        try {
            $SwitchMap$b$a$D$int_$do_[MessageHandler.MessageType.MSG_RESULTS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$b$a$D$int_$do_[MessageHandler.MessageType.MSG_BEGINNING_OF_SPEECH.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            $SwitchMap$b$a$D$int_$do_[MessageHandler.MessageType.MSG_END_OF_SPEECH.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            $SwitchMap$b$a$D$int_$do_[MessageHandler.MessageType.MSG_RMS_CHANGED.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
    }
}
