/*
 * Forwards download progress to the listener held in HttpEngine, and clears that listener once the
 * byte count reaches the total.
 */
package app.net.http;

import app.bus2.Logger;
import app.net.progress.ProgressListener;

public class DownloadProgressListener
        implements ProgressListener {
    public DownloadProgressListener() {
    }

    @Override
    public void onProgress(long totalLength, long currentLength) {
        // Reports with an unknown or zero total are skipped; e.g. a total of 1000 after reads of
        // 400 and 600 forwards (1000,400), then (1000,1000) and clears the listener.
        ProgressListener listener = HttpEngine.progressListener;
        if ((listener != null) && (totalLength > 0L)) {
            Logger.logDebugObjects(HttpEngine.getTag(), "totalLength " + totalLength + " currentLength " + currentLength);
            listener.onProgress(totalLength, currentLength);
            if (currentLength >= totalLength) {
                HttpEngine.setProgressListener(null);
                Logger.logDebugObjects(HttpEngine.getTag(), "download complete");
            }
        }
    }
}
