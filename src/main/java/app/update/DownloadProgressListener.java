/*
 * Turns byte counts from a download into a percentage of the combined package size and publishes
 * it on the bus. It publishes at most once per rise of more than one point.
 */
package app.update;

import app.bus2.Logger;
import app.net.progress.ProgressListener;
import app.update.UpdateProxy.UpdateWorker;

import com.quavador.libcomm.business.topic.UpdateTopicUtil;

import java.text.DecimalFormat;

public class DownloadProgressListener implements ProgressListener {
    public final UpdateWorker updater;
    public final long baseBytes;
    public final long totalSize;
    /**
     * A one-element array, so the last published percent can be updated in place and shared with
     * any other holder of the same array.
     */
    public final double[] lastPercent;
    public final DecimalFormat percentFormat;

    public DownloadProgressListener(UpdateWorker updater, long startBytes, long totalBytes, double[] lastPercent, DecimalFormat percentFormat) {
        this.updater = updater;
        this.baseBytes = startBytes;
        this.totalSize = totalBytes;
        this.lastPercent = lastPercent;
        this.percentFormat = percentFormat;
    }

    @Override
    public void onProgress(long totalSize, long bytesRead) {
        // The totalSize parameter is ignored, and the totalSize field is the divisor. Example:
        // base 0, total 1000 and bytesRead 25 give 2.5, which is published after 0; 30 then gives
        // 3.0, only 0.5 more, so nothing is published.
        double currentTotal = bytesRead + baseBytes;
        double percent = 100 * currentTotal / this.totalSize;
        // 超过 1%，通知 bus
        if (percent - lastPercent[0] > 1) {
            lastPercent[0] = percent;
            if (percent > 100) {
                Logger.logDebugObjects(UpdateProxy.TAG, "downLoad ->. ", percent);
                percent = 100;
            }
            String result = percentFormat.format(percent);
            Logger.logDebugObjects(UpdateProxy.TAG, "downLoad -> ", result);
            UpdateTopicUtil.publishUpdatePercentage(UpdateProxy.getBusClient(updater.proxy), result);
        }
    }
}
