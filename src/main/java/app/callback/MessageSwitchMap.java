/*
 * Builds a table, filled once when the class loads, that turns each EngineMessageType ordinal into
 * a small case number for switching on message types.
 */
package app.callback;

// Maps EngineMessageType ordinals to switch case indices.
public final class MessageSwitchMap {
    /**
     * Sized from values().length; only five types get a number below, so every other type keeps 0
     * and matches no explicit case.
     */
    public static final int[] $SwitchMap$app$callback$BaseEngine$EngineMessageType = new int[BaseEngine.EngineMessageType.values().length];

    static {
        // Each assignment has its own try, so a NoSuchFieldError for one constant leaves that slot
        // at 0 without skipping the rest; for example MSG_INIT maps to 1 and MSG_CONNECT_STATE to
        // 5.
        try {
            $SwitchMap$app$callback$BaseEngine$EngineMessageType[BaseEngine.EngineMessageType.MSG_INIT.ordinal()] = 1;
        } catch (NoSuchFieldError error) {
        }
        try {
            $SwitchMap$app$callback$BaseEngine$EngineMessageType[BaseEngine.EngineMessageType.MSG_CANCEL.ordinal()] = 2;
        } catch (NoSuchFieldError error2) {
        }
        try {
            $SwitchMap$app$callback$BaseEngine$EngineMessageType[BaseEngine.EngineMessageType.MSG_ERROR.ordinal()] = 3;
        } catch (NoSuchFieldError error3) {
        }
        try {
            $SwitchMap$app$callback$BaseEngine$EngineMessageType[BaseEngine.EngineMessageType.MSG_READY_FOR_SPEECH.ordinal()] = 4;
        } catch (NoSuchFieldError error4) {
        }
        try {
            $SwitchMap$app$callback$BaseEngine$EngineMessageType[BaseEngine.EngineMessageType.MSG_CONNECT_STATE.ordinal()] = 5;
        } catch (NoSuchFieldError error5) {
        }
    }
}
