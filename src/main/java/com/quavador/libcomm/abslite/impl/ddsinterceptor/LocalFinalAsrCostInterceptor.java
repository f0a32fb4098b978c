/*
 * Cost interceptor named DDS_LOCAL_FINAL_ASR; subclasses implement onIntercept and receive that
 * name as interceptorName.
 */
package com.quavador.libcomm.abslite.impl.ddsinterceptor;

/**
 * 本地asr最终结果的时间
 */
public abstract class LocalFinalAsrCostInterceptor extends AbstractDDSCostInterceptor {
    public final static String NAME = "DDS_LOCAL_FINAL_ASR";

    @Override
    public String getName() {
        return NAME;
    }
}
