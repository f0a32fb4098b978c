/*
 * The device authorisation engine behind the local_auth node: init takes the product's auth
 * settings, doAuth runs the authorisation and reports through AIAuthListener, and the getters
 * answer from the engine's state.
 */
package com.quavador.libcomm.abslite;

import com.quavador.libcomm.bean.auth.DdsAuthConfig;

public interface IAuthEngine extends IEngine {

    void init(DdsAuthConfig config);

    void doAuth(AIAuthListener listener);

    boolean isAuthorized();

    String getAuthParams(String url);

    String getDeviceId();

    String getDeviceName();

    interface AIAuthListener {

        void onSuccess();

        void onFailure(String errCode, String errorInfo);
    }
}
