/*
 * Base class for SDK-internal cost interceptors. handleIntercept forwards every call to
 * onIntercept together with the subclass's getName(), so a subclass supplies only a name and the
 * handling.
 */
package com.quavador.libcomm.abslite.impl.ddsinterceptor;

import com.quavador.export.interceptor.AbstractCostInterceptor;

import org.json.JSONObject;

/**
 * SDK内部耗时拦截器
 */
public abstract class AbstractDDSCostInterceptor extends AbstractCostInterceptor {

    @Override
    public JSONObject handleIntercept(String type, String tag, JSONObject obj) {
        return onIntercept(type, tag, obj, getName());
    }

    public abstract JSONObject onIntercept(String type, String tag, JSONObject obj, String interceptorName);
}
