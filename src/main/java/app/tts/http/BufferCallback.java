/*
 * Receives response bytes with their valid length, or an error code and message.
 */
package app.tts.http;

public interface BufferCallback {
    void onBufferReceived(byte[] buffer, int length);
    void onError(int error, String message);
}
