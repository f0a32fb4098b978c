/*
 * Buffers audio frames together with matching extra frames while caching is on, and replays
 * everything buffered to a CacheListener once feeding is on. A VAD signal error sets the mode. A
 * SPEECH_TRUNCATED error stops caching and starts replay, and any other error wipes both queues
 * and resets the flags. Each cacheAudio call first buffers (if caching) and then replays (if
 * feeding), so replay runs on the caller's thread as new audio arrives. The cache length counter
 * and session id are only set, read or reset through their own methods.
 */
package app.vad.local;

import android.text.TextUtils;

import app.audio2.ByteQueue;
import app.bus2.Logger;
import app.prefs.LogTags;

import java.util.List;

import org.json.JSONObject;

/**
 * Caches audio while VAD signal errors are handled and replays it to a listener.
 */
public class VadCache {
    public static final String TAG = LogTags.withVadTag("VadSignalError");

    /** Callback interface for cached audio replay. */
    interface CacheListener {
        void onCacheData(byte[] audio, byte[] extra);
    }

    public CacheListener mCacheListener;
    /**
     * The two queues run in parallel: entry i of extraCache belongs to entry i of byteCache, which
     * is why cacheAudio always enqueues into both together.
     */
    public ByteQueue byteCache = new ByteQueue(32000);
    public ByteQueue extraCache = new ByteQueue(32000);

    public boolean mNeedCache;
    public boolean mNeedFeed;
    public String mSessionId = "";
    public long mVadCacheLength = 0;

    public VadCache(CacheListener listener) {
        mCacheListener = listener;
    }

    /**
     * Returns true only when this frame was buffered. The replay step runs on every call whether
     * or not the frame was kept.
     */
    public boolean cacheAudio(byte[] data, byte[] extra) {
        boolean buffered = false;
        if (mNeedCache) {
            byteCache.enqueue(data);
            extraCache.enqueue(extra);
            buffered = true;
        }

        sendCache();

        return buffered;
    }

    private void sendCache() {
        Logger.logSampledDefault(Logger.getCallerTag(), TAG, "sendCache", "mNeedFeed", mNeedFeed);
        if (mNeedFeed) {
            // Replays the whole buffered contents in enqueue order, pairing each audio frame with
            // the extra frame at the same index. If extras hold 2 entries and audio holds 3, the
            // third frame is sent with a null extra.
            List<byte[]> bytes = byteCache.toList();
            List<byte[]> extras = extraCache.toList();
            boolean hasExtras = extras != null && extras.size() > 0;
            Logger.logSampledDefault(Logger.getCallerTag(), TAG, "sendCache", "byteCache size", bytes.size());
            if (bytes.size() > 0 && mCacheListener != null) {
                for (int i = 0; i < bytes.size(); i++) {
                    byte[] audioFrame = bytes.get(i);
                    byte[] extraByte = null;
                    if (hasExtras && i < extras.size()) {
                        extraByte = extras.get(i);
                    }
                    mCacheListener.onCacheData(audioFrame, extraByte);
                }
                byteCache.clear();
                extraCache.clear();
            }
        }
    }

    public void setNeedFeed(boolean needFeed) {
        Logger.logDebugObjects(TAG, "updateNeedCache", "mNeedFeed", mNeedFeed, "needFeed", needFeed);
        mNeedFeed = needFeed;
    }

    public void resetVadCacheLength() {
        Logger.logDebugObjects(TAG, "resetVadCacheLength", "mVadCacheLength", mVadCacheLength);
        mVadCacheLength = 0;
    }

    public long getVadCacheLength() {
        return mVadCacheLength;
    }

    public void onVadError(JSONObject json) {
        Logger.logDebugObjects(TAG, "sys.vad_signal_error = " + json);
        String error = json.optString("error");
        // optString yields an empty string when the key is missing, so an error object without
        // "error" goes to clearCache.
        if (TextUtils.equals("SPEECH_TRUNCATED", error)) {
            // 语音截断：停止缓存，输出已缓存的音频
            mNeedFeed = true;
            mNeedCache = false;
        } else {
            clearCache();
        }
    }

    public void clearCache() {
        Logger.logDebugObjects(TAG, "clearCache");
        mNeedCache = false;
        mNeedFeed = false;
        mSessionId = "";
        byteCache.clear();
        extraCache.clear();
    }

    public void setSessionId(String sessionId) {
        this.mSessionId = sessionId;
    }

    public void setNeedCache(boolean needCache) {
        Logger.logDebugObjects(TAG, "updateNeedCache", "mNeedCache", mNeedCache, "needCache", needCache);
        mNeedCache = needCache;
    }

    public void incrementVadCacheLength(long length) {
        Logger.logSampledDefault(Logger.getCallerTag(), TAG, "incrementVadCacheLength", mVadCacheLength, length);
        this.mVadCacheLength += length;
    }
}
