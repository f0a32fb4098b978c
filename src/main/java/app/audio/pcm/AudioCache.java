/*
 * Rolling buffer of recent encoded audio chunks, with sizes derived from the codec frame size.
 * append adds a chunk and trims old ones past the oneshot limit. getAllAudio joins everything
 * held. getVadAudio and getTailAudio join just enough of the newest chunks to reach a smaller byte
 * target. No locking is done, so feeding and reading share the list unguarded.
 */
package app.audio.pcm;

import java.util.LinkedList;

import app.bus2.Logger;

public class AudioCache {
    public static final String TAG = "CacheUtil";
    public LinkedList<byte[]> mList = new LinkedList<>();
    public long mOneshotCacheByteLength = 0;
    public int mOneshotRatio = 2000;
    public int mVadRatio = 500;

    public CodecType mType = null;

    public AudioCache(CodecType type) {
        this.mType = type;
        // The limit in bytes is frameSize × ratio / 100: OPUS gives 240 × 2000 / 100 = 4800 and
        // SBC gives 11400. It is recomputed when setOneshotRatio is called later.
        mOneshotCacheByteLength = (mType.getFrameSize() * mOneshotRatio) / 100;
        Logger.logDebugObjects(TAG, "mOneshotCacheByteLength = " + mOneshotCacheByteLength);
    }

    public void append(byte[] b) {
        mList.addLast(b);
        trimCache();
    }

    public void setOneshotRatio(int ratio) {
        this.mOneshotRatio = ratio;
        mOneshotCacheByteLength = (mType.getFrameSize() * mOneshotRatio) / 100;
    }

    public void setVadRatio(int ratio) {
        this.mVadRatio = ratio;
    }

    private void trimCache() {
        int length = 0;
        for (byte[] b : mList) {
            length += b.length;
        }
        // At most the single oldest chunk is dropped per append, so after one unusually large
        // chunk the total can stay above the limit until later appends trim further.
        if (length > mOneshotCacheByteLength) {
            mList.removeFirst();
        }
    }

    public byte[] getVadAudio() {
        return getTailAudio(mVadRatio);
    }

    public byte[] getAllAudio() {
        int length = 0;
        for (byte[] b : mList) {
            length += b.length;
        }
        byte[] ret = new byte[length];
        int offset = 0;
        for (byte[] b : mList) {
            System.arraycopy(b, 0, ret, offset, b.length);
            offset += b.length;
        }
        return ret;
    }

    public byte[] getTailAudio(int multiple) {

        byte[] data = null;
        // The target is frameSize × multiple / 100; with the default VAD ratio of 500, OPUS needs
        // 1200 bytes and SBC 2850.
        long length = (mType.getFrameSize() * multiple) / 100;

        int len = 0;
        for (byte[] b : mList) {
            len += b.length;
        }
        // If fewer bytes than the target are held, everything is returned, so the result can be
        // shorter than requested; an empty cache yields an empty array.
        if (len < length) {
            data = getAllAudio();
        } else {
            LinkedList<byte[]> list = new LinkedList<>();

            // collect chunks from the tail until enough bytes are gathered
            int i = mList.size()-1;
            int collected = 0;
            // Walks back from the newest chunk, prepending each one so the result stays in time
            // order. It stops at the first chunk that meets the target, so it can overshoot by
            // part of a chunk: 500-byte chunks with a 1200-byte target give 1500 bytes.
            while (i >= 0) {
                byte[] d = mList.get(i);
                collected += d.length;
                list.addFirst(d);
                if (collected >= length) {
                    break;
                }
                i--;
            }

            data = new byte[collected];
            int offset = 0;
            for (int m = 0; m < list.size(); m++) {
                byte[] b = list.get(m);
                System.arraycopy(b, 0, data, offset, b.length);
                offset += b.length;
            }

        }
        return data;
    }

    public enum CodecType {
        OPUS(240), SBC(570);
        public final int frameSize;

        CodecType(int size) {
            this.frameSize = size;
        }

        public int getFrameSize() {
            return frameSize;
        }
    }


}
