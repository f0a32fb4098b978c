/*
 * Callback contract, extending BaseListener, through which a processor hands out its outputs:
 * audio, buffer, noise and raw byte chunks with their lengths, indexed and paired audio, results,
 * text, events and plain integer pairs.
 */
package app.wakeup2;

import com.quavador.AIResult;
import com.quavador.lite.BaseListener;

public interface ProcessorListener extends BaseListener {
    void onAudio(byte[] data, int length);

    void onResult(AIResult result);

    void onBuffer(byte[] data, int length);

    void onText(String text);

    void onEvent(Object event);

    void onDoa(byte[] data, int length);

    void onMessage(String message);

    void onIntPair(int first, int second);

    void onAudioFlag(byte[] data, boolean flag);

    void onNoise(byte[] data, int length);

    void onAudioPair(byte[] first, byte[] second);

    void onIndexedData(int index, byte[] data, int length);

    void onSevcData(byte[] data, int length);

    void onAudioIndexed(int index, byte[] data, int length);

    void onRawData(byte[] data, int length);
}
