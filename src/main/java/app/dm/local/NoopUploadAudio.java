/*
 * Do-nothing IUploadAnalysisAudio: the constructor ignores its parameter, cache and control calls
 * do nothing, and queries report upload disabled, no encoding, no audio mode and zero delay.
 */
package app.dm.local;

import com.quavador.libcomm.abslite.IUploadAnalysisAudio;
import com.quavador.libcomm.bean.upload.UploadParam;

import java.util.Map;

import org.json.JSONObject;

/**
 * 空的上传通用音频实现
 */
public class NoopUploadAudio implements IUploadAnalysisAudio {
    public NoopUploadAudio(UploadParam uploadParam) {
    }

    @Override
    public boolean init(JSONObject uploadParam) {
        return false;
    }

    @Override
    public void start() {

    }

    @Override
    public void cacheData(String module, String type, String audioId,
                          String audioByte, JSONObject audioInfo,
                          JSONObject extraInfo, Map<String, Object> jsonParams) {

    }

    @Override
    public void cacheFile(String audioPath) {

    }

    @Override
    public void cacheFileBuilder(String module, String type, String audioId) {

    }

    @Override
    public boolean isUploadEnable() {
        return false;
    }

    @Override
    public boolean isEncode() {
        return false;
    }

    @Override
    public String getAudioMode() {
        // Returns null, not a mode string; callers must handle null.
        return null;
    }

    @Override
    public int getUploadDelayTime() {
        return 0;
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
