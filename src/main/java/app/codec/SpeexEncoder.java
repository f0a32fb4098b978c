/*
 * Wraps the native Speex object for encoding, passing 0 to ddsInit where SpeexDecoder passes 1,
 * and moves bytes through the buffer and maxSize inherited from CodecBase. init must run before
 * process. process sizes the shared buffer from each input. drain later sizes it from the largest
 * input seen and pulls out whatever the native side still holds.
 */
package app.codec;

import com.quavador.kernel.Speex;

import java.util.ArrayList;
import java.util.List;

public class SpeexEncoder extends CodecBase {
    public Speex mSpeexCodecImpl = new Speex();

    @Override
    public void init(String config) {
        mSpeexCodecImpl.ddsInit(0, config);
    }

    @Override
    public void flush(String config) {
        if (mSpeexCodecImpl != null) {
            mSpeexCodecImpl.ddsFeed(new byte[0], 0, super.buffer);
        }
    }

    @Override
    public List<byte[]> drain() {
        List<byte[]> list = new ArrayList<>();
        // Six times the largest input seen. If process never ran, maxSize is 0 and the buffer
        // shrinks to zero length.
        resizeBuffer(super.maxSize * 6);
        while (true) {
            int ret = mSpeexCodecImpl.ddsFeed(new byte[0], 0, super.buffer);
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
        // Example: size 640 gives 4480 bytes of room. The native call gets size, so only the
        // first size bytes of inBuffer are encoded.
        int bufferSize = size * 7;
        resizeBuffer(bufferSize);
        int ret = mSpeexCodecImpl.ddsFeed(inBuffer, size, super.buffer);
        if (ret == 0) return new byte[0];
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
        if (mSpeexCodecImpl != null) {
            mSpeexCodecImpl.ddsFeed(new byte[0], 0, super.buffer);
        }
    }

    @Override
    public void release() {
        mSpeexCodecImpl.ddsDestroy();
    }
}
