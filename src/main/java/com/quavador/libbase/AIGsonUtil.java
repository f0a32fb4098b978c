/*
 * Wraps one shared AIGson converter in a lazily created singleton for turning objects into JSON
 * and JSON text into a bean or a list of beans. Conversions are synchronized on the instance, and
 * after release the next getInstance builds a fresh instance and converter.
 */
package com.quavador.libbase;

import b.a.q.final_;
import b.a.q.native_;
import b.a.q.super_;

import com.quavador.aigson.AIGson;

import java.util.ArrayList;
import java.util.List;

public class AIGsonUtil<T> {

    public volatile static AIGsonUtil mInstance;
    public AIGson mAIGson = new AIGson();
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

    public synchronized T jsonToBean(String json, Class<T> cls) {
        return mAIGson.fromJson(json, cls);
    }

    public synchronized List<T> jsonToList(String json, Class<T> cls) {
        final_ array = new native_().a(json).k();
        List<T> beanList = new ArrayList<>();
        // Every element yielded by k() is converted with the same cls and appended in turn, so the
        // list keeps the input order.
        for (final super_ elem : array) {
            beanList.add(mAIGson.fromJson(elem, cls));
        }
        return beanList;
    }

    public void release() {
        mAIGson = null;
        mInstance = null;
    }
}
