/*
 * Reslices an incoming byte stream into fixed chunks of mLength bytes through a ring buffer of
 * mLength*100 bytes. reset must run before the first write, since it allocates the buffer. Each
 * write appends its data and returns every chunk it can cut, while a null or empty write returns
 * whatever lies between the read and write positions.
 */
package app.audio2;

import app.bus2.Logger;

import java.util.ArrayList;
import java.util.List;

public class ByteCacheBuffer {
    public static final String TAG = "ByteCacheBuffer";
    public byte[] buffer;
    public int bufferLimit;
    public int mInputIndex = 0;
    public int mOutputIndex = 0;
    public int mLength;


    public ByteCacheBuffer(int length) {
        mLength = length;
        bufferLimit = mLength * 100;
    }


    // 传入空数据时取出剩余的全部数据
    public List<byte[]> write(byte[] data) {
        if (data == null || data.length <= 0) {
            List<byte[]> rt = new ArrayList<>();
            byte[] rest = drainAll();
            if (rest.length > 0) {
                rt.add(rest);
            }
            return rt;
        }
        appendBytes(data);
        return readAllChunks();
    }

    /**
     * Leaves both indices unchanged, so a later write would return these bytes again unless reset
     * runs first.
     */
    private byte[] drainAll() {
        byte[] r = new byte[mInputIndex - mOutputIndex];
        System.arraycopy(buffer, mOutputIndex, r, 0, r.length);
        return r;
    }


    private List<byte[]> readAllChunks() {
        List<byte[]> chunkList = new ArrayList<>();
        byte[] r;
        do {
            r = readChunk();
            if (r != null) chunkList.add(r);
        } while (r != null);
        return chunkList;
    }

    private byte[] readChunk() {
        Logger.logSampledDefault(Logger.getCallerTag(), TAG, "mInputIndex = ", mInputIndex, ", mOutputIndex = ", mOutputIndex);
        byte[] r = null;
        // When the write index has wrapped behind the read index, a chunk is read from the tail.
        // Because bufferLimit is a multiple of mLength, reads land exactly on the end and restart
        // at 0.
        if (mInputIndex < mOutputIndex) {
            r = new byte[mLength];
            System.arraycopy(buffer, mOutputIndex, r, 0, r.length);
            mOutputIndex += mLength;
            if (mOutputIndex >= bufferLimit) {
                mOutputIndex = 0;
            }
        } else if (mInputIndex - mOutputIndex >= mLength) {
            r = new byte[mLength];
            System.arraycopy(buffer, mOutputIndex, r, 0, r.length);
            mOutputIndex += mLength;
            if (mOutputIndex >= bufferLimit) {
                mOutputIndex = 0;
                mInputIndex = 0;
            }
        }
        Logger.logSampledDefault(Logger.getCallerTag(), TAG, "getByte length = ", r != null ? r.length : 0);

        return r;
    }


    private void appendBytes(byte[] data) {
        int dLength = data.length;

        // Data that runs past the end is split, with the rest going to the front; a single write
        // must be no longer than bufferLimit.
        if (mInputIndex + dLength > bufferLimit) {
            int sLength = bufferLimit - mInputIndex;
            System.arraycopy(data, 0, buffer, mInputIndex, sLength);
            mInputIndex = dLength - sLength;
            System.arraycopy(data, sLength, buffer, 0, mInputIndex);
        } else {
            System.arraycopy(data, 0, buffer, mInputIndex, dLength);
            mInputIndex += dLength;
        }
    }

    public void reset() {
        mInputIndex = 0;
        mOutputIndex = 0;
        buffer = null;
        buffer = new byte[bufferLimit];
    }
}
