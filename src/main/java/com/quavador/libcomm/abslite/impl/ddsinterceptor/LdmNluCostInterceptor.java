/*
 * Cost interceptor named DDS_LDM_NLU; subclasses implement onIntercept and receive that name as
 * interceptorName.
 */
package com.quavador.libcomm.abslite.impl.ddsinterceptor;

/**
 * 本地nlu的执行耗时,回调名称 DDS_LDM_NLU
 */
public abstract class LdmNluCostInterceptor extends AbstractDDSCostInterceptor {
    public final static  String NAME ="DDS_LDM_NLU";
    @Override
    public String getName() {
        return NAME;
    }
}
