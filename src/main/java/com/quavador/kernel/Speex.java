/*
 * Wraps a native speex library behind two separate APIs that share no state. The first is a
 * callback encoder keyed by engineId and used in the order init, start, feed, stop, destroy. The
 * second is the SpeechEngine hooks ddsInit, ddsFeed and ddsDestroy, keyed by mEngineId, which
 * convert caller-supplied buffers in the direction that mType records. The static initializer
 * loads the library once per class load, but only ddsInit consults the result.
 */
package com.quavador.kernel;

import android.util.Log;

import app.codec.SpeechEngine;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * This class is used speex pcm<--->spx.
 */
public class Speex extends SpeechEngine {
    public static final String TAG = "Speex";
    public long engineId;
    /**
     * Chooses the direction used by ddsFeed and ddsDestroy; it is set only in ddsInit, and its
     * default of 0 equals SPX_TO_PCM.
     */
    public int mType = 0;
    public static final int SPX_TO_PCM = 0;
    public static final int PCM_TO_SPX = 1;

    public static boolean loadSoOk = false;
    static {
        try {
            Log.d(TAG,"before load speex library");
            System.loadLibrary("speex");
            Log.d(TAG,"after load speex library");
            // Reached only when loadLibrary returns normally; only UnsatisfiedLinkError is caught,
            // so any other error propagates out of class initialization.
            loadSoOk = true;
        } catch (UnsatisfiedLinkError e) {
            loadSoOk = false;
            e.printStackTrace();
            Log.e(TAG, "Please check useful libspeex.so, and put it in your libs dir!");
        }
    }

    public static boolean isSoValid(){
        return loadSoOk;
    }

    /**
     * speex callback
     */
    public static class speex_callback {
        /**
         * Both default bodies ignore their arguments and return 0; a subclass can override them
         * before an instance is handed to init.
         */
        public int enc(long done, byte[] frames, long length) {
            return 0;
        }

        public int dec(long done, byte[] frames, long length) {
            return 0;
        }
    }

    /**
     * create a speex instance, ready for pcm--->spx
     */
    public long init(speex_callback cb) {
        // Called without checking loadSoOk, so if the library failed to load, this native call
        // throws UnsatisfiedLinkError instead of returning 0.
        engineId = speex_encode_new(cb);
        Log.d(TAG,"init:" + engineId);
        return engineId;
    }

    /**
     * destroy a speex instance
     */
    public void destroy() {
        Log.d(TAG,"destroy:" + engineId);
        speex_encode_delete(engineId);

        Log.d(TAG,"destroy finished:" + engineId);
        // After the native delete, engineId is reset so that later stop or feed calls pass 0
        // rather than the freed handle.
        engineId = 0;
    }

    /**
     * start a speex instance
     * @param channels channels number
     * @param samplerate sample rate
     * @param bitrate bitrate
     * @param complexity complexity
     * @param framesize framesize
     * @return the native start result, or -1 on failure
     */
    public int start(int channels, int samplerate, int bitrate, int complexity, int framesize) {

        int ret;
        // The five parameters are serialized into one JSON string, for example
        // {"channels":1,"samplerate":16000,...}; JSONObject does not guarantee key order.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channels", channels);
            jsonObject.put("samplerate", samplerate);
            jsonObject.put("bitrate", bitrate);
            jsonObject.put("complexity", complexity);
            jsonObject.put("framesize", framesize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG,"start:" + engineId);
        ret = speex_encode_start(engineId, jsonObject.toString());
        // Any negative native code is collapsed to -1, so a native -3 appears only in the log and
        // the caller sees -1.
        if (ret < 0) {
            Log.e(TAG, "start failed! Error code: " + ret);
            return -1;
        }
        Log.d(TAG,"start ret:" + ret);
        return ret;
    }

    /**
     * stop a speex instance
     */
    public int stop() {
        Log.d(TAG,"stop:" + engineId);
        // Unlike start, the native result is returned unchanged, negative values included.
        return speex_encode_stop(engineId);
    }

    /**
     * feed a speex frame
     */
    public int feed(byte[] frames) {
        return speex_encode_feed(engineId, frames);
    }

    @Override
    public void ddsDestroy() {
        if (!checkCore("ddsDestroy")) {
            return;
        }
        Log.d(TAG,"ddsDestroy..., type = " + mType);
        // mEngineId is not cleared afterwards, and an unrecognised mType releases nothing.
        switch (mType) {
            case SPX_TO_PCM:
                speex_decode_del2(mEngineId);
                break;
            case PCM_TO_SPX:
                speex_encode_del2(mEngineId);

                break;
            default:
                break;
        }
    }

    @Override
    public long ddsInit(int type, String module_path) {
        if(!loadSoOk){
            Log.e(TAG, "load libspeex library error! ddsInit -> return!");
            return 0;
        }
        // mType is stored even when it matches neither constant; in that case mEngineId keeps its
        // previous value and that value is returned.
        mType = type;
        switch (mType) {
            case SPX_TO_PCM:
                Log.d(TAG,"ddsInit ogg2pcm params = " + module_path);
                mEngineId = speex_decode_new2(module_path);
                break;
            case PCM_TO_SPX:
                Log.d(TAG,"ddsInit pcm2ogg params = " + module_path);
                mEngineId = speex_encode_new2(module_path);
                break;
            default:
                break;
        }
        Log.d(TAG,"ddsInit result = " + mEngineId);
        return mEngineId;
    }

    @Override
    public int ddsFeed(byte[] audio_data, int audio_len, byte[] out_audio_data) {
        // Stays 0 when mType matches neither direction, so the caller cannot tell that case from a
        // native result of 0.
        int ret = 0;
        if (!checkCore("ddsFeed")) {
            return -1;
        }
        byte[] in = (audio_data != null && audio_len >= 0 && audio_len < audio_data.length)
                ? Arrays.copyOf(audio_data, audio_len) : audio_data;
        switch (mType) {
            case SPX_TO_PCM:
                // out_audio_data is allocated by the caller and written by the native side;
                // only the first audio_len bytes of the input are handed over.
                ret = speex_decode_dec2(mEngineId, in, out_audio_data);
                break;
            case PCM_TO_SPX:
                ret = speex_encode_enc2(mEngineId, in, out_audio_data);
                break;
            default:
                break;
        }

        return ret;
    }

    /*---------------------------------------------------------------------------------*/
    // speex
    public static native long speex_encode_new(speex_callback cb);

    public static native int speex_encode_delete(long cptr);

    public static native int speex_encode_start(long cptr, String start_json_str);

    public static native int speex_encode_stop(long cptr);

    public static native int speex_encode_feed(long cptr, byte[] frames);

    public static native long speex_decode_new(speex_callback cb);

    public static native int speex_decode_delete(long cptr);

    public static native int speex_decode_start(long cptr, String start_json_str);

    public static native int speex_decode_stop(long cptr);

    public static native int speex_decode_feed(long cptr, byte[] frames);

    /**
     * The "2" variants are created from a string argument (ddsInit passes module_path) instead of
     * a callback, and they are the ones the dds hooks use.
     */
    public static native long speex_encode_new2(String inifile);

    public static native int speex_encode_del2(long cptr);

    public static native int speex_encode_enc2(long cptr, byte[] in, byte[] out_data);

    public static native long speex_decode_new2(String inifile);

    public static native int speex_decode_del2(long cptr);

    public static native int speex_decode_dec2(long cptr, byte[] in, byte[] out_data);

}
