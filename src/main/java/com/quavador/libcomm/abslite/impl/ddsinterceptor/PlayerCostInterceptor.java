/*
 * Cost interceptor named DDS_PLAYER; subclasses implement onIntercept and receive that name as
 * interceptorName.
 */
package com.quavador.libcomm.abslite.impl.ddsinterceptor;

/**
 * 播放模块每个阶段的耗时 stop和release的耗时，名称 DDS_PLAYER
 */
public abstract class PlayerCostInterceptor extends AbstractDDSCostInterceptor {

    public final static String NAME = "DDS_PLAYER";

    @Override
    public String getName() {
        return NAME;
    }
}
