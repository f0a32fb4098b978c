/*
 * A process-wide registry that maps interceptor names to IInterceptor instances and runs them by
 * name. Callers register with addInterceptor, and code that needs a hook calls doInterceptor with
 * the interceptor's name. A null result means no interceptor is registered or it intercepted
 * nothing. Entries are keyed on getName, so a second interceptor with the same name replaces the
 * first, and removeInterceptor removes whichever one holds that name.
 */
package com.quavador.interceptor;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DDSInterceptor {

    public volatile static DDSInterceptor mInstance;

    public volatile Map<String, IInterceptor> mInterceptorMap = new ConcurrentHashMap();

    /**
     * Double-checked locking on the volatile mInstance lazily creates one shared instance.
     */
    public static DDSInterceptor getInstance(){
        if(mInstance == null){
            synchronized (DDSInterceptor.class){
                if(mInstance == null){
                    mInstance = new DDSInterceptor();
                }
            }
        }
        return mInstance;
    }


    /**
     * 通过拦截器名字执行拦截。
     * @param name  拦截器名字
     * @param object 传递的参数
     * @return 为空代表拦截器不存在或者无拦截数据。
     */
    public Object doInterceptor(String name, Object object){
        if(TextUtils.isEmpty(name))
            return null;

        IInterceptor interceptor = mInterceptorMap.get(name);
        if(interceptor != null){
            object = interceptor.intercept(object);
            return object;
        }

            return null;
    }

    public void addInterceptor(IInterceptor interceptor){
        String name = interceptor.getName();
        if(!TextUtils.isEmpty(name)){
            mInterceptorMap.put(name, interceptor);
        }
    }

    public void removeInterceptor(IInterceptor interceptor){
        String name = interceptor.getName();
        if(!TextUtils.isEmpty(name)){
            mInterceptorMap.remove(name);
        }

    }

}
