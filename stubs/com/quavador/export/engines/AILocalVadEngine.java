// Stand-in for the engine library's com.quavador.export.engines.AILocalVadEngine (vendor SDK, not
// available): an energy VAD on the fed 16 kHz mono PCM (see com.quavador.export.SpeechEnergy).
package com.quavador.export.engines;

import com.quavador.export.SpeechEnergy;
import com.quavador.export.config.AILocalVadConfig;
import com.quavador.export.listeners.AILocalVadListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Speech begins after START_MS of speech frames (onVadStart, then the frames since that run
 * began) and ends after pauseTime ms of silence (onVadEnd). Between the two, the audio goes out
 * through onBufferReceived once per fed chunk; with double VAD the second stream (asr) is sent
 * while the first (vad) is measured. Each chunk reports the level of its loudest frame. Without
 * full mode the engine stops detecting after an end until it is started again.
 */
public class AILocalVadEngine {
    public static final int START_MS = 30;

    private final ExecutorService worker = SpeechEnergy.worker("AILocalVadEngine");
    private AILocalVadListener listener;
    private volatile int pauseTime = 300;
    private boolean fullMode;
    private boolean started;
    private boolean speaking;
    private int runMs;
    private int silenceMs;
    private final List<byte[]> pending = new ArrayList<>();
    private SpeechEnergy vadEnergy;
    private SpeechEnergy asrEnergy;

    private AILocalVadEngine() {
    }

    public static AILocalVadEngine createInstance() {
        return new AILocalVadEngine();
    }

    public void init(AILocalVadConfig config, final AILocalVadListener listener) {
        this.listener = listener;
        this.pauseTime = config.getPauseTime();
        this.fullMode = config.isUseFullMode();
        worker.execute(() -> listener.onInit(0));
    }

    public void setPauseTime(int pauseTime) {
        this.pauseTime = pauseTime;
    }

    public void start() {
        worker.execute(() -> {
            vadEnergy = new SpeechEnergy(1, 0);
            asrEnergy = new SpeechEnergy(1, 0);
            speaking = false;
            runMs = 0;
            silenceMs = 0;
            pending.clear();
            started = true;
            listener.onReadyForSpeech();
        });
    }

    public void feedData(byte[] data, int size) {
        feed(copy(data, size), null);
    }

    public void feedData(byte[] vad, byte[] asr) {
        feed(copy(vad, vad == null ? 0 : vad.length), asr == null ? null : copy(asr, asr.length));
    }

    private static byte[] copy(byte[] data, int size) {
        byte[] c = new byte[data == null ? 0 : Math.min(size, data.length)];
        if (c.length > 0) {
            System.arraycopy(data, 0, c, 0, c.length);
        }
        return c;
    }

    private void feed(final byte[] vad, final byte[] asr) {
        worker.execute(() -> {
            if (!started) {
                return;
            }
            List<byte[]> frames = vadEnergy.frames(vad, vad.length);
            List<byte[]> out = asr == null ? frames : asrEnergy.frames(asr, asr.length);
            ByteArrayOutputStream speech = new ByteArrayOutputStream();
            double loudest = 0;
            for (int i = 0; i < frames.size() && started; i++) {
                double rms = SpeechEnergy.rms(frames.get(i));
                loudest = Math.max(loudest, rms);
                byte[] frame = i < out.size() ? out.get(i) : frames.get(i);
                boolean isSpeech = SpeechEnergy.isSpeech(rms);
                if (!speaking) {
                    if (!isSpeech) {
                        runMs = 0;
                        pending.clear();
                        continue;
                    }
                    runMs += SpeechEnergy.FRAME_MS;
                    pending.add(frame);
                    if (runMs >= START_MS) {
                        speaking = true;
                        silenceMs = 0;
                        listener.onVadStart("");
                        for (byte[] p : pending) {
                            speech.write(p, 0, p.length);
                        }
                        pending.clear();
                    }
                    continue;
                }
                speech.write(frame, 0, frame.length);
                silenceMs = isSpeech ? 0 : silenceMs + SpeechEnergy.FRAME_MS;
                if (silenceMs >= pauseTime) {
                    listener.onBufferReceived(speech.toByteArray());
                    speech.reset();
                    speaking = false;
                    runMs = 0;
                    listener.onVadEnd("");
                    if (!fullMode) {
                        started = false;
                    }
                }
            }
            if (speech.size() > 0) {
                listener.onBufferReceived(speech.toByteArray());
            }
            if (!frames.isEmpty()) {
                listener.onRmsChanged(SpeechEnergy.db(loudest));
            }
        });
    }

    public void stop() {
        worker.execute(() -> started = false);
    }

    public void destroy() {
        worker.execute(() -> started = false);
        worker.shutdown();
    }
}
