// Stands in for the engine library's com.quavador.kernel.Utils: only the callback type that app.recorder.SpeexOutputCallback extends.
package com.quavador.kernel;

public class Utils {

    /**
     * Receives encoded audio: a type, the bytes and their count.
     */
    public static class speex_callback {
        public int run(int type, byte[] data, int size) {
            return 0;
        }
    }
}
