/*
 * Lets a subclass inspect or rewrite an outgoing HTTP request in customIntercept. intercept always
 * returns null, so any change has to be made in place on the passed Request's fields.
 */
package com.quavador.interceptor;

import android.net.Uri;

import java.util.Map;

/**
 * dds内http请求拦截
 */
public abstract class RequestInterceptor implements IInterceptor {

    public final static String INTERCEPTOR_NAME = "RequestInterceptor";

    @Override
    public String getName() {
        return INTERCEPTOR_NAME;
    }

    @Override
    public Object intercept(Object object) {
        customIntercept((Request) object);
        return null;
    }

    public abstract void customIntercept(Request params);

    /**
     * Mutable description of a request, whose fields all start null until the caller fills them.
     */
    public static class Request{
        public Uri uri = null;
        public String method = null;
        public Map<String, String> header = null;
        public String body = null;
    }

}
