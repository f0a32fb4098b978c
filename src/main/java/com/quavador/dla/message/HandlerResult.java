/*
 * Immutable pair of the MQTT topic and the serialized message body that a handler produces.
 */
package com.quavador.dla.message;

/**
 * handler 处理结果
 */
public final class HandlerResult {
    private String topic;
    private String body;

    public HandlerResult(String topic, String body) {
        this.topic = topic;
        this.body = body;
    }

    public final String getTopic() {
        return topic;
    }

    public final String getBody() {
        return body;
    }
}
