/*
 * Maps MessageType ordinals to fixed numbers: MSG_RESULTS to 1 and MSG_DOA_RESULT to 2, with all
 * others left at 0. A constant missing at run time throws NoSuchFieldError, which is caught so its
 * entry stays 0.
 */
package engine.callback;

import sdk.core.message.MessageHandler;

public final class DoaResultOrdinalMap {
    public static final int[] $SwitchMap$b$a$D$int_$do_ = new int[MessageHandler.MessageType.values().length];
    static {
        try {
            $SwitchMap$b$a$D$int_$do_[MessageHandler.MessageType.MSG_RESULTS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$b$a$D$int_$do_[MessageHandler.MessageType.MSG_DOA_RESULT.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
    }
}
