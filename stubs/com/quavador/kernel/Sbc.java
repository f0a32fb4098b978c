// Stands in for the engine library's native SBC decoder (com.quavador.kernel.Sbc); no SBC decoder is served, so it decodes nothing.
/*
 * dec reports that no PCM came out (0), which SbcDecoder turns into an empty result: audio from
 * an external SBC microphone is not decoded in this build.
 */
package com.quavador.kernel;

public class Sbc {

    public int init() {
        return 0;
    }

    /**
     * @return the number of PCM bytes written to out: always 0 here
     */
    public int dec(byte[] in, int len, byte[] out) {
        return 0;
    }

    public void release() {
    }
}
