/*
 * Declares the gender, age and emotion engine: init with a model resource, then one session of
 * start, feed and stop per request. The result or an error follows stop through
 * OnDortadorListener.
 */
package com.quavador.libcomm.abslite;

import com.quavador.libcomm.bean.dortador.DortadorResult;

public interface IDortadorEngine {

    void init(String resBin, OnDortadorListener listener);

    void start();

    void feed(byte[] data);

    void stop();

    void destroy();

    interface OnDortadorListener {
        void onInit(int status);

        void onError(int errId, String error);

        void onResults(DortadorResult result);
    }
}
