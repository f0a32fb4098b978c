/*
 * Receives encoded output from the native Opus encoder and forwards a copy of each buffer to the
 * encodeListener of the AudioListener it was built with.
 */
package app.recorder;

import com.quavador.kernel.Opus;

/**
 * Description: 编码回调
 */

public final class OpusEncodeCallback extends Opus.opus_callback {
    public AudioListener recorder;

    public OpusEncodeCallback(AudioListener recorder) {
        this.recorder = recorder;
    }

    @Override
    public final int enc(long l, byte[] data, long len) {
        if (recorder.encodeListener != null) {
            // The listener gets a fresh array, separate from the buffer passed in.
            byte[] realData = new byte[data.length];
            System.arraycopy(data, 0, realData, 0, data.length);
            recorder.encodeListener.onEncoded(realData);
        }
        return 0;
    }
}
