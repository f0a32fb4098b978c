// Stand-in for the engine library's com.quavador.export.listeners.AILocalSignalAndWakeupListener (vendor SDK, not available).
package com.quavador.export.listeners;

import com.quavador.lite.BaseListener;

/**
 * Callbacks of the combined signal-processing and wake-up engine; onWakeup(String) carries the
 * wake result as JSON.
 */
public interface AILocalSignalAndWakeupListener extends BaseListener {
    void onWakeup(String json);

    void onWakeup(double confidence, String wakeupWord);

    void onDoaResult(int doa);

    void onReadyForSpeech();

    void onResultDataReceived(byte[] buffer, int size, int wakeupType);

    void onMultibfDataReceived(byte[] buffer, int size, int index);

    void onRenrilioCutDataReceived(int type, byte[] data, int size);

    void onNearInformation(String info);

    void onAgcDataReceived(byte[] buffer, int size);

    void onSevcDoaResult(int doa);

    void onEchoDataReceived(byte[] buffer, int size);

    void onSevcNoiseResult(String result);

    void onOutputDataReceived(byte[] buffer, int size);

    void onRawDataReceived(byte[] buffer, int size);

    void onEchoVoipDataReceived(byte[] buffer, int size);

    void onInputDataReceived(byte[] buffer, int size);
}
