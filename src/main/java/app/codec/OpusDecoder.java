/*
 * Decodes Opus through the native Opus object, with FEC chosen at construction and passed to
 * ddsInit along with 0, where OpusEncoder passes 1. process turns one input into one output array.
 * After the stream ends, drain repeatedly feeds empty input to collect pending output.
 */
package app.codec;

import com.quavador.kernel.Opus;

import java.util.ArrayList;
import java.util.List;

public class OpusDecoder  extends CodecBase {

    public static final String ENGINE_NAME = "Opus2Pcm";

    public Opus opus;
    public boolean enableFec = false;

    public OpusDecoder(boolean fec) {
        enableFec = fec;
        opus = new Opus();
    }

    @Override
    public void init(String config) {
        opus.ddsInit(enableFec, 0, config);
    }

    @Override
    public void flush(String config) {
        if (opus != null) {
            opus.ddsFeed(new byte[0], 0, super.buffer);
        }
    }


    @Override
    public List<byte[]> drain() {
        List<byte[]> list = new ArrayList<>();
        // Fourteen times the largest input given to process, which matches the room process allots
        // per call.
        resizeBuffer(super.maxSize * 14);
        while (true) {
            int ret = opus.ddsFeed(new byte[0], 0, super.buffer);
            // Unlike the Speex classes, a negative native result also ends the loop.
            if (ret <= 0) {
                break;
            }
            byte[] outBuffer = new byte[ret];
            System.arraycopy(super.buffer, 0, outBuffer, 0, ret);
            list.add(outBuffer);
        }
        return list;
    }

    @Override
    public byte[] process(byte[] inBuffer, int size) {
        if (size==0) return new byte[0];
        updateMaxSize(size);
        // Example: an 80-byte packet gives 1120 bytes of room, and a result of exactly 1120
        // returns the shared buffer itself without a copy.
        int bufferSize = size * 14;
        resizeBuffer(bufferSize);
        int ret = opus.ddsFeed(inBuffer, inBuffer.length, super.buffer);
        if (ret <= 0) {
            return new byte[0];
        }
        if (ret == bufferSize) {
            return super.buffer;
        } else {
            byte[] outBuffer = new byte[ret];
            System.arraycopy(super.buffer, 0, outBuffer, 0, ret);
            return outBuffer;
        }
    }

    @Override
    public void finish() {
        if (opus != null) {
            opus.ddsFeed(new byte[0], 0, super.buffer);
        }
    }

    @Override
    public void release() {
        opus.ddsDestroy();
    }

}
