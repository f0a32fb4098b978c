/*
 * Declares the cloud recognition engine: init with a JSON config (server, start parameters, VAD
 * and punctuation switches), start, feed PCM, then stop for the final result or cancel.
 * OnAsrListener reports init status, speech begin and end, the audio sent, volume, errors and
 * results as JSON text.
 */
package com.quavador.libcomm.abslite;

import org.json.JSONObject;

public interface ICloudAsrEngine {

    void init(JSONObject config, OnAsrListener listener);

    void start();

    void feed(byte[] data);

    void stop();

    void cancel();

    void destroy();

    interface OnAsrListener {
        // 0 is success
        void onInit(int status);

        void beginningOfSpeech();

        void endOfSpeech();

        void bufferReceived(byte[] buffer);

        void error(String msg);

        // result is {eof, recordId, sessionId, text, pinyin} or {eof:0, var}
        void onResult(boolean isLast, String result);

        void rmsChanged(float rmsdB);
    }
}
