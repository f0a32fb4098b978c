/*
 * Decodes Speex through the native Speex object initialised with 1, reusing the CodecBase buffer.
 * Output room is derived from input size. drain pulls remaining frames by feeding empty input
 * until the native call returns 0.
 */
package app.codec;

import com.quavador.kernel.Speex;

import java.util.ArrayList;
import java.util.List;

public class SpeexDecoder extends CodecBase {

    public Speex mSpeexCodecImpl = new Speex();

    @Override
    public void init(String config) {
        mSpeexCodecImpl.ddsInit(1,config);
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
        // Room is the largest input size itself, not a fraction of it as in process.
        resizeBuffer(super.maxSize);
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
        // Integer division: 70 bytes gives 10, and inputs under 7 bytes give a zero-length buffer.
        int bufferSize = size / 7;
        resizeBuffer(bufferSize);
        int ret = mSpeexCodecImpl.ddsFeed(inBuffer, inBuffer.length, super.buffer);
        if (ret == 0) return new byte[0];
        // A result that fills the buffer exactly is returned as the buffer itself. Any other
        // positive count is copied out.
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
