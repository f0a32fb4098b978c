/*
 * Declares one audio upload channel (wake-up or pre-wake-up audio): init with its policy, cache
 * audio or files, and upload. do_.a is the channel used when none was created.
 */
package com.quavador.libcomm.abslite;

import java.util.Map;

import org.json.JSONObject;

import app.dm.local.NoopUploadAudio;

public interface IUploadAnalysisAudio {

    boolean init(JSONObject uploadParam);

    void start();

    void cacheData(String module, String type, String audioId, String audioByte, JSONObject audioInfo,
                   JSONObject extraInfo, Map<String, Object> jsonParams);

    void cacheFile(String audioPath);

    void cacheFileBuilder(String module, String type, String audioId);

    boolean isUploadEnable();

    boolean isEncode();

    String getAudioMode();

    int getUploadDelayTime();

    void stop();

    void startUploadImmediately();

    void release();

    class do_ {
        // the channel that does nothing
        public static final IUploadAnalysisAudio a = new NoopUploadAudio(null);
    }
}
