/*
 * Maps each BaseProcessor.int_ message constant to a fixed case number from 1 to 15, so a switch
 * can branch on a stable int instead of on ordinals. The array is filled once when the class loads
 * and is never changed afterwards.
 */
package app.processor.dispatch;

import com.quavador.lite.BaseProcessor;

/**
 * Lookup table from processor message types to switch case numbers.
 */
public final class BaseProcessorSwitchMap {

    /**
     * Indexed by ordinal and sized from values().length, so every constant has a slot. A constant
     * with no assignment below keeps the default 0, which matches no case.
     */
    public static final int[] $SwitchMap$com$quavador$lite$BaseProcessor$int_ = new int[BaseProcessor.int_.values().length];

    static {
        // Each assignment sits in its own try so that a constant missing at runtime throws
        // NoSuchFieldError only for that entry. Its slot stays 0, and the remaining entries are
        // still filled.
        try {
            // For example, the slot at MSG_NEW's ordinal gets 1, so a lookup for MSG_NEW selects
            // case 1 whatever its ordinal is.
            $SwitchMap$com$quavador$lite$BaseProcessor$int_[BaseProcessor.int_.MSG_NEW.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quavador$lite$BaseProcessor$int_[BaseProcessor.int_.MSG_START.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quavador$lite$BaseProcessor$int_[BaseProcessor.int_.MSG_RECORDER_START.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quavador$lite$BaseProcessor$int_[BaseProcessor.int_.MSG_STOP.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quavador$lite$BaseProcessor$int_[BaseProcessor.int_.MSG_CANCEL.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quavador$lite$BaseProcessor$int_[BaseProcessor.int_.MSG_RAW_RECEIVE_DATA.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quavador$lite$BaseProcessor$int_[BaseProcessor.int_.MSG_RESULT_RECEIVE_DATA.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quavador$lite$BaseProcessor$int_[BaseProcessor.int_.MSG_VAD_RECEIVE_DATA.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quavador$lite$BaseProcessor$int_[BaseProcessor.int_.MSG_VAD_START.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quavador$lite$BaseProcessor$int_[BaseProcessor.int_.MSG_VAD_END.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quavador$lite$BaseProcessor$int_[BaseProcessor.int_.MSG_VOLUME_CHANGED.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quavador$lite$BaseProcessor$int_[BaseProcessor.int_.MSG_DOA.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quavador$lite$BaseProcessor$int_[BaseProcessor.int_.MSG_RESULT.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quavador$lite$BaseProcessor$int_[BaseProcessor.int_.MSG_RELEASE.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            // MSG_ERROR gets 15, the highest case number assigned.
            $SwitchMap$com$quavador$lite$BaseProcessor$int_[BaseProcessor.int_.MSG_ERROR.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
    }
}
