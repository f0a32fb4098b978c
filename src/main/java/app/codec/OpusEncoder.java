/*
 * Encodes through the native Opus object, passing the FEC flag and 1 to ddsInit where OpusDecoder
 * passes 0. process returns the encoded bytes for one input. drain feeds empty input in a loop to
 * collect what the native side still buffers.
 */
package app.codec;

import com.quavador.kernel.Opus;

import java.util.ArrayList;
import java.util.List;

public class OpusEncoder extends CodecBase {

    public Opus opus;
    public boolean enableFec;

    public OpusEncoder(boolean fec) {
        enableFec = fec;
        opus = new Opus();
    }

    @Override
    public void init(String config) {
        opus.ddsInit(enableFec, 1, config);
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
        // Room equals the largest input size seen, which is seven times what process allots for
        // that input.
        resizeBuffer(super.maxSize);
        while (true) {
            int ret = opus.ddsFeed(new byte[0], 0, super.buffer);
            if (ret == 0) {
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
        // Example: 640 input bytes give 91 bytes of room through integer division. The native call
        // receives inBuffer.length rather than size.
        int bufferSize = size / 7;
        resizeBuffer(bufferSize);
        int ret = opus.ddsFeed(inBuffer, inBuffer.length, super.buffer);
        if (ret == 0) return new byte[0];
        // Only a result that exactly fills the buffer skips the copy and returns the buffer
        // itself.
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
