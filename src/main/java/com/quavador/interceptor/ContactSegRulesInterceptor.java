/*
 * Base interceptor for contact segmentation rules: a JSONObject holding the contact list goes in,
 * and the JSONArray from customIntercept(JSONObject) comes out and is logged. Both overloads
 * return null here, so a subclass overrides the JSONObject one to supply rules.
 */
package com.quavador.interceptor;

import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联系人分割规则
 */
public class ContactSegRulesInterceptor implements IInterceptor {

    public final static String INTERCEPTOR_NAME = "ContactSegRulesInterceptor";

    @Override
    public String getName() {
        return INTERCEPTOR_NAME;
    }

    @Override
    public Object intercept(Object object) {
        if(object == null) return null;

        // A non-JSONObject argument throws ClassCastException here, and nothing catches it in this
        // method.
        JSONArray result = customIntercept((JSONObject) object);
        Log.v(getName(), object + " -> " + (result == null ? "null" : result.toString()));
        return result;
    }


    @Deprecated
    public List<String> customIntercept(String input){
        return null;
    }


    /**
     *
     * @param input 输入，内容为通讯录列表
     *
     * @return 返回通讯录分词规则
     */
    public JSONArray customIntercept(JSONObject input) {
        return null;
    }



}
