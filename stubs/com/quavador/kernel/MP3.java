// Stands in for the engine library's native MP3 kernel (com.quavador.kernel.MP3); decodes with the MP3Decoder stand-in.
/*
 * Mp3Codec uses it at sample rates other than 16 kHz: ddsFeed turns MP3 bytes into little-endian
 * 16-bit mono PCM at the stream's own rate. An empty feed returns nothing.
 */
package com.quavador.kernel;

import com.quavador.lite.tts.MP3Decoder;

public class MP3 {

    private MP3Decoder decoder;
    private final short[] samples = new short[24096];

    /**
     * The type and the JSON settings (channels, samplerate, bitrate, quality) describe the stream;
     * the decoder reads them from the frames themselves. Returns a non-zero handle.
     */
    public long ddsInit(int type, String config) {
        decoder = new MP3Decoder();
        decoder.initDecoder();
        return 1;
    }

    /**
     * @return the number of PCM bytes written to out
     */
    public int ddsFeed(byte[] in, int len, byte[] out) {
        if (decoder == null || len == 0) {
            return 0;
        }
        int n = decoder.processDecode(in, len, samples, null);
        n = Math.min(n, out.length / 2);
        for (int i = 0; i < n; i++) {
            out[2 * i] = (byte) samples[i];
            out[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return n * 2;
    }

    public void ddsDestroy() {
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
    }
}
