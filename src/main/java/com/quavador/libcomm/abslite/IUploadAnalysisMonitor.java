/*
 * Declares the upload monitor: caches audio and event data for upload, with upload switched on
 * and off. EncodeCallback lets the caller encode the audio before it is stored.
 */
package com.quavador.libcomm.abslite;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface IUploadAnalysisMonitor {

    void cacheData(String module, String type, String uuid, String audioByte, JSONObject audioInfo,
                   JSONObject extraInfo, Map<String, Object> jsonParams);

    void cacheData(String module, String type, String uuid, JSONObject collectData);

    void cacheFile(String audioUrl);

    void cacheFileBuilder(String module, String type);

    void enableUpload();

    void disableUpload();

    void stop();

    void startUploadImmediately();

    void release();

    interface EncodeCallback {
        byte[] onEncode(byte[] data, String fileName);

        void onStart(String fileName);

        List<byte[]> onStop(String fileName);
    }
}
