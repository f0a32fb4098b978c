/*
 * Maps a DLAAction's numeric type to the handler that builds its message; the table is filled
 * once, when the class loads.
 */
package com.quavador.dla.message;

import com.quavador.system.SystemMessageHandler;
import com.quavador.dla.enums.DLAAction;

import java.util.HashMap;
import java.util.Map;

/**
 * MQTT消息构造 Handlers
 *
 */
public final class MessageHandlers {
    /**
     * The keys match DLAAction types 1 to 3; getHandler returns null for any other type.
     */
    private static final Map<Integer, MessageHandler> handlers = new HashMap<>();

    static {
        //系统控制消息
        handlers.put(1, new SystemMessageHandler());
        //上传自定义content消息
        handlers.put(2, new CustomContentHandler());
        //上传自定义Control消息
        handlers.put(3, new CustomControlHandler());
    }

    public static MessageHandler getHandler(DLAAction action) {
        return handlers.get(action.getType());
    }
}
