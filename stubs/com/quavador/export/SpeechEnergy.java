// Shared by the wake-up and VAD stand-ins in stubs/ (no class of the engine library): they decide
// from the energy of the 16 kHz 16-bit PCM they are fed.
package com.quavador.export;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Cuts fed PCM into 10 ms frames of its first channel and measures each frame's RMS; a frame at or
 * above SPEECH_RMS counts as speech. track() follows utterances: speech runs of at least
 * MIN_SYLLABLE_MS are syllables, and END_SILENCE_MS of silence ends the utterance. A wake word
 * matches an utterance with as many syllables as the word (pinyin syllables, or characters when
 * the word has no spaces) whose confidence reaches the word's threshold.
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
    private byte[] rest = new byte[0];

    private boolean inUtterance;
    private int runMs;
    private int silenceMs;
    private int syllables;
    private double speechSum;
    private int speechFrames;
    private double noiseSum;
    private int noiseFrames;

    public SpeechEnergy(int channels) {
        this.channels = channels < 1 ? 1 : channels;
    }

    /** RMS of each complete frame in rest + data; an incomplete tail waits for the next call. */
    public List<Double> frameRms(byte[] data, int len) {
        List<Double> out = new ArrayList<>();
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
            double sum = 0;
            for (int i = 0; i < FRAME_SAMPLES; i++) {
                int at = pos + i * 2 * channels;
                short s = (short) ((all[at + 1] << 8) | (all[at] & 0xFF));
                sum += (double) s * s;
            }
            out.add(Math.sqrt(sum / FRAME_SAMPLES));
        }
        rest = new byte[all.length - pos];
        System.arraycopy(all, pos, rest, 0, rest.length);
        return out;
    }

    public static boolean isSpeech(double rms) {
        return rms >= SPEECH_RMS;
    }

    /** Level of a frame in dB relative to full scale plus 90, as engines report rms. */
    public static float db(double rms) {
        return rms <= 1 ? 0f : (float) (20 * Math.log10(rms / 32768.0) + 90);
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
        if (silenceMs < END_SILENCE_MS) {
            return null;
        }
        Utterance u = new Utterance();
        u.syllables = syllables;
        double speech = speechSum / Math.max(1, speechFrames);
        double noise = noiseSum / Math.max(1, noiseFrames);
        u.confidence = Math.max(0, Math.min(1, 1 - noise / speech));
        reset();
        return u.syllables > 0 ? u : null;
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
            if (syllablesOf(words[i]) == u.syllables && u.confidence >= thr) {
                return i;
            }
        }
        return -1;
    }

    /** The first channel of interleaved 16-bit PCM. */
    public static byte[] firstChannel(byte[] data, int len, int channels) {
        if (channels <= 1) {
            byte[] copy = new byte[len];
            System.arraycopy(data, 0, copy, 0, len);
            return copy;
        }
        int frames = len / (2 * channels);
        byte[] out = new byte[frames * 2];
        for (int i = 0; i < frames; i++) {
            out[i * 2] = data[i * 2 * channels];
            out[i * 2 + 1] = data[i * 2 * channels + 1];
        }
        return out;
    }

    /** The engine's own thread: native engines call back from theirs. */
    public static ExecutorService worker(final String name) {
        return Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }
}
