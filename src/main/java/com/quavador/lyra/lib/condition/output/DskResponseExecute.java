/*
 * Describes an action as a URL plus string arguments and a flag for running after speech.
 * toApiOrCmd turns it into a command map or an API map, depending on the URL prefix.
 */
package com.quavador.lyra.lib.condition.output;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 执行动作信息
 */
public class DskResponseExecute {

    public final String url; // 执行动作地址，支持nativecmd://和nativeapi://
    public final Map<String, String> args; // 执行动作指令的参数信息

    /**
     * 是否话术播完后执行
     */
    public final boolean runAfterSpeaking;

    /**
     * Two-argument form: runAfterSpeaking is always false, so a nativecmd action maps to
     * commandFirst.
     */
    public DskResponseExecute(String url, Map<String, String> args) {
        this.url = url;
        this.args = args;
        runAfterSpeaking = false;
    }

    public DskResponseExecute(String url, Map<String, String> args, boolean runAfterSpeaking) {
        this.url = url;
        this.args = args;
        this.runAfterSpeaking = runAfterSpeaking;
    }

    public Map<String, String> getArgs() {
        return args;
    }

    public String getUrl() {
        return url;
    }

    public boolean isRunAfterSpeaking() {
        return runAfterSpeaking;
    }

    public JSONObject toApiOrCmd() {
        JSONObject result = new JSONObject(4);
        if (url == null) {
            return result;
        }
        if (url.startsWith("nativecmd://")) {
            JSONObject command = new JSONObject(4);
            command.put("api", url.substring("nativecmd://".length()));
            command.put("param", args);
            result.put("command", command);
            result.put("runSequence", runAfterSpeaking ? "nlgFirst" : "commandFirst");
        } else if (url.startsWith("nativeapi://")) {
            result.put("dataFrom", "native");
            result.put("api", url.substring("nativeapi://".length()));
            result.put("param", args);
            result.put("runSequence", "nlgFirst");
        }
        return result;
    }
}
