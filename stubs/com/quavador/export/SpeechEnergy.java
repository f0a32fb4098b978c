// Shared by the wake-up and VAD stand-ins in stubs/ (no class of the engine library): they decide
// from the energy of the 16 kHz 16-bit PCM they are fed.
package com.quavador.export;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Cuts fed PCM into 10 ms frames of its first channel and measures each frame's RMS; a frame at or
 * above SPEECH_RMS counts as speech. track() follows utterances: speech runs of at least
 * MIN_SYLLABLE_MS are syllables, and END_SILENCE_MS of silence ends the utterance. A wake word
 * matches an utterance with as many syllables as the word (pinyin syllables, or characters when
 * the word has no spaces) and a confidence that reaches the word's threshold. The confidence is
 * 1 - (mean RMS of the silent frames / mean RMS of the speech frames) of the utterance.
 */
public class SpeechEnergy {
    public static final int FRAME_MS = 10;
    public static final int FRAME_SAMPLES = 160;
    public static final double SPEECH_RMS = 300;
    public static final int MIN_SYLLABLE_MS = 50;
    public static final int END_SILENCE_MS = 300;

    public static class Utterance {
        public int syllables;
        public double confidence;
    }

    private final int channels;
    private final int endSilenceMs;
    private byte[] rest = new byte[0];

    private boolean inUtterance;
    private int runMs;
    private int silenceMs;
    private int syllables;
    private double speechSum;
    private int speechFrames;
    private double noiseSum;
    private int noiseFrames;

    public SpeechEnergy(int channels, int endSilenceMs) {
        this.channels = channels < 1 ? 1 : channels;
        this.endSilenceMs = endSilenceMs > 0 ? endSilenceMs : END_SILENCE_MS;
    }

    /** The complete frames (first channel only) of what is left over plus data. */
    public List<byte[]> frames(byte[] data, int len) {
        List<byte[]> out = new ArrayList<>();
        if (data == null) {
            return out;
        }
        len = Math.min(len, data.length);
        byte[] all = new byte[rest.length + len];
        System.arraycopy(rest, 0, all, 0, rest.length);
        System.arraycopy(data, 0, all, rest.length, len);
        int frameBytes = FRAME_SAMPLES * 2 * channels;
        int pos = 0;
        for (; pos + frameBytes <= all.length; pos += frameBytes) {
            byte[] frame = new byte[FRAME_SAMPLES * 2];
            for (int i = 0; i < FRAME_SAMPLES; i++) {
                frame[i * 2] = all[pos + i * 2 * channels];
                frame[i * 2 + 1] = all[pos + i * 2 * channels + 1];
            }
            out.add(frame);
        }
        rest = new byte[all.length - pos];
        System.arraycopy(all, pos, rest, 0, rest.length);
        return out;
    }

    public static double rms(byte[] frame) {
        double sum = 0;
        int n = frame.length / 2;
        for (int i = 0; i < n; i++) {
            short s = (short) ((frame[i * 2 + 1] << 8) | (frame[i * 2] & 0xFF));
            sum += (double) s * s;
        }
        return n == 0 ? 0 : Math.sqrt(sum / n);
    }

    public static boolean isSpeech(double rms) {
        return rms >= SPEECH_RMS;
    }

    /** Level in dB relative to full scale, plus 90. */
    public static float db(double rms) {
        return rms <= 1 ? 0f : (float) (20 * Math.log10(rms / 32768.0) + 90);
    }

    public boolean inUtterance() {
        return inUtterance;
    }

    /** Feeds one frame's RMS; returns the utterance that this frame ended, else null. */
    public Utterance track(double rms) {
        if (isSpeech(rms)) {
            inUtterance = true;
            runMs += FRAME_MS;
            silenceMs = 0;
            speechSum += rms;
            speechFrames++;
            return null;
        }
        if (runMs >= MIN_SYLLABLE_MS) {
            syllables++;
        }
        runMs = 0;
        if (!inUtterance) {
            return null;
        }
        noiseSum += rms;
        noiseFrames++;
        silenceMs += FRAME_MS;
        if (silenceMs < endSilenceMs) {
            return null;
        }
        Utterance u = new Utterance();
        u.syllables = syllables;
        double speech = speechSum / Math.max(1, speechFrames);
        double noise = noiseSum / Math.max(1, noiseFrames);
        u.confidence = Math.max(0, Math.min(1, 1 - noise / speech));
        reset();
        return u;
    }

    public void reset() {
        inUtterance = false;
        runMs = 0;
        silenceMs = 0;
        syllables = 0;
        speechSum = 0;
        speechFrames = 0;
        noiseSum = 0;
        noiseFrames = 0;
    }

    public static int syllablesOf(String word) {
        if (word == null || word.trim().isEmpty()) {
            return 0;
        }
        String w = word.trim();
        return w.contains(" ") ? w.split("\\s+").length : w.codePointCount(0, w.length());
    }

    /** Index of the first word the utterance matches, or -1. thresholds may be null or short. */
    public static int match(String[] words, float[] thresholds, Utterance u) {
        if (words == null || u == null) {
            return -1;
        }
        for (int i = 0; i < words.length; i++) {
            float thr = thresholds != null && i < thresholds.length ? thresholds[i] : 0f;
            if (u.syllables > 0 && syllablesOf(words[i]) == u.syllables && u.confidence >= thr) {
                return i;
            }
        }
        return -1;
    }

    /** An engine's own thread: native engines call back from theirs. */
    public static ExecutorService worker(final String name) {
        return Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    public static String newRecordId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * What the wake-up stand-ins share: their own thread (native engines call back from theirs),
     * the word list, and the frame loop. Audio counts only between begin() and end().
     */
    public abstract static class Spotter {
        private final String name;
        private ExecutorService worker;
        private SpeechEnergy energy;
        private boolean started;
        protected String[] words = new String[0];
        protected float[] thresholds = new float[0];
        protected int channels = 1;
        protected int endSilenceMs = END_SILENCE_MS;

        protected Spotter(String name) {
            this.name = name;
        }

        protected synchronized void post(Runnable task) {
            if (worker == null || worker.isShutdown()) {
                worker = SpeechEnergy.worker(name);
            }
            worker.execute(task);
        }

        protected synchronized void shutdown() {
            post(() -> started = false);
            worker.shutdown();
        }

        protected void setWords(final String[] newWords, final float[] newThresholds) {
            post(() -> {
                words = newWords != null ? newWords : new String[0];
                thresholds = newThresholds;
            });
        }

        protected void begin() {
            post(() -> {
                energy = new SpeechEnergy(channels, endSilenceMs);
                started = true;
            });
        }

        protected void end() {
            post(() -> started = false);
        }

        protected void process(byte[] data, int len) {
            if (data == null) {
                return;
            }
            final int size = Math.min(len, data.length);
            final byte[] copy = new byte[size];
            System.arraycopy(data, 0, copy, 0, size);
            post(() -> {
                if (!started) {
                    return;
                }
                List<byte[]> frames = energy.frames(copy, size);
                ByteArrayOutputStream mono = new ByteArrayOutputStream();
                double loudest = 0;
                for (byte[] frame : frames) {
                    mono.write(frame, 0, frame.length);
                    double rms = rms(frame);
                    loudest = Math.max(loudest, rms);
                    boolean wasIn = energy.inUtterance();
                    Utterance u = energy.track(rms);
                    if (!wasIn && energy.inUtterance()) {
                        onSpeechBegin();
                    }
                    if (u != null) {
                        onSpeechEnd();
                        int i = match(words, thresholds, u);
                        if (i >= 0) {
                            onWord(i, u.confidence);
                        }
                    }
                }
                if (!frames.isEmpty()) {
                    onAudio(copy, mono.toByteArray(), db(loudest));
                }
            });
        }

        /** Each fed chunk: as fed, its first channel, and the level of its loudest frame. */
        protected void onAudio(byte[] input, byte[] mono, float db) {
        }

        protected void onSpeechBegin() {
        }

        protected void onSpeechEnd() {
        }

        protected abstract void onWord(int index, double confidence);
    }

    /** The speech callbacks of the hot-word engines' listeners. */
    public interface SpeechListener {
        void onBeginningOfSpeech();

        void onEndOfSpeech();

        void onRmsChanged(float rmsdB);
    }

    /**
     * The hot-word engines' spotter: fed by its caller, it reports each chunk's level and, with VAD
     * on, the begin and end of speech to its listener.
     */
    public abstract static class HotWordSpotter extends Spotter {
        protected SpeechListener speech;
        protected boolean useVad;

        protected HotWordSpotter(String name) {
            super(name);
        }

        public void feedData(byte[] data) {
            process(data, data.length);
        }

        public void cancel() {
            end();
        }

        public void destroy() {
            shutdown();
        }

        @Override
        protected void onAudio(byte[] input, byte[] mono, float db) {
            speech.onRmsChanged(db);
        }

        @Override
        protected void onSpeechBegin() {
            if (useVad) {
                speech.onBeginningOfSpeech();
            }
        }

        @Override
        protected void onSpeechEnd() {
            if (useVad) {
                speech.onEndOfSpeech();
            }
        }
    }

    /**
     * The array wake-up engines' spotter: it keeps the values its caller sets (drive mode, channel
     * mask, DOA) and the channel counts of its audio, and answers getValueOf from them (0 if unset).
     */
    public abstract static class ArraySpotter extends Spotter {
        protected final Map<String, Integer> values = new HashMap<>();

        protected ArraySpotter(String name) {
            super(name);
        }

        /** The channel counts of the fed audio (aecWavChan) and of the result (bfWavChan, 1). */
        protected void setChannels(int count) {
            channels = count;
            values.put("aecWavChan", count);
            values.put("bfWavChan", 1);
        }

        public void setDriveMode(int driveMode) {
            values.put("driveMode", driveMode);
        }

        public void setDriveMode(int driveMode, int channelMask) {
            values.put("driveMode", driveMode);
            values.put("wakeupChannelMask", channelMask);
        }

        public void setDoaManually(int doa) {
            values.put("getDoa", doa);
        }

        public int getValueOf(String name) {
            Integer v = values.get(name);
            return v == null ? 0 : v;
        }

        public void notifyDialogEnd() {
            values.remove("driveMode");
        }

        public void stop() {
            end();
        }

        public void destroy() {
            shutdown();
        }
    }
}
