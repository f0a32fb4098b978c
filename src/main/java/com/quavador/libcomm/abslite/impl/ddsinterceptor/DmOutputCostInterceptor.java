/*
 * Cost interceptor named DDS_DM_OUTPUT; subclasses implement onIntercept and receive that name as
 * interceptorName.
 */
package com.quavador.libcomm.abslite.impl.ddsinterceptor;

/**
 * dm输出的时间,回调名称：DDS_DM_OUTPUT
 * 会话的耗时
 */
public abstract class DmOutputCostInterceptor extends AbstractDDSCostInterceptor {
    public final static String NAME = "DDS_DM_OUTPUT";


    @Override
    public String getName() {
        return NAME;
    }
}
