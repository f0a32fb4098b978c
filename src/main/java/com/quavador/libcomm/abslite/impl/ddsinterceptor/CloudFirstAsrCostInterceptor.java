/*
 * Cost interceptor named DDS_CLOUD_FIRST_ASR; subclasses implement onIntercept and receive that
 * name as interceptorName.
 */
package com.quavador.libcomm.abslite.impl.ddsinterceptor;

/**
 * 云端asr返回的第一个结果的时间
 */
public abstract class CloudFirstAsrCostInterceptor extends AbstractDDSCostInterceptor {
    public final static String NAME = "DDS_CLOUD_FIRST_ASR";

    @Override
    public String getName() {
        return NAME;
    }
}
