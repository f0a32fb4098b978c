/*
 * Contract for named hooks that DDSInterceptor looks up by getName and runs through intercept.
 */
package com.quavador.interceptor;

public interface IInterceptor {

    /**
     * 获取拦截器名字
     */
    String getName();

    /**
     *
     * @param object 传入的参数类型由interceptor决定
     * @return 为空代表需要走正常流程，拦截器没有拦截数据
     */
    Object intercept(Object object);

}
