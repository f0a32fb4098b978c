/*
 * Cost interceptor named DDS_VAD_END; subclasses receive that name in onIntercept.
 */
package com.quavador.libcomm.abslite.impl.ddsinterceptor;

public abstract class VadEndCostInterceptor extends AbstractDDSCostInterceptor {
    public final static String NAME = "DDS_VAD_END";

    @Override
    public String getName() {
        return NAME;
    }
}
