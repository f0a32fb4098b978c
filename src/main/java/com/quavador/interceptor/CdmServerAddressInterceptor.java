/*
 * Turns a query string such as timestamp=1&nonce=ab&x=y into a JSON object that holds only the
 * timestamp and nonce pairs. It passes that object to the subclass's customIntercept and returns
 * what it gives back. Any failure is printed and yields null.
 */
package com.quavador.interceptor;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

/**
 * 拦截器：获取CDM服务器地址
 */
public abstract  class CdmServerAddressInterceptor implements IInterceptor{

    public static final String INTERCEPTOR_NAME = "CdmServerAddressInterceptor";

    @Override
    public String getName() {
        return INTERCEPTOR_NAME;
    }

    @Override
    public Object intercept(Object object) {
        String result = null;

        if(object == null) return null;

        try {
            // A non-String argument throws ClassCastException here, which the catch below turns
            // into a null result.
            String _params = (String) object;

            String []_sign = _params.split("&");
            JSONObject _data = new JSONObject();
            for(String _kv : _sign){
                // A pair without '=' makes index 1 throw, so the whole call returns null through
                // the catch.
                String[] _k_v = _kv.split("=", -1);
                String key = _k_v[0];
                String value = _k_v[1];
                if( TextUtils.equals("timestamp", key) ||
                        TextUtils.equals("nonce", key)
                    ){
                    _data.put(key, value);
                }
            }

            // 此处回调业务实现
            result = customIntercept(_data);
            Log.v(getName(), _params + " -> " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return result;
    }


    /**
     *
     * @param data
     *  key: nonce(随机数)
     *  timestamp(时间戳)
     *
     * @return 业务返回的结果
     *
     */
    public abstract String customIntercept(JSONObject data);


}
