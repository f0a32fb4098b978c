/*
 * Declares the VoIP (speech enhancement) engine: init with {"res": resource path}, start, feed
 * recorder PCM, stop, destroy. Processed audio comes back through VoipListener.
 */
package com.quavador.libcomm.abslite;

import org.json.JSONObject;

public interface IVoipEngine {

    void init(JSONObject params, VoipListener listener);

    void start();

    void feed(byte[] data);

    void stop();

    void destroy();

    interface VoipListener {
        void onVoipBufferReceived(byte[] buffer);
    }
}
