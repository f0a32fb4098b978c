/*
 * Keeps one lazily created shared serializer whose static Gson field does all the work. toJson
 * writes into a fresh StringWriter and returns its text, while fromJson passes the string and
 * target class straight to that field.
 */
package com.quavador.json;

import com.google.gson.Gson;
import com.google.gson.JsonNull;

import java.io.StringWriter;

public class JsonSerializer {

    private static volatile JsonSerializer instance;
    private static Gson mapper;

    /**
     * The first null check skips locking once the instance exists, and the second stops two
     * threads that both saw null from each creating one.
     */
    public static JsonSerializer getInstance() {
        if (instance == null) {
            synchronized (JsonSerializer.class) {
                if (instance == null) {
                    instance = new JsonSerializer();
                }
            }
        }
        return instance;
    }

    private JsonSerializer() {
        this.mapper = new Gson();
    }

    /**
     * Synchronized on the single instance, so every caller takes turns using the one shared field.
     */
    public final synchronized String toJson(Object object) {
        Gson jsonMapper = this.mapper;
        StringWriter writer = new StringWriter();
        if (object == null) {
            // a null object is written as the JSON null element
            jsonMapper.toJson(JsonNull.INSTANCE, writer);
        } else {
            // Passing the runtime class lets the object's actual type drive the output, even when
            // it is held as Object.
            jsonMapper.toJson(object, object.getClass(), writer);
        }
        return writer.toString();
    }

    public final synchronized <T> T fromJson(String json, Class<T> type) {
        return mapper.fromJson(json, type);
    }
}
