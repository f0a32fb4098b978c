/*
 * A text-to-speech engine as the TTS cores use it: init with the config and a callback, then one
 * start per utterance; audio comes back through onBufferReceived and an empty buffer ends it.
 */
package com.quavador.libcomm.abslite;

import com.quavador.libcomm.bean.tts.TtsConfig;

public interface ITtsEngine {

    void init(TtsConfig config, ITtsCb callback);

    int start(String text, String ssml, String speakUrl);

    void stop();

    void release();

    void resetConfig(TtsConfig config);

    void setServer(String server);

    interface ITtsCb {
        void onInit(int status);

        void onError(int errorId, String error);

        /**
         * A zero-length buffer marks the end of the utterance.
         */
        void onBufferReceived(byte[] buffer, int size);

        void onPhonemesDataReceived(String phonemes);
    }
}
