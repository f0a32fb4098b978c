/*
 * Cost interceptor named DDS_TTS; subclasses implement onIntercept and receive that name as
 * interceptorName.
 */
package com.quavador.libcomm.abslite.impl.ddsinterceptor;

/**
 * 合成耗时,名称：DDS_TTS, 通过tag区分是speak还是synthesize
 */
public abstract class TTSCostInterceptor extends AbstractDDSCostInterceptor {
    public final static  String NAME = "DDS_TTS";
    @Override
    public String getName() {
        return NAME;
    }
}
