/*
 * Builds the MQTT message for a custom control upload, with the same envelope and topic as the
 * custom content message but the control type in the header. The caller gets back a HandlerResult
 * holding the topic and the JSON body.
 */
package com.quavador.dla.message;

import android.util.Log;

import com.quavador.dla.bean.CustomBean;
import com.quavador.dla.enums.DLAAction;
import com.quavador.dla.param.Param;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 自定义Control消息构造 Handler
 *
 */
public final class CustomControlHandler implements MessageHandler
{

    private static final String TAG = "CustomContentMsgHandler";

    @Override
    public final <T> HandlerResult build(Param param, DLAAction action, T msg) throws Exception
    {

        // msg must be a CustomBean, otherwise the cast throws before any JSON is built.
        CustomBean intent = (CustomBean) msg;
        JSONObject json = new JSONObject();
        JSONObject header = new JSONObject();
        header.put("protocol", 1);
        header.put("message", intent.getMessage());
        // The header type is the only field that differs from the custom content message.
        header.put("type", "Dui.Pdca.Custom.Control");
        header.put("apiKey", param.getApiKey());
        header.put("id", UUID.randomUUID() + "");
        json.put("header", header);
        json.put("data", intent.getData());
        Log.d(TAG, json.toString());
        // The topic has the same shape as for custom content: app_, the user id, an underscore,
        // the device id.
        String topic = "app_" + param.getUserId() + "_" + param.getDeviceId();
        Log.d(TAG, "topic is -> " + topic);
        return new HandlerResult(topic, json.toString());
    }
}
