// Stand-in for the engine library's native com.quavador.kernel.Sspe (signal processing kernel): only the callback types app.wakeup.kernel and app.wakeup2 implement.
package com.quavador.kernel;

public class Sspe {

    /** Audio of one beam or channel: its index, the bytes and their count. */
    public interface multibf_callback {
        int run(int idx, byte[] data, int size);
    }

    /** Configuration text from the kernel: a type (0 = text), the bytes and their count. */
    public interface config_callback {
        int run(int type, byte[] data, int size);
    }
}
