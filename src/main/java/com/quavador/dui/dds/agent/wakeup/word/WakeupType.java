/*
 * One kind of wake-word change: operation and word category, with the increment variants of
 * command and shortcut words. The order matters: WakeupBuilderFactory picks the fields sent by
 * ordinal (0-3 main words, 4 the minor word, 5-11 command words, 12-18 shortcut words, 19-21
 * quick-start words; each CLEAR sends no fields).
 */
package com.quavador.dui.dds.agent.wakeup.word;

public enum WakeupType {
    ADD_MAIN,
    REMOVE_MAIN,
    UPDATE_MAIN,
    CLEAR_MAIN,
    UPDATE_MINOR,
    ADD_COMMAND,
    ADD_COMMAND_INCREMENT,
    REMOVE_COMMAND,
    UPDATE_COMMAND,
    UPDATE_COMMAND_INCREMENT,
    CLEAR_COMMAND,
    REMOVE_COMMAND_INCREMENT,
    ADD_SHORTCUT,
    ADD_SHORTCUT_INCREMENT,
    REMOVE_SHORTCUT,
    UPDATE_SHORTCUT,
    UPDATE_SHORTCUT_INCREMENT,
    CLEAR_SHORTCUT,
    REMOVE_SHORTCUT_INCREMENT,
    ADD_QUICKSTART,
    REMOVE_QUICKSTART,
    UPDATE_QUICKSTART
}
