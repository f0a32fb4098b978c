/*
 * Pool of VoiceMessage objects; restore isn't overridden, so a released message keeps its old type
 * and text until the next user overwrites them.
 */
package com.cyratra.yz_duivoice.windowsView.pool;

import com.cyratra.yz_duivoice.windowsView.bean.VoiceMessage;

/**
 * 语音信息对象池
 */

public class VoiceMessagePool extends ObjectPool<VoiceMessage> {


    public VoiceMessagePool(int capacity, int initialCapacity) {
        super(capacity, initialCapacity);
    }

    @Override
    public VoiceMessage create() {
        return new VoiceMessage();
    }
}
