/*
 * Declares the local voiceprint engine: init with its resources, start an operation (register,
 * append, update, test, unregister) from a RenrilioIntent, feed audio as PCM or TLV, pass wake-up
 * results as events, and query the registered models. Results are JSON with "option" and "state"
 * (0 ok, 8 continue, other values failed) through OnRenrilioListener.
 */
package com.quavador.libcomm.abslite;

import com.quavador.libbase.export.bean.RenrilioIntent;
import com.quavador.libcomm.bean.renrilio.RenrilioCfg;

public interface IRenrilioEngine {

    void init(RenrilioCfg cfg, OnRenrilioListener listener);

    void start(RenrilioIntent intent);

    void notifyEvent(String wakeupJson);

    void feedPcm(byte[] data);

    void feedTLV(byte[] data);

    void cancel();

    // answers with an option "Query" result
    void queryModel();

    void destroy();

    interface OnRenrilioListener {
        void onInit(int status);

        // option is the operation that failed, e.g. "Query"
        void onError(int errId, String error, String option);

        void onResults(String result);
    }
}
