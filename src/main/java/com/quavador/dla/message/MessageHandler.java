package com.quavador.dla.message;

import com.quavador.dla.enums.DLAAction;
import com.quavador.dla.param.Param;

/**
 * MQTT消息构造 Handler
 *
 */
public interface MessageHandler {
    /**
     * 发送构造消息
     *
     * @param param  运行参数
     * @param action 请求指令
     * @param <T>    消息实体，可通过{@link  DLAAction#getBindClazz()}反序列化
     * @return 消息主题和消息内容
     */
    <T> HandlerResult build(Param param, DLAAction action, T msg) throws Exception;
}
