/*
 * Cost interceptor named DDS_LDM_DM; subclasses receive that name as interceptorName in
 * onIntercept.
 */
package com.quavador.libcomm.abslite.impl.ddsinterceptor;

/**
 * 会话的耗时,回调名称: DDS_LDM_DM
 */
public abstract class LdmDMCostInterceptor extends AbstractDDSCostInterceptor {

    public final static String NAME ="DDS_LDM_DM";
    @Override
    public String getName() {
        return NAME;
    }
}
