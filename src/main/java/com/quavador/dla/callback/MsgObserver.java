package com.quavador.dla.callback;

import com.quavador.dla.enums.DLATopic;

/**
 * App需要执行不同事件的回调
 */
public interface MsgObserver {
    /**
     * 指令回调
     *
     * @param topic
     * @param msg
     */
    void onNotify(DLATopic topic, String msg);
}
