/*
 * Builds the MQTT message for a custom content upload. It wraps the caller's CustomBean in a JSON
 * envelope whose header holds the protocol, the message, a fixed content type, the API key and a
 * fresh id, and pairs that envelope with a topic built from the user and device ids.
 */
package com.quavador.dla.message;

import com.quavador.ainlog.AinLogger;
import com.quavador.dla.bean.CustomBean;
import com.quavador.dla.enums.DLAAction;
import com.quavador.dla.param.Param;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 自定义Content消息构造 Handler
 */
public final class CustomContentHandler implements MessageHandler {
    private static final String TAG = "CustomContentMsgHandler";

    @Override
    public final <T> HandlerResult build(Param param, DLAAction action, T msg) throws Exception {
        // The cast requires msg to be a CustomBean; any other type throws ClassCastException out
        // of build before any JSON is made.
        CustomBean intent = (CustomBean) msg;
        JSONObject json = new JSONObject();
        JSONObject header = new JSONObject();
        header.put("protocol", 1);
        header.put("message", intent.getMessage());
        header.put("type", "Dui.Pdca.Custom.Content");
        header.put("apiKey", param.getApiKey());
        // A new random UUID is made on each call, so two builds of the same bean still get
        // distinct ids.
        header.put("id", UUID.randomUUID() + "");
        json.put("header", header);
        json.put("data", intent.getData());
        AinLogger.log(TAG, json.toString());
        // The topic joins the user and device ids, e.g. user 7 and device d1 give app_7_d1.
        String topic = "app_" + param.getUserId() + "_" + param.getDeviceId();
        AinLogger.log(TAG, "topic is -> " + topic);
        return new HandlerResult(topic, json.toString());

    }

}
