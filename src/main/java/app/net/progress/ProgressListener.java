/*
 * Callback that takes the total length first, then the bytes received so far.
 */
package app.net.progress;

public abstract interface ProgressListener {
    public abstract void onProgress(long totalLength, long currentLength);
}
