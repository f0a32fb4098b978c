// Stands in for the engine library's local TTS engine (com.quavador.export.engines2.AILocalTTSEngine): makes a tone from the text instead of speech.
/*
 * init reports onInit(0) from the engine's own thread. synthesize makes the audio with TextTone at
 * 16 kHz from the intent's rate and volume and delivers it in 100 ms chunks, then an empty chunk
 * that ends the utterance. stop drops the rest of a running synthesis; destroy ends the thread.
 */
package com.quavador.export.engines2;

import com.quavador.export.config.AILocalTTSConfig;
import com.quavador.export.intent.AILocalTTSIntent;
import com.quavador.export.listeners.AILocalTTSListener;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import standin.tts.TextTone;

public class AILocalTTSEngine {
    private static final int SAMPLE_RATE = 16000;
    private static final int CHUNK = 3200;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "local-tts-stand-in");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final AtomicInteger generation = new AtomicInteger();
    private AILocalTTSListener listener;

    public static AILocalTTSEngine createInstance() {
        return new AILocalTTSEngine();
    }

    public void init(AILocalTTSConfig config, final AILocalTTSListener listener) {
        this.listener = listener;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                listener.onInit(0);
            }
        });
    }

    public void synthesize(AILocalTTSIntent intent, final String text, final String utteranceId) {
        final int current = generation.incrementAndGet();
        final float rate = intent.speechRate;
        final int volume = intent.speechVolume;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                byte[] pcm = TextTone.pcm(text, SAMPLE_RATE, rate, volume);
                listener.onSynthesizeStart(utteranceId);
                for (int pos = 0; pos < pcm.length && generation.get() == current; pos += CHUNK) {
                    listener.onSynthesizeDataArrived(utteranceId, Arrays.copyOfRange(pcm, pos, Math.min(pos + CHUNK, pcm.length)));
                }
                if (generation.get() == current) {
                    listener.onSynthesizeDataArrived(utteranceId, new byte[0]);
                    listener.onSynthesizeFinish(utteranceId);
                }
            }
        });
    }

    public void stop() {
        generation.incrementAndGet();
    }

    public void destroy() {
        generation.incrementAndGet();
        worker.shutdown();
    }
}
