/*
 * Decodes SBC with the native Sbc object. flush, drain and finish keep the CodecBase no-ops, so
 * drain always yields an empty list.
 */
package app.codec;

import com.quavador.kernel.Sbc;

public class SbcDecoder extends CodecBase {

    public Sbc sbc = new Sbc();

    @Override
    public void init(String config) {
        sbc.init();
    }

    @Override
    public byte[] process(byte[] input, int size) {
        byte[] output = null;
        // Example: 100 input bytes ensure at least 1500 bytes of room, and the buffer only grows.
        int outputSize = size * 15;
        ensureCapacity(outputSize);
        int res = sbc.dec(input, size, buffer);
        if (res > 0) {
            output = new byte[res];
            System.arraycopy(buffer, 0, output, 0, res);
            ensureCapacity(res);
            return output;
        }
        return new byte[0];
    }

    @Override
    public void release() {
        sbc.release();
    }
}
