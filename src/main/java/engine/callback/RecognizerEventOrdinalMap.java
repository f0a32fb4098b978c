/*
 * Maps MessageType ordinals to fixed numbers, so lookups do not change if the enum is reordered.
 * MSG_RESULTS maps to 1, speech begin to 2, speech end to 3, RMS change to 4 and DOA result to 5;
 * every other ordinal stays 0.
 */
package engine.callback;

import sdk.core.message.MessageHandler;

public final class RecognizerEventOrdinalMap {
    public static final int[] $SwitchMap$b$a$D$int_$do_ = new int[MessageHandler.MessageType.values().length];
    static {
        // Each entry has its own try, so a constant missing at run time leaves only that entry at
        // 0.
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
        try {
            $SwitchMap$b$a$D$int_$do_[MessageHandler.MessageType.MSG_DOA_RESULT.ordinal()] = 5;
        } catch (NoSuchFieldError e5) {
        }
    }
}
