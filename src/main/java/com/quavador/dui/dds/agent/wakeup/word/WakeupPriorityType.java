package com.quavador.dui.dds.agent.wakeup.word;

/**
 * 唤醒优先级
 */

public enum WakeupPriorityType {

    /**
     * 会话外的优先级
     */
    @Deprecated
    HOTWORD_PRIORITY_COMMANDWORD_OUT_OF_DIALOG,

    /**
     * 会话中的优先级
     */
    @Deprecated
    HOTWORD_PRIORITY_COMMANDWORD_IN_DIALOG,

    /**
     * 唤醒词优先
     */
    HOTWORD_FIRST,

    /**
     * 全局唤醒词优先
     */
    GLOBALWORD_FIRST
}
