/*
 * Wraps an InitAudio decoder of the given type, created in the constructor, and keeps its
 * exceptions from reaching callers: every method logs failures instead of throwing. decodeSync
 * feeds one encoded chunk and returns the decoded bytes or null. If construction fails, the
 * decoder field stays null; every later call then raises NullPointerException inside its try,
 * which is logged, and decodeSync returns null.
 */
package app.audio.pcm;

import com.quavador.kernel.InitAudio;

import app.bus2.Logger;

/**
 * 用于对 InitAudio 初始化，解码等操作
 */

public class DecoderWrapper {
    public static final String TAG = "DecoderProxy";
    public static final int MODE_SYNC = 0;
    public static final int MODE_ASYNC = 1;
    public static final int MODE_RAW = 2;

    public InitAudio decoder;
    /**
     * Passed straight to InitAudio; OpusPcmProxy uses 1 and SbcPcmProxy uses 0.
     */
    public int decodeType;

    public DecoderWrapper(int type) {
        this.decodeType = type;
        createDecoder();
    }

    private void createDecoder() {
        try {
            Logger.logDebugObjects(TAG, "createDecoder");
            decoder = new InitAudio(decodeType);
            Logger.logDebugObjects(TAG, "createDecoder success");
        } catch (Exception e) {
            Logger.logFatalObjects(TAG, "createDecoder error -> ", e.getMessage());
        }
    }

    /**
     * @param data data to decode
     * @return decode result, or null on error
     */
    public byte[] decodeSync(byte[] data) {
        byte[] ret = null;
        try {
            // data.length is read inside the try, so null input is logged as an error and yields
            // null instead of throwing.
            Logger.logDebugObjects(TAG, "syncFeed = ", data.length);
            ret = decoder.syncFeed(data);
            Logger.logDebugObjects(TAG, "syncFeed result = ", null != ret ? ret.length : "null");
        } catch (Exception e) {
            Logger.logWarnObjects(TAG, "syncFeed error -> ", e.getMessage());
        }
        return ret;
    }

    public void start() {
        try {
            Logger.logDebugObjects(TAG, "start ...");
            decoder.start();
        } catch (Exception e) {
            Logger.logWarnObjects(TAG, "start error -> ", e.getMessage());
        }
    }

    public void stop() {
        try {
            Logger.logDebugObjects(TAG, "stop ...");
            decoder.stop();
        } catch (Exception e) {
            Logger.logWarnObjects(TAG, "stop error -> ", e.getMessage());
        }
    }

    public void release() {
        try {
            Logger.logDebugObjects(TAG, "release ...");
            decoder.release();
        } catch (Exception e) {
            Logger.logWarnObjects(TAG, "release error -> ", e.getMessage());
        }
    }
}
