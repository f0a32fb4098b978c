/*
 * One wake-word change for updateWakeupWords: the kind of change and the word. toJson gives the
 * word's fields that this kind of change sends (WakeupBuilderFactory).
 */
package com.quavador.dui.dds.agent.wakeup.word;

import org.json.JSONObject;

import app.wakeup.WakeupBuilderFactory;

public class WakeupWordIntent {
    public WakeupType type;
    public WakeupWord word;

    public WakeupWordIntent(WakeupType type) {
        this.type = type;
    }

    public WakeupWordIntent setWord(WakeupWord word) {
        this.word = word;
        return this;
    }

    public JSONObject toJson() {
        word.setCreateEngine(WakeupBuilderFactory.createBuilder(type.name(), type));
        return word.toJsonObject();
    }
}
