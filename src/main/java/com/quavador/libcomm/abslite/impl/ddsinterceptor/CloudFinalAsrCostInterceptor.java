/*
 * Cost interceptor named DDS_CLOUD_FINAL_ASR; subclasses receive that name as interceptorName in
 * onIntercept.
 */
package com.quavador.libcomm.abslite.impl.ddsinterceptor;

public abstract class CloudFinalAsrCostInterceptor extends AbstractDDSCostInterceptor {
    public final static String NAME = "DDS_CLOUD_FINAL_ASR";
    @Override
    public String getName() {
        return NAME;
    }
}
