/*
 * Holds the listeners that the codec callbacks hand their output to: encoded Opus frames
 * (OpusEncodeCallback) and Speex output (SpeexOutputCallback). A null listener drops the data.
 */
package app.recorder;

public class AudioListener {
    public EncodeListener encodeListener;
    public OutputListener outputListener;

    public interface EncodeListener {
        void onEncoded(byte[] data);
    }

    public interface OutputListener {
        void onOutput(byte[] data);
    }
}
