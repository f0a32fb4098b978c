/*
 * Receives the streamed body of one package download and writes it to that package's
 * downloadedZipPath. On the end-of-stream call it either starts the custom download after duicore
 * or, when nothing remains, asks the worker to apply the update. Any HTTP error reports 070317.
 */
package app.update;

import android.text.TextUtils;

import app.bus2.Logger;
import app.http.HttpCallback;
import app.update.UpdateProxy.ResourceParams;
import app.update.UpdateProxy.UpdateWorker;

import com.quavador.libbase.file.FileIOUtils;

import java.util.Map;

public class DownloadCallback implements HttpCallback {
    public final UpdateWorker updater;
    public final ResourceParams info;
    public final String name;
    public final long startBytes;
    public final long totalBytes;
    private boolean writeFailed;

    public DownloadCallback(UpdateWorker updater, ResourceParams info, String name, long startBytes, long totalBytes) {
        this.updater = updater;
        this.info = info;
        this.name = name;
        this.startBytes = startBytes;
        this.totalBytes = totalBytes;
    }

    @Override
    public void onData(byte[] data, int size) {
        if (writeFailed) {
            return;
        }
        if (data != null) {
            // A failed write reports the download error, and the rest of this download is ignored.
            boolean ok = FileIOUtils.writeFileFromBytesByChannel(info.downloadedZipPath, data, true, true);
            Logger.logSampledDefault(Logger.getCallerTag(), UpdateProxy.TAG, "downloadedZipPath = ", info.downloadedZipPath, ", success = ", ok);
            if (!ok) {
                writeFailed = true;
                UpdateProxy.getCallback(updater.proxy).handleError("070317");
                return;
            }
        }
        // A size of 0 marks the end of the body. A chunk that arrives with size 0 is still written
        // before this check.
        if (size == 0) {
            Logger.logDebugObjects(UpdateProxy.TAG, "downLoad -> ", name, " success...");
            // 1. duicore 下载完毕，
            if (TextUtils.equals(name, "duicore")) {
                // 1.1 检查一下是否需要下 custom 包
                if (updater.customNeedsUpdate) {
                    // The custom download reuses this call's startBytes and totalBytes and then
                    // returns, so triggerApplyUpdate runs only after the last package.
                    updater.triggerDownload(
                            UpdateProxy.getState(updater.proxy).customParams, "custom", startBytes, totalBytes);
                    return;
                }
            }
            // 2. 全部下载完毕
            Logger.logDebugObjects(UpdateProxy.TAG, "downLoad -> success...");
            updater.triggerApplyUpdate();
        }
    }

    @Override
    public boolean onHeaders(Map<String, Object> headers) {
        return false;
    }

    @Override
    public void onError(int errCode, String errMsg) {
        Logger.logDebugObjects(UpdateProxy.TAG, "onError code =", errCode, ", msg =", errMsg);
        UpdateProxy.getCallback(updater.proxy).handleError("070317");
    }
}
