/*
 * Do-nothing IUploadAnalysisMonitor: every cache, upload toggle, stop and release call returns at
 * once.
 */
package app.dm.local;

import com.quavador.libcomm.abslite.IUploadAnalysisMonitor;
import com.quavador.libcomm.bean.upload.UploadParam;

import java.util.Map;

import org.json.JSONObject;

/**
 * 空的上传通用监控实现
 */
public class NoopUploadMonitor implements IUploadAnalysisMonitor {
    /**
     * Both the upload parameters and the encode callback are ignored, so nothing is ever encoded
     * or uploaded.
     */
    public NoopUploadMonitor(UploadParam param, EncodeCallback encodeCallback) {
    }

    @Override
    public void cacheData(String module, String type, String uuid,
                          String audioByte, JSONObject audioInfo, JSONObject extraInfo, Map<String, Object> jsonParams) {

    }

    @Override
    public void cacheData(String module, String type, String uuid, JSONObject collectData) {

    }

    @Override
    public void cacheFile(String audioUrl) {

    }

    @Override
    public void cacheFileBuilder(String module, String type) {

    }

    @Override
    public void enableUpload() {

    }

    @Override
    public void disableUpload() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void startUploadImmediately() {

    }

    @Override
    public void release() {

    }
}
