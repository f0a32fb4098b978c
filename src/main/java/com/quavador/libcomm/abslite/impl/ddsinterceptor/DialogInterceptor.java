/*
 * Cost interceptor for DDS_DIALOG that lets a subclass rewrite one field. It reads the object's
 * DDS_DIALOG value, passes it to customIntercept, and stores the returned string back under that
 * key.
 */
package com.quavador.libcomm.abslite.impl.ddsinterceptor;

import com.quavador.export.interceptor.AbstractCostInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话（多轮中每一轮）的耗时 回调名称 DDS_DIALOG
 */
public abstract class DialogInterceptor extends AbstractCostInterceptor {

    public final static String NAME = "DDS_DIALOG";

    @Override
    public JSONObject handleIntercept(String param, String key, JSONObject obj) {
        // optString gives an empty string when the key is missing. A null object gives customParam
        // null and is returned unchanged.
        String customJson = customIntercept(param, key, obj, obj ==null?null: obj.optString(getName()));
        if(obj != null){
            try {
                // A null return from customIntercept removes the DDS_DIALOG key, because put with
                // a null value deletes the mapping.
                obj.put(getName(),customJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * 来自不同变量的统计，返回值写回到对象中以 {@link #NAME} 为键的字段
     * @param name  传入参数时定义的名称
     * @param param  接口的名称
     * @param key 拦截时传入的对象
     * @param customParam 对象中以 {@link #NAME} 为键的原值，对象为空时为 null
     * @return
     */
    public abstract String customIntercept(String name, String param, JSONObject key,String customParam);
}
