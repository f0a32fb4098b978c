/*
 * Splits a byte array into frameSize pieces, runs each through a FrameEncoder supplied by the
 * caller, and returns the encoded pieces either as a list or joined into one array. frameSize
 * defaults to 10240 bytes and can be set through the second constructor. Encoding runs
 * synchronously on the calling thread.
 */
package app.codec;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ChunkedEncoder {

    public static final String LOG_TAG = "HandAudioUtil";

    public int frameSize = 10240;
    public FrameEncoder encoder;

    public interface FrameEncoder {
        byte[] encode(byte[] input);
    }

    public ChunkedEncoder(FrameEncoder encoder) {
        this.encoder = encoder;
    }

    public ChunkedEncoder(int frameSize, FrameEncoder encoder) {
        this.frameSize = frameSize;
        this.encoder = encoder;
    }

    public byte[] encodeSync(byte[] buff) {
        Log.i(LOG_TAG, "syncFeedAndReturnByte size = " + buff.length);
        List<byte[]> byteList = splitEncode(buff);
        Log.d(LOG_TAG, "byte list size = " + byteList.size());
        // A single piece is returned as the encoder gave it. An empty list falls to the else
        // branch and yields a zero-length array.
        if (byteList.size() == 1) {
            byte[] bytes = byteList.get(0);
            Log.i(LOG_TAG, "syncFeedAndReturnByte return size = " + bytes.length);
            return bytes;
        } else {
            int length = 0;
            for (byte[] bytes : byteList) {
                length += bytes.length;
            }
            byte[] dst = new byte[length];
            int destPos = 0;
            int allocSize = 0;
            for (byte[] bytes : byteList) {
                // destPos stays 0, so each piece is copied whole from its start, and allocSize is
                // the running write offset into dst.
                System.arraycopy(bytes, destPos, dst, allocSize, bytes.length);
                allocSize += bytes.length;
            }
            Log.i(LOG_TAG, "syncFeedAndReturnByte return size = " + dst.length);
            return dst;
        }
    }


    /**
     * <ul>
     * <li>如果length小于frameSize一块，直接整个编码并返回
     * <li>如果length大于frameSize几块,不足一块的部分，如果没有数据就分配0的长度，如果还有数据就分配剩余长度
     * <li>如果内部的encoder返回结果是null或者长度是0的数据不添加到结果中
     * <li>所以返回结果可能为空，也可能是一块或者或者几块
     * </ul>
     *
     * @param buff
     * @return encoder返回的结果列表
     */
    public List<byte[]> splitEncode(byte[] buff) {
        List<byte[]> encodedByteList = new ArrayList<>();
        // Ceiling division applies only above frameSize. With 10240, 25000 bytes give 2 full
        // pieces plus a 4520-byte remainder, so 3 pieces. Exactly 20480 gives 2, and 10240 or
        // fewer, including empty input, gives 1.
        int buffCount = buff.length > frameSize ? buff.length / frameSize + (buff.length % frameSize > 0 ? 1 : 0) : 1;
        byte[] tempBuf;
        Log.d(LOG_TAG, "buffCount = " + buffCount);
        if (buffCount == 1) {
            // The input array itself goes to the encoder, not a copy.
            tempBuf = buff;
            Log.d(LOG_TAG, "tempBuf = " + tempBuf.length);
            byte[] encodedBytes = encoder.encode(tempBuf);
            if (encodedBytes != null && encodedBytes.length > 0) {
                encodedByteList.add(encodedBytes);
            }
        } else {
            for (int i = 0; i < buffCount; i++) {
                if (i < buffCount - 1) {
                    if(buff.length != 0) {
                        tempBuf = new byte[frameSize];
                    } else {
                        tempBuf = new byte[0];
                    }
                } else {
                    // The last piece takes whatever is left, from 1 to frameSize bytes.
                    tempBuf = new byte[buff.length - i * frameSize];
                }

                System.arraycopy(buff, i * frameSize, tempBuf, 0, tempBuf.length);

                Log.d(LOG_TAG, "tempBuf = " + tempBuf.length);
                byte[] encodedBytes = encoder.encode(tempBuf);
                if (encodedBytes != null && encodedBytes.length > 0) {
                    encodedByteList.add(encodedBytes);
                }
            }
        }
        return encodedByteList;
    }


}
