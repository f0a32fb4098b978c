/*
 * Cost interceptor named DDS_LOCAL_FIRST_ASR; subclasses implement onIntercept and receive that
 * name as interceptorName.
 */
package com.quavador.libcomm.abslite.impl.ddsinterceptor;

/**
 * 本地asr第一个结果的时间
 */
public abstract class LocalFirstAsrCostInterceptor extends AbstractDDSCostInterceptor {

    public final static String NAME = "DDS_LOCAL_FIRST_ASR";

    @Override
    public String getName() {
        return NAME;
    }
}
