/*
 * Cost interceptor named DDS_DMTaskCallback; subclasses implement onIntercept and receive that
 * name as interceptorName.
 */
package com.quavador.libcomm.abslite.impl.ddsinterceptor;

/**
 * dispatch中dm回调的时间
 */
public abstract class DMTaskCallbackCostInterceptor extends AbstractDDSCostInterceptor {
    public final static String NAME =  "DDS_DMTaskCallback";

    @Override
    public String getName() {
        return NAME;
    }
}
