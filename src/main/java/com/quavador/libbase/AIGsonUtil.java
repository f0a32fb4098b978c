/*
 * Wraps one shared Gson converter in a lazily created singleton for turning objects into JSON
 * and JSON text into a bean or a list of beans. Conversions are synchronized on the instance, and
 * after release the next getInstance builds a fresh instance and converter.
 */
package com.quavador.libbase;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AIGsonUtil {

    public volatile static AIGsonUtil mInstance;
    public Gson mAIGson = new Gson();
    public static AIGsonUtil getInstance() {
        if (mInstance == null) {
            synchronized (AIGsonUtil.class) {
                // Second null check inside the lock stops two racing threads from each building an
                // instance; the volatile field lets others see it fully built.
                if (mInstance == null) {
                    mInstance = new AIGsonUtil();
                }
            }
        }
        return mInstance;
    }

    public synchronized String toJson(Object bean) {
        return mAIGson.toJson(bean);
    }

    public synchronized <T> T jsonToBean(String json, Class<T> cls) {
        return mAIGson.fromJson(json, cls);
    }

    public synchronized <T> List<T> jsonToList(String json, Class<T> cls) {
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();
        List<T> beanList = new ArrayList<>();
        // Every element of the array is converted with the same cls and appended in turn, so the
        // list keeps the input order.
        for (final JsonElement elem : array) {
            beanList.add(mAIGson.fromJson(elem, cls));
        }
        return beanList;
    }

    public void release() {
        mAIGson = null;
        mInstance = null;
    }
}
