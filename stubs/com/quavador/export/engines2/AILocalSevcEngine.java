// Stand-in for the engine library's com.quavador.export.engines2.AILocalSevcEngine (vendor SDK, not available).
package com.quavador.export.engines2;

import com.quavador.export.SpeechEnergy;
import com.quavador.export.config.AILocalSevcConfig;
import com.quavador.export.intent.AILocalSevcIntent;
import com.quavador.export.listeners.AILocalSevcListener;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;

/**
 * Speech enhancement for calls. The resource names the line layout (sevc_line_2 / sevc_line_4:
 * 2 or 4 interleaved channels, mono otherwise); between start and stop each fed buffer comes back
 * on the engine's thread as its first (microphone) channel.
 */
public class AILocalSevcEngine {

    /** Holds the engine's listener. */
    public static class do_ {
        public AILocalSevcListener a;
    }

    private final ExecutorService worker = SpeechEnergy.worker("local-sevc");
    private final do_ callback = new do_();
    private SpeechEnergy splitter = new SpeechEnergy(1, 0);
    private volatile boolean running;

    public static AILocalSevcEngine createInstance() {
        return new AILocalSevcEngine();
    }

    public void init(AILocalSevcConfig config, AILocalSevcListener listener) {
        callback.a = listener;
        String res = config.getSspeBinResource() == null ? "" : config.getSspeBinResource();
        splitter = new SpeechEnergy(res.contains("line_4") ? 4 : res.contains("line_2") ? 2 : 1, 0);
        worker.execute(() -> callback.a.onInit(0));
    }

    public void start(AILocalSevcIntent intent) {
        running = true;
    }

    public void feedData(byte[] data, int size) {
        if (!running || worker.isShutdown()) {
            return;
        }
        final byte[] copy = new byte[Math.min(size, data.length)];
        System.arraycopy(data, 0, copy, 0, copy.length);
        worker.execute(() -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] frame : splitter.frames(copy, copy.length)) {
                out.write(frame, 0, frame.length);
            }
            if (out.size() > 0) {
                callback.a.onResultDataReceived(out.toByteArray(), out.size());
            }
        });
    }

    public void stop() {
        running = false;
    }

    public void destroy() {
        running = false;
        worker.shutdown();
    }
}
