/*
 * A mutable holder for one reply: speech, an execute action, a widget of type JSONObject and an error,
 * each null until set. DskDmUtils.buildError fills speak and error, while buildNluDiscard fills
 * only execute.
 */
package com.quavador.lyra.lib.condition.output;

import com.alibaba.fastjson.JSONObject;

public class DskResponse {

    public DmResponseSpeak speak; // 话术信息
    public DskResponseExecute execute; // 执行动作信息
    public JSONObject widget;
    public DmResponseError error; // 错误处理信息

    public DmResponseError getError() {
        return error;
    }

    public DskResponseExecute getExecute() {
        return execute;
    }

    public DmResponseSpeak getSpeak() {
        return speak;
    }

    public JSONObject getWidget() {
        return widget;
    }

    public void setError(DmResponseError error) {
        this.error = error;
    }

    public void setExecute(DskResponseExecute execute) {
        this.execute = execute;
    }

    public void setSpeak(DmResponseSpeak speak) {
        this.speak = speak;
    }

    public void setWidget(JSONObject widget) {
        this.widget = widget;
    }
}
