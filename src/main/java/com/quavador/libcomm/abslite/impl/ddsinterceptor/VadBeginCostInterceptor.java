/*
 * Cost interceptor named DDS_VAD_BEGIN; subclasses receive that name in onIntercept.
 */
package com.quavador.libcomm.abslite.impl.ddsinterceptor;

public abstract class VadBeginCostInterceptor extends AbstractDDSCostInterceptor {
    public final static String NAME = "DDS_VAD_BEGIN";

    @Override
    public String getName() {
        return NAME;
    }
}
