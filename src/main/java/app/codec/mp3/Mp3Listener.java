/*
 * Receives decodeAsync output: type 1 PCM bytes, type 0 end.
 */
package app.codec.mp3;

public interface Mp3Listener {
    void onData(int type, byte[] data);
}
