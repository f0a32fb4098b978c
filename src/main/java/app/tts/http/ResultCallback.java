/*
 * Reports a string result, an integer progress value, or a string error.
 */
package app.tts.http;

public interface ResultCallback {
    void onResult(String result);
    void onProgress(int progress);
    void onError(String error);
}
