// Stand-in for the engine library's echo kernel com.quavador.echo.EchoKernel (native, not
// available): it drops the reference channels and hands back the mic channels.
package com.quavador.echo;

import com.quavador.AIEchoConfig;
import com.quavador.AIError;
import com.quavador.export.SpeechEnergy;

import java.util.concurrent.ExecutorService;

/**
 * Echo cancellation stage. Input frames are interleaved 16-bit samples of all channels, the mics
 * first and then the reference (playback) channels; each fed buffer comes back through
 * onResultBufferReceived with only the mic channels. The config is set statically before the
 * kernel is made.
 */
public class EchoKernel {
    private static AIEchoConfig config;

    private final EchoKernelListener listener;
    private final ExecutorService worker = SpeechEnergy.worker("EchoKernel");
    private int channels = 1;
    private int mics = 1;
    private volatile boolean started;

    public static void setAiEchoConfig(AIEchoConfig aiEchoConfig) {
        config = aiEchoConfig;
    }

    public EchoKernel(EchoKernelListener listener) {
        this.listener = listener;
    }

    public void newKernel() {
        final AIEchoConfig c = config;
        worker.execute(() -> {
            if (c == null || c.getChannels() < 1 || c.getMicNumber() < 1 || c.getMicNumber() > c.getChannels()) {
                listener.onError(new AIError(70101, "echo config: channels and mic number needed"));
                listener.onInit(-1);
                return;
            }
            channels = c.getChannels();
            mics = c.getMicNumber();
            listener.onInit(0);
        });
    }

    public void startKernel() {
        started = true;
    }

    public void stopKernel() {
        started = false;
    }

    public void releaseKernel() {
        started = false;
        worker.shutdown();
    }

    public void feed(byte[] data) {
        if (!started || data == null) {
            return;
        }
        final byte[] in = data.clone();
        worker.execute(() -> {
            int frames = in.length / (2 * channels);
            byte[] out = new byte[frames * 2 * mics];
            for (int f = 0; f < frames; f++) {
                System.arraycopy(in, f * 2 * channels, out, f * 2 * mics, 2 * mics);
            }
            listener.onResultBufferReceived(out);
        });
    }
}
