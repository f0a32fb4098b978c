/*
 * Hands a fresh copy of the first size bytes to the owner's outputListener, drops data when no
 * listener is set, and always returns 0.
 */
package app.recorder;

import com.quavador.kernel.Utils;

public final class SpeexOutputCallback extends Utils.speex_callback {

    public AudioListener owner;

    public SpeexOutputCallback(AudioListener audioListener) {
        this.owner = audioListener;
    }

    @Override
    public final int run(int type, byte[] data, int size) {
        if(this.owner.outputListener != null) {
            byte[] copy = new byte[size];
            System.arraycopy(data, 0, copy, 0, size);
            this.owner.outputListener.onOutput(copy);
        }
        return 0;
    }
}
